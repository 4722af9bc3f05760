/*
 * Drives export and import end to end under Robolectric: through MainActivity's buttons, through a
 * WorkManager chain, and through direct calls to ExportManager and SafetyImportManager. Outcomes
 * are read where a user would meet them: the latest toast, the rows in Robolectric's MediaStore
 * Downloads table, the newest debug report in the Downloads folder, and the stored words, read
 * back with KvStore or with SQLite from an exported zip. The work runs off the main thread, so
 * each check first waits with TestApp.settle, which pumps the main looper until a condition holds.
 */
package com.example.vocabularium

import android.app.Activity
import android.content.ContentUris
import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.os.Environment
import android.os.Handler
import android.os.HandlerThread
import android.provider.MediaStore
import android.view.View
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.WorkQuery
import com.example.vocabularium.TestApp.app
import com.example.vocabularium.TestApp.zipOf
import com.example.vocabularium.TestApp.panel
import com.example.vocabularium.TestApp.view
import com.example.vocabularium.data.export.ExportManager
import com.example.vocabularium.data.import_.SafetyImportManager
import com.example.vocabularium.data.kv.KvDatabase
import com.example.vocabularium.data.kv.KvStore
import com.example.vocabularium.worker.WorkChains
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayInputStream
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.zip.ZipInputStream
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class ExportImportTest {
    @After fun stop() = TestApp.stop()

    private fun toast() = ShadowToast.getTextOfLatestToast()

    /**
     * A test that makes several runs leaves several reports, so the one modified last is taken as
     * the latest run's report.
     */
    private fun report() = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
        .listFiles { f -> f.name.startsWith("Vocabularium_Debug_") }!!.maxBy { it.lastModified() }.readText()

    /** The words stored in a zip's kv.db (with its -wal and -shm), read with SQLite itself. */
    private fun wordsIn(zip: ByteArray): List<String> {
        // A fresh folder named by nanoTime keeps one zip's entries from mixing with another's.
        // kv.db is then opened with its -wal and -shm files beside it, so SQLite also sees words
        // that are still only in the write-ahead log.
        val dir = File(app.cacheDir, "read_${System.nanoTime()}").apply { mkdirs() }
        ZipInputStream(ByteArrayInputStream(zip)).use { zin ->
            generateSequence { zin.nextEntry }.forEach { e -> File(dir, e.name).outputStream().use { zin.copyTo(it) } }
        }
        val db = SQLiteDatabase.openDatabase(File(dir, "kv.db").path, null, SQLiteDatabase.OPEN_READWRITE)
        return db.rawQuery("SELECT word FROM keywords ORDER BY word", null).use { c ->
            generateSequence { if (c.moveToNext()) c.getString(0) else null }.toList()
        }.also { db.close() }
    }

    /** An archive made by the project's own export, off the main thread as its worker runs it. */
    private fun exportNow(): File {
        lateinit var zip: File
        // join() waits for the plain thread to end, so the assignment to zip is visible here once
        // it returns.
        thread { zip = ExportManager.export(app, File(app.cacheDir, "made")) }.join()
        return zip
    }

    /** The Downloads entries (Robolectric's fake MediaStore): name to content Uri. */
    private fun downloads(activity: MainActivity): Map<String, Uri> {
        // Each row's _ID is appended to the Downloads collection Uri, giving a Uri that
        // openInputStream accepts. Rows that share a display name would collapse into one key in
        // toMap.
        val columns = arrayOf(MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DISPLAY_NAME)
        return activity.contentResolver.query(MediaStore.Downloads.EXTERNAL_CONTENT_URI, columns, null, null, null)!!.use { c ->
            generateSequence { if (c.moveToNext()) c.getString(1) to ContentUris.withAppendedId(MediaStore.Downloads.EXTERNAL_CONTENT_URI, c.getLong(0)) else null }.toMap()
        }
    }

    @Test fun exportButtonCopiesAZipOfTheStoredWordsIntoDownloads() {
        TestApp.store("hund" to "ett djur", "katt" to "ett annat djur")
        val activity = TestApp.start()

        activity.view<View>(R.id.exportButton).performClick()
        // The export finishes on a worker thread, so the test waits for its toast before reading
        // Downloads.
        TestApp.settle { toast() != null }

        val (name, uri) = downloads(activity).entries.single()
        // The pattern wants Vocabularium_, a four-digit group, then five more two-digit groups,
        // each after an underscore, and .zip.
        assertTrue(name, name.matches(Regex("Vocabularium_\\d{4}(_\\d\\d){5}\\.zip")))
        assertEquals("Export klar: $name", toast())
        // The export is read back through the content Uri and opened with SQLite, so the check
        // covers a usable database in the zip, not merely a file with the right name.
        assertEquals(listOf("hund", "katt"), wordsIn(activity.contentResolver.openInputStream(uri)!!.use { it.readBytes() }))
        assertTrue(report().contains("Status: LYCKAD"))
    }

    @Test fun failedExportDeletesTheDownloadsEntry() {
        TestApp.store("hund" to "ett djur")
        val activity = TestApp.start()
        // Waiting for hund in the panel ensures the activity has finished its first read before
        // the database is closed and its file deleted.
        TestApp.settle { activity.panel(R.id.panel1).content.text.toString() == "hund" }
        KvDatabase.get(app).close()
        app.deleteDatabase("kv.db")

        activity.view<View>(R.id.exportButton).performClick()
        TestApp.settle { toast() != null }

        assertEquals("Export misslyckades", toast())
        // The Downloads row made for the failed export must be gone, so no broken zip is left for
        // the user.
        assertEquals(emptyMap<String, Uri>(), downloads(activity))
        assertTrue(report().contains("Databasfil saknas"))
        assertTrue(report().contains("Status: MISSLYCKAD"))
    }

    /** Every work request WorkManager holds, in any state. */
    private fun works() = WorkManager.getInstance(app).getWorkInfos(WorkQuery.fromStates(*WorkInfo.State.values())).get()

    @Test fun closingTheScreenDuringAnExportIsNoFailure() {
        TestApp.store("hund" to "ett djur")
        val activity = TestApp.start()

        activity.view<View>(R.id.exportButton).performClick()
        // The screen is torn down right after the click, while the export is still running in
        // WorkManager.
        TestApp.screen.pause().stop().destroy()
        // isFinished covers success, failure and cancellation alike. The two asserts that follow
        // then require that no toast appears and that the zip still reaches Downloads.
        TestApp.settle { works().single().state.isFinished }

        assertNull(toast())
        assertEquals(1, downloads(activity).size)
    }

    @Test fun workChainExportsThenImportsTheSameFile() {
        TestApp.store("hund" to "ett djur")
        // Creating InitializationProvider runs androidx.startup's initializers, which set up
        // WorkManager. This test starts no activity, so nothing else would do it before the chain
        // is enqueued.
        Robolectric.buildContentProvider(androidx.startup.InitializationProvider::class.java).create()
        val zip = File(app.cacheDir, "chain/backup.zip")

        WorkChains.exportThenImport(app, zip.path)
        // Both the count and the states are checked: one finished request alone could be the
        // export while the import is still queued.
        TestApp.settle { works().let { list -> list.size == 2 && list.all { it.state.isFinished } } }

        assertEquals(listOf(WorkInfo.State.SUCCEEDED, WorkInfo.State.SUCCEEDED), works().map { it.state })
        assertTrue(zip.exists())
        // The import reads the same path the export wrote, so the word survives a full round trip
        // through the zip.
        assertEquals("ett djur", runBlocking { KvStore(app).getByKeyword("hund")?.definition })
    }

    private fun pickForImport(activity: MainActivity, zip: File) {
        activity.view<View>(R.id.importButton).performClick()
        // The click must start the document picker for a zip, with request code 1001 and the
        // openable category. The result is then delivered to the same intent, as the picker would
        // deliver it.
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(1001, started.requestCode)
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, started.intent.action)
        assertEquals("application/zip", started.intent.type)
        assertTrue(started.intent.hasCategory(Intent.CATEGORY_OPENABLE))
        // nanoTime gives each pick its own Uri, so the streams registered for different files in
        // one test stay apart.
        val uri = Uri.parse("content://com.android.providers.downloads.documents/document/${System.nanoTime()}")
        shadowOf(activity.contentResolver).registerInputStream(uri, zip.inputStream())
        // The toast is cleared before the result is delivered, so settle waits for this import's
        // own toast and not for one left from an earlier step.
        ShadowToast.reset()
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, Intent().setData(uri))
        TestApp.settle { toast() != null }
    }

    @Test fun importButtonSwapsInTheChosenBackupAndReloadsTheShownWord() {
        TestApp.store("hund" to "ett djur", "katt" to "en katt")
        // The backup is taken before the data changes. After the import, hund reads ett djur again
        // and mus is gone, and the shown panel reloads without a new search.
        val backup = exportNow()
        TestApp.store("hund" to "en vovve", "katt" to "", "mus" to "liten")
        val activity = TestApp.start()
        activity.view<android.widget.EditText>(R.id.searchEditText).apply { setText("hund"); onEditorAction(3) }
        val shown = { activity.panel(R.id.panel1).content.text.toString() }
        TestApp.settle { shown() == "en vovve" }

        pickForImport(activity, backup)

        assertEquals("Import klar", toast())
        TestApp.settle { shown() == "ett djur" }
        assertEquals("ett djur", shown())
        assertEquals(listOf("hund", "katt"), runBlocking { KvStore(app).getKeysByPrefix("") })
        // No import.zip may be left in the cache once the import has ended.
        assertFalse(File(app.cacheDir, "import.zip").exists())
    }

    @Test fun badBackupsAreRefusedAndLeaveTheDataAsItWas() {
        TestApp.store("hund" to "ett djur")
        val activity = TestApp.start()
        // Each archive is wrong in one way: no manifest, a manifest without a database field, a
        // database path that climbs out with ../, an extra entry that climbs out, and a manifest
        // naming a kv.db the zip lacks.
        val bad = listOf(
            zipOf("kv.db" to "x"),
            zipOf("MANIFEST.json" to "{}"),
            zipOf("MANIFEST.json" to """{ "database": "../kv.db" }"""),
            zipOf("MANIFEST.json" to """{ "database": "kv.db" }""", "../evil.db" to "x"),
            zipOf("MANIFEST.json" to """{ "database": "kv.db" }"""),
        )
        bad.forEach { zip ->
            pickForImport(activity, zip)
            // The zip's name is the assertion message, so a failure shows which archive was not
            // refused.
            assertEquals(zip.name, "Import misslyckades – befintlig data oförändrad", toast())
            assertEquals(listOf("hund"), runBlocking { KvStore(app).getKeysByPrefix("") })
        }
    }

    /** Toasts need a Looper, and Room refuses the main thread: a caller runs it on a looper thread. */
    private fun safetyImport(zip: File): String? {
        // After the reset, a null result means the run showed no toast. The latch holds the test
        // thread until run returns on the looper thread, and quitSafely then lets that thread end
        // once its due messages are handled.
        ShadowToast.reset()
        val worker = HandlerThread("import").apply { start() }
        val done = CountDownLatch(1)
        Handler(worker.looper).post { SafetyImportManager(app).run(zip); done.countDown() }
        done.await()
        worker.quitSafely()
        return toast()
    }

    /**
     * Three runs against the same store: a good backup restores the emptied definition, a zip
     * without a manifest is refused with its own message, and a path with no file gives the
     * internal-error toast. The newest report is checked after each run, and the last check shows
     * that neither failed run touched the restored word.
     */
    @Test fun safetyImportToastsTheOutcomeAndAlwaysWritesItsReport() {
        TestApp.store("hund" to "ett djur")
        val backup = exportNow()
        TestApp.store("hund" to "")

        assertEquals("Import klar", safetyImport(backup))
        assertEquals("ett djur", runBlocking { KvStore(app).getByKeyword("hund")?.definition })
        assertTrue(report().contains("Status: LYCKAD"))

        assertEquals("MANIFEST.json saknas", safetyImport(zipOf("kv.db" to "x")))
        assertTrue(report().contains("Status: MISSLYCKAD"))

        assertEquals("Internt fel vid import", safetyImport(File(app.cacheDir, "missing.zip")))
        assertTrue(report().contains("Internt fel vid import"))
        assertEquals("ett djur", runBlocking { KvStore(app).getByKeyword("hund")?.definition })
    }
}
