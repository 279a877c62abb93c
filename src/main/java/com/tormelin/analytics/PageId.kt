package com.tormelin.analytics

/** The analytics page id of a screen. */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.CLASS)
annotation class PageId(val pageId: String)
