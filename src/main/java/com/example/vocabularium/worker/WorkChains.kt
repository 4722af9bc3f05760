package com.example.vocabularium.worker

import android.content.Context

import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.workDataOf

/**
 * Helper som startar en kedja av WorkManagers arbeten:
 * 1. Export
 * 2. Import
 */
object WorkChains {

    /**
     * Skapar och köar en arbetskedja:
     *
     * ExportWorker → ImportWorker
     *
     * @param context Context
     * @param zipPath Sökvägen till ZIP-filen som:
     *                - först exporteras
     *                - sedan importeras
     */
    fun exportThenImport(context: Context, zipPath: String) {

        // Skapa ett OneTimeWorkRequest för ExportWorker
        // och skicka med ZIP-sökvägen som input-data
        val export = OneTimeWorkRequestBuilder<ExportWorker>()
            .setInputData(workDataOf("zipPath" to zipPath))
            .build()

        // Skapa ett OneTimeWorkRequest för ImportWorker
        // Använder samma ZIP-fil (samma sökväg)
        val import = OneTimeWorkRequestBuilder<ImportWorker>()
            .setInputData(workDataOf("zipPath" to zipPath))
            .build()

        // Starta WorkManager-kedjan:
        // Export körs först → Import körs efter att export lyckats
        WorkManager.getInstance(context)
            .beginWith(export)
            .then(import)
            .enqueue()
    }
}
