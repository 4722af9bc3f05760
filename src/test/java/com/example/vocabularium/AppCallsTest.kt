/*
 * Exercises the app's non-screen calls directly under Robolectric: the crash handler set up by the
 * application's onCreate, the repository, the checkpoint store, the zip helpers and the export
 * writers. Each test works on the shared application from TestApp. The @After hook closes and
 * drops the database and WorkManager singletons, so the next test starts from fresh files. Zip
 * output is checked by writing into an in-memory ZipOutputStream and reading it back as a map from
 * entry name to text.
 */
package com.example.vocabularium

import android.os.Environment
import com.example.vocabularium.TestApp.app
import com.example.vocabularium.TestApp.zipOf
import com.example.vocabularium.data.VocabRepository
import com.example.vocabularium.data.checkpoint.Checkpoint
import com.example.vocabularium.data.checkpoint.CheckpointPhase
import com.example.vocabularium.data.checkpoint.CheckpointStore
import com.example.vocabularium.data.export.exportDatabase
import com.example.vocabularium.data.export.exportFiles
import com.example.vocabularium.data.import_.unzipToContext
import com.example.vocabularium.data.kv.KvDatabase
import com.example.vocabularium.data.zip.ZipIO
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.util.zip.ZipInputStream
import java.util.zip.ZipOutputStream

@RunWith(RobolectricTestRunner::class)
class AppCallsTest {
    /**
     * Runs after every test, a failing one included, so singletons bound to the finished
     * application's database do not carry over into the next test.
     */
    @After fun stop() = TestApp.stop()

    /**
     * The stream is closed by use() before the bytes are taken, so the zip's central directory is
     * complete. ISO-8859-1 maps each byte to one char, so binary content such as a database file
     * still compares byte for byte.
     */
    private fun entries(write: (ZipOutputStream) -> Unit): Map<String, String> {
        val bytes = ByteArrayOutputStream().also { out -> ZipOutputStream(out).use(write) }.toByteArray()
        return ZipInputStream(bytes.inputStream()).use { zin ->
            generateSequence { zin.nextEntry }.associate { it.name to zin.readBytes().toString(Charsets.ISO_8859_1) }
        }
    }

    @Test fun crashWritesAFailedReportAndIsHandedOn() {
        // The process-wide handler is saved here and put back in finally, because onCreate
        // installs its own and later tests in the same JVM would otherwise run with it.
        val before = Thread.getDefaultUncaughtExceptionHandler()
        var handedOn: Throwable? = null
        // Records what the app's handler passes on, in place of the platform default, which would
        // end the process.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> handedOn = e }
        try {
            (app as VocabulariumApplication).onCreate()
            val crash = IllegalStateException("krasch")
            // The handler is called directly instead of throwing on a thread, so the report exists
            // by the time the next line asserts.
            Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Thread.currentThread(), crash)

            // assertSame, not assertEquals: the very same throwable object must reach the previous
            // handler after the report is written.
            assertSame(crash, handedOn)
            val downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
            // single() also fails when no report or more than one report matches the name pattern.
            val report = downloads.listFiles { f -> f.name.matches(Regex("Vocabularium_Debug_.*\\.txt")) }!!.single().readText()
            assertTrue(report, report.contains("Obehandlat crash") && report.contains("krasch"))
            assertTrue(report.contains("Status: MISSLYCKAD"))
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before)
        }
    }

    /**
     * Dispatchers.IO keeps the Room calls off the main thread, which Room refuses. Inserting the
     * same word twice keeps the later definition, and an unknown word gives null rather than an
     * error.
     */
    @Test fun repositoryStoresAndReadsDefinitions() = runBlocking(Dispatchers.IO) {
        val repository = VocabRepository(app)
        repository.insertEntry("hund", "ett djur")
        repository.insertEntry("hund", "en vovve")
        assertEquals("en vovve", repository.getDefinition("hund"))
        assertNull(repository.getDefinition("katt"))
    }

    /**
     * A second CheckpointStore has to read what the first one saved, so the checkpoint must be
     * kept in checkpoint.json under filesDir and not only in memory. After clear(), load() returns
     * null again.
     */
    @Test fun checkpointIsSavedLoadedAndCleared() {
        val store = CheckpointStore(app)
        assertNull(store.load())
        store.save(Checkpoint(CheckpointPhase.IMPORT_DB, 42))
        assertEquals(Checkpoint(CheckpointPhase.IMPORT_DB, 42), CheckpointStore(app).load())
        assertTrue(File(app.filesDir, "checkpoint.json").exists())
        store.clear()
        assertNull(store.load())
    }

    /**
     * The sibling folder target-old begins with the text target. A containment test that compared
     * path strings by prefix alone would therefore let ../target-old/x.txt through. Here the entry
     * must raise IOException and leave no file behind.
     */
    @Test fun zipRoundTripsAFolderAndUnzipRefusesEntriesOutsideTheTarget() {
        val source = File(app.cacheDir, "source").apply { File(this, "sub").mkdirs() }
        File(source, "a.txt").writeText("A")
        File(source, "sub/b.txt").writeText("B")
        val zip = File(app.cacheDir, "out.zip")
        ZipIO.zip(source, zip)

        val target = File(app.cacheDir, "target")
        ZipIO.unzip(zip, target)
        assertEquals("A", File(target, "a.txt").readText())
        assertEquals("B", File(target, "sub/b.txt").readText())

        val sibling = File(app.cacheDir, "target-old/x.txt")
        try {
            ZipIO.unzip(zipOf("../target-old/x.txt" to "X"), target)
            fail("an entry outside the target was unpacked")
        } catch (expected: IOException) {
        }
        assertFalse(sibling.exists())
    }

    /**
     * Unlike ZipIO.unzip, which throws, unzipToContext has to skip the ../ entry and still unpack
     * the rest. The images/ entry must become a folder, so that a.png can be written inside it.
     */
    @Test fun unzipToContextSkipsEntriesOutsideFilesDirAndMakesFolders() {
        unzipToContext(app, zipOf("../evil.txt" to "X", "images/" to "", "images/a.png" to "A"))
        assertEquals("A", File(app.filesDir, "images/a.png").readText())
        assertFalse(File(app.filesDir.parentFile, "evil.txt").exists())
    }

    @Test fun exportDatabaseAndFilesPackTheirFiles() {
        TestApp.store("hund" to "ett djur")
        // Closing the database first means the file on disk holds every write before its bytes are
        // read for comparison.
        KvDatabase.get(app).close()
        val db = app.getDatabasePath("kv.db").readBytes().toString(Charsets.ISO_8859_1)
        assertEquals(mapOf("database.db" to db), entries { exportDatabase(app, it) })

        File(app.filesDir, "images/sub").mkdirs()
        File(app.filesDir, "images/a.png").writeText("A")
        File(app.filesDir, "images/sub/b.png").writeText("B")
        // Files nested under images/sub come out flattened as images/b.png, so only the file name
        // is kept under images/.
        assertEquals(mapOf("images/a.png" to "A", "images/b.png" to "B"), entries { exportFiles(app, it) })
    }
}
