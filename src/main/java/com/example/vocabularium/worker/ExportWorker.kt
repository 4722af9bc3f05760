/*
 * Exports the app's data in the background as a WorkManager coroutine job. ExportManager writes
 * the ZIP into the directory that holds zipPath, or into the cache dir if there is none, and the
 * result is then copied to zipPath. EverythingLogger calls follow a fixed order: startOperation,
 * steps, then finalizeReport with the outcome. The finally block logs its step after either
 * report.
 */
package com.example.vocabularium.worker

import android.content.Context

import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters

import com.example.vocabularium.data.export.ExportManager
import com.example.vocabularium.data.log.EverythingLogger

import java.io.File

/**
 * Worker som exporterar all data till en ZIP-fil.
 */
class ExportWorker(
    ctx: Context,
    params: WorkerParameters
) : CoroutineWorker(ctx, params) {

    /**
     * A missing zipPath fails at once, before startOperation, so no report is opened or finalized.
     */
    override suspend fun doWork(): Result {

        // Läs sökväg till output-ZIP från inputData
        val zipPath = inputData.getString("zipPath")
            ?: return Result.failure()

        val zip = File(zipPath)
        EverythingLogger.startOperation("ExportWorker.doWork()", zip.name)

        return try {

            EverythingLogger.logStep("ExportWorker.doWork() start")

            // Exportera all data till ZIP
            val workDir = zip.parentFile ?: applicationContext.cacheDir
            // Any exception here or in the overwriting copy below is caught and turns into a
            // failed report.
            val exportZip = ExportManager.export(
                context = applicationContext,
                destDir = workDir
            )

            // Säkerställ att exporten hamnar på rätt plats
            exportZip.copyTo(zip, overwrite = true)

            EverythingLogger.logStep("ExportWorker.doWork() export klar")

            EverythingLogger.finalizeReport(
                context = applicationContext,
                success = true
            )

            Result.success()

        } catch (e: Exception) {
            EverythingLogger.logException(e, "Fel vid ExportWorker")

            EverythingLogger.finalizeReport(
                context = applicationContext,
                success = false
            )
            // Result.failure() makes WorkManager stop this work without retrying it.
            Result.failure()

        } finally {
            EverythingLogger.logStep("ExportWorker.doWork() avslutar")
        }
    }
}
