/*
 * Imports the ZIP at the zipPath input in the background, as a WorkManager coroutine job using
 * ImportManager. The run is wrapped in an EverythingLogger operation. A UserFileException is
 * logged as an invalid import file and any other exception as an internal error. Both of these
 * finalize the report as failed and return Result.failure(). There is no finally block, so unlike
 * ExportWorker no closing step is logged.
 */
package com.example.vocabularium.worker

import android.content.Context

import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters

import com.example.vocabularium.data.import_.ImportManager
import com.example.vocabularium.data.import_.UserFileException
import com.example.vocabularium.data.log.EverythingLogger

import java.io.File

/**
 * Worker som importerar data från en ZIP-fil.
 */
class ImportWorker(
    ctx: Context,
    params: WorkerParameters
) : CoroutineWorker(ctx, params) {

    /**
     * With no zipPath the worker fails before startOperation, so nothing is logged for that run.
     */
    override suspend fun doWork(): Result {

        // Läs sökväg till ZIP-fil från inputData
        val zipPath = inputData.getString("zipPath")
            ?: return Result.failure()

        val zipFile = File(zipPath)
        EverythingLogger.startOperation("ImportWorker.doWork()", zipFile.name)

        return try {

            EverythingLogger.logStep("ImportWorker.doWork() start")

            // KÖR IMPORT AV ZIP-FILEN
            ImportManager(applicationContext).import(zipFile)

            EverythingLogger.logStep("ImportWorker.doWork() import klar")

            // Importen lyckades utan UserFileException
            EverythingLogger.finalizeReport(
                context = applicationContext,
                success = true
            )

            // Success means only that import returned without throwing.
            Result.success()

        } catch (e: UserFileException) {

            // Fel som beror på ogiltig eller korrupt ZIP
            EverythingLogger.logException(e, "Ogiltig importfil")

            // Both failure branches finalize and return the same way; only the logged message
            // tells file errors apart from internal ones.
            EverythingLogger.finalizeReport(
                context = applicationContext,
                success = false,
            )

            Result.failure()

        } catch (e: Exception) {
            // Oväntade fel
            EverythingLogger.logException(e, "Internt fel")

            EverythingLogger.finalizeReport(
                context = applicationContext,
                success = false
            )

            Result.failure()
        }
    }
}
