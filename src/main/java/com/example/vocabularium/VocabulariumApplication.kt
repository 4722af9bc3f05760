/*
 * Installs a process-wide crash handler at startup that logs the uncaught exception, finalizes the
 * log report, then passes the crash on to the previously installed handler.
 */
package com.example.vocabularium

import android.app.Application

import com.example.vocabularium.data.log.EverythingLogger

class VocabulariumApplication : Application() {
    override fun onCreate() {
        super.onCreate()

        // Captured before replacement so the crash still reaches the earlier handler; if it is
        // null, nothing runs after logging.
        val defaultHandler = Thread.getDefaultUncaughtExceptionHandler()

        Thread.setDefaultUncaughtExceptionHandler { thread, throwable ->
            EverythingLogger.logException(throwable, "Obehandlat crash")
            EverythingLogger.finalizeReport(this, false)

            // Skicka vidare till den tidigare standardhanteraren
            defaultHandler?.uncaughtException(thread, throwable)
        }
    }
}
