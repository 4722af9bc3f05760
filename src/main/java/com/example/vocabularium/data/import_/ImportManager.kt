/*
 * Replaces the app's live Room database, kv.db, with the database packed in a ZIP archive. import
 * hands the archive to ZipIO.unzip with a freshly emptied cache folder as the target.
 * validateManifest then requires MANIFEST.json there to name a database. replaceDatabase closes
 * the open instance, deletes kv.db with its -wal and -shm files, copies the archive's files in,
 * and resets the KvDatabase singleton so the next get opens the new file. The temporary folder is
 * cleared before and after each run, whether or not it fails.
 */
package com.example.vocabularium.data.import_

import android.content.Context

import com.example.vocabularium.data.kv.KvDatabase
import com.example.vocabularium.data.log.EverythingLogger
import com.example.vocabularium.data.zip.ZipIO

import java.io.File

import org.json.JSONObject

class ImportManager(
    private val context: Context
) {

    fun import(zipFile: File): KvDatabase {

        // Emptying the folder first means leftovers from an earlier, aborted run cannot be
        // mistaken for files from this archive.
        val tempDir =
            File(context.cacheDir, "import_tmp").apply {
                deleteRecursively()
                mkdirs()
            }

        EverythingLogger.logStep("ImportManager.import() start")

        // Nothing is caught here, so archive errors and I/O errors reach the caller, and the
        // finally block still removes the extracted files.
        try {

            // 1️⃣ Packa upp ZIP → cache/import_tmp
            ZipIO.unzip(zipFile, tempDir)

            // 2️⃣ Läs + validera MANIFEST.json
            val manifest =
                validateManifest(tempDir)

            // 3️⃣ Ersätt kv.db (+ WAL + SHM)
            val db =
                replaceDatabase(tempDir, manifest)

            EverythingLogger.logStep("ImportManager.import() klar")

            return db

        } finally {

            // 4️⃣ GARANTERAD CLEAN-UP
            tempDir.deleteRecursively()

            EverythingLogger.logStep("ImportManager.import() tempDir raderad")
        }
    }

    /**
     * A missing file or missing "database" key raises UserFileException; text that is not valid
     * JSON makes the JSONObject constructor throw JSONException instead.
     */
    private fun validateManifest(
        tempDir: File
    ): JSONObject {

        EverythingLogger.logStep("ImportManager.validateManifest() start")

        val manifestFile =
            File(tempDir, "MANIFEST.json")

        if (!manifestFile.exists()) {
            throw UserFileException(
                "MANIFEST.json saknas"
            )
        }

        val manifest =
            JSONObject(manifestFile.readText())

        if (!manifest.has("database")) {
            throw UserFileException(
                "Manifest saknar database"
            )
        }

        EverythingLogger.logStep("ImportManager.validateManifest() klar")

        return manifest
    }

    /**
     * The archive's database file is resolved and checked before anything live is touched, so a
     * bad name or missing file aborts with the old database intact.
     */
    private fun replaceDatabase(
        tempDir: File,
        manifest: JSONObject
    ): KvDatabase {

        EverythingLogger.logStep("ImportManager.replaceDatabase() start")

        // ---------------------------------------------------------------
        // 1. Hämta DB-namn från manifest
        // ---------------------------------------------------------------
        val dbName =
            manifest.getString("database")

        // ---------------------------------------------------------------
        // 2. Filer att läsa FRÅN (utpackat ZIP)
        // ---------------------------------------------------------------
        val sourceDb =
            resolveInside(tempDir, dbName)

        // The live files are deleted before the copy, so the named file must be in the archive.
        if (!sourceDb.isFile) {
            throw UserFileException(
                "Databasfil saknas i arkivet"
            )
        }

        // The sidecars are optional: resolveInside checks only where the path points, and
        // existence is tested at copy time.
        val sourceWal =
            resolveInside(tempDir, "$dbName-wal")

        val sourceShm =
            resolveInside(tempDir, "$dbName-shm")

        // ---------------------------------------------------------------
        // 3. Filer att skriva TILL (aktiv DB)
        // ---------------------------------------------------------------
        val targetDb =
            context.getDatabasePath("kv.db")

        // ---------------------------------------------------------------
        // 4. Stäng Room-instansen (får inte finnas i minnet)
        // ---------------------------------------------------------------
        KvDatabase.get(context).close()

        // ---------------------------------------------------------------
        // 5. Radera gamla DB-filer
        // ---------------------------------------------------------------
        listOf(
            targetDb.path,
            targetDb.path + "-wal",
            targetDb.path + "-shm"
        ).forEach { path ->
            File(path).delete()
        }

        // ---------------------------------------------------------------
        // 6. Kopiera in nya DB-filer
        // ---------------------------------------------------------------
        sourceDb.copyTo(targetDb, overwrite = true)

        // Step 5 removed all three live files, so an archive without a -wal or -shm never leaves
        // the new main file paired with the previous database's sidecars.
        if (sourceWal.exists()) {
            sourceWal.copyTo(
                File(targetDb.path + "-wal"),
                overwrite = true
            )
        }

        if (sourceShm.exists()) {
            sourceShm.copyTo(
                File(targetDb.path + "-shm"),
                overwrite = true
            )
        }

        // ---------------------------------------------------------------
        // 7. Tvinga Room att re-initialisera DB
        // ---------------------------------------------------------------
        KvDatabase.reset()

        // ---------------------------------------------------------------
        // 8. DIAGNOSTIK
        // ---------------------------------------------------------------
        val importedDb =
            KvDatabase.get(context)

        // Room rejects queries on the main thread unless build enables them, which it does not, so
        // import must run on a background thread.
        val importedRows =
            importedDb.keywordDao().getAll()

        EverythingLogger.logStep(
            "IMPORT: databasen innehåller ${importedRows.size} poster"
        )

        // Only the first 100 rows are logged, with definitions cut to 120 characters, which keeps
        // the log bounded for large imports.
        importedRows.take(100).forEach { row ->
            EverythingLogger.logStep(
                "IMPORT → '${row.word}' = '${row.definition.take(120)}'"
            )
        }

        EverythingLogger.logStep(
            "ImportManager.replaceDatabase() klar"
        )

        // ---------------------------------------------------------------
        // 9. Returnera den äkta DB-instansen
        // ---------------------------------------------------------------
        return importedDb
    }

    /**
     * Canonicalising resolves ".." and symbolic links before comparing paths. With base
     * /c/import_tmp, the name "../kv.db" becomes /c/kv.db and is rejected.
     */
    private fun resolveInside(
        baseDir: File,
        name: String
    ): File {
        val base = baseDir.canonicalFile
        val file = File(base, name).canonicalFile
        // The added separator rejects the base itself (names like "" or ".") and sibling folders
        // such as /c/import_tmp2 that share the prefix.
        if (!file.path.startsWith(base.path + File.separator)) {
            throw UserFileException(
                "Ogiltigt databasnamn i manifest"
            )
        }
        return file
    }

}
