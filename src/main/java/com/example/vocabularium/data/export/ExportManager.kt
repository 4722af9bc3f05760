package com.example.vocabularium.data.export

import android.content.Context

import com.example.vocabularium.data.kv.KvDatabase
import com.example.vocabularium.data.log.EverythingLogger
import com.example.vocabularium.data.zip.ZipIO

import java.io.File

object ExportManager {

    /**
     * Huvudfunktion för export.
     * destDir = katalog där ZIP-filen skapas.
     */
    fun export(context: Context, destDir: File): File {

        // Startar ett nytt exportärende
        EverythingLogger.startOperation("Export", "Vocabularium")

        val dbFile = context.getDatabasePath("kv.db")
        // SQLite may still hold recent writes in the -wal and -shm files beside the database, so
        // they are copied too when present.
        val walFile = File(dbFile.path + "-wal")
        val shmFile = File(dbFile.path + "-shm")

        // Checked before anything is created, so a missing database leaves destDir untouched.
        if (!dbFile.exists()) {
            throw Exception("Databasfil saknas")
        }

        // ---- Extra loggning: visa innehåll i databasen ----
        val db = KvDatabase.get(context)
        val rows = db.keywordDao().getAll()

        EverythingLogger.logStep("EXPORT: databasen innehåller ${rows.size} poster")
        // Every row is written to the log, so the log grows with the size of the database.
        rows.forEach {
            EverythingLogger.logStep("EXPORT → '${it.word}' = '${it.definition}'")
        }

        // ---- Skapa ZIP-filen ----
        val zipName = "Vocabularium_${System.currentTimeMillis()}.zip"
        val zipFile = File(destDir, zipName)

        // Dubbelkolla att mappen finns
        zipFile.parentFile?.mkdirs()

        // ---- Skapa temporär export-mapp ----
        val tempDir = File(destDir, "export_temp")
        // zipFile sits beside this folder, not inside it, so the archive is never packed into
        // itself. If zipping throws, the folder stays behind; the overwrite = true copies let the
        // next run reuse it.
        tempDir.mkdirs()

        // ---- Kopiera databasen ----
        dbFile.copyTo(File(tempDir, dbFile.name), overwrite = true)

        // ---- Kopiera WAL-fil om den finns ----
        if (walFile.exists()) {
            walFile.copyTo(File(tempDir, walFile.name), overwrite = true)
        }

        // ---- Kopiera SHM-fil om den finns ----
        if (shmFile.exists()) {
            shmFile.copyTo(File(tempDir, shmFile.name), overwrite = true)
        }

        // ---- Lägg till MANIFEST.json ----
        val manifest = """
            { "database": "${dbFile.name}" }
        """.trimIndent()

        // The manifest names only the database file, not the WAL or SHM copies.
        File(tempDir, "MANIFEST.json").writeText(manifest)

        // ---- Zippa temporär mapp ----
        ZipIO.zip(tempDir, zipFile)

        // ---- Städa upp temporär mapp ----
        tempDir.deleteRecursively()

        // ---- Slutrapport ----
        EverythingLogger.logStep("Export klar: ${zipFile.path}")

        return zipFile
    }
}
