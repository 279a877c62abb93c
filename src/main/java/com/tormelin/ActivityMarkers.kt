package com.tormelin

/** Markers put on activity classes. */
object ActivityMarkers {
    /** A screen that is reported as a page of its own (with its analytics.PageId). */
    @Retention(AnnotationRetention.RUNTIME)
    @Target(AnnotationTarget.CLASS)
    annotation class ScreenTagAnnotation
}
