package com.example.vocabularium

import android.app.Application
import android.os.Looper
import android.view.View
import androidx.startup.AppInitializer
import androidx.startup.InitializationProvider
import androidx.work.impl.WorkManagerImpl
import com.example.vocabularium.data.kv.KvDatabase
import com.example.vocabularium.data.kv.KvStore
import com.example.vocabularium.ui.DefinitionPanelView
import kotlinx.coroutines.runBlocking
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.io.File
import java.time.Duration
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/** The tests' shared part: the host's start of the app, waiting for its work, and clean-up. */
object TestApp {
    val app: Application get() = RuntimeEnvironment.getApplication()

    /** The started MainActivity's lifecycle, as Android drives it. */
    lateinit var screen: ActivityController<MainActivity>

    /** What Android does at app start that Robolectric leaves out, then MainActivity to its first screen. */
    fun start(): MainActivity {
        Robolectric.buildContentProvider(InitializationProvider::class.java).create()
        screen = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = screen.get()
        idle()
        Thread.sleep(100) // the first key list is read twice (setText's watcher and the call itself)
        idle()
        return activity
    }

    fun store(vararg pairs: Pair<String, String>) = runBlocking {
        pairs.forEach { (word, definition) -> KvStore(app).saveKeyword(word, definition) }
    }

    /** Runs the main looper, and so the app's posts and coroutines, for a while of its clock. */
    fun idle(millis: Long = 400) {
        repeat((millis / 50).toInt()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(5)
        }
    }

    /** Runs the main looper until done() holds (work on other threads included), at most 20 s. */
    fun settle(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!done() && System.currentTimeMillis() < end) idle(50)
    }

    /** A zip file in the cache with the given entries (name to text). */
    fun zipOf(vararg entries: Pair<String, String>) = File(app.cacheDir, "in_${System.nanoTime()}.zip").apply {
        ZipOutputStream(outputStream()).use { z ->
            entries.forEach { (name, text) -> z.putNextEntry(ZipEntry(name)); z.write(text.toByteArray()); z.closeEntry() }
        }
    }

    fun MainActivity.panel(id: Int) = findViewById<DefinitionPanelView>(id)
    fun <T : View> MainActivity.view(id: Int) = findViewById<T>(id)

    /**
     * Android starts each run in a new process; Robolectric keeps one class loader, so the
     * singletons that outlive a test's application are closed and dropped here.
     */
    fun stop() {
        KvDatabase.get(app).close()
        KvDatabase.reset()
        val workManager = static(WorkManagerImpl::class.java, "sDefaultInstance") as WorkManagerImpl?
        workManager?.workDatabase?.close()
        static(WorkManagerImpl::class.java, "sDelegatedInstance", reset = true)
        static(WorkManagerImpl::class.java, "sDefaultInstance", reset = true)
        static(AppInitializer::class.java, "sInstance", reset = true)
    }

    private fun static(type: Class<*>, name: String, reset: Boolean = false): Any? =
        type.getDeclaredField(name).run {
            isAccessible = true
            get(null).also { if (reset) set(null, null) }
        }
}
