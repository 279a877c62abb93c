package com.tormelin.frame.activity

/** Work a screen posts (and re-posts) with delayWork; [doWork] runs on the main thread. */
abstract class ExportTask : Runnable {
    abstract fun doWork()

    override fun run() {
        doWork()
    }
}
