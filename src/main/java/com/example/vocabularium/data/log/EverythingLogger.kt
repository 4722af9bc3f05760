/*
 * Builds a debug report for one operation in a shared in-memory buffer and writes it as a text
 * file to the public Downloads folder. Calls follow an order: startOperation clears the buffer and
 * writes a header, logStep and logException add timestamped lines tagged with the calling file,
 * line, method and thread, and finalizeReport adds a footer with device details and writes the
 * file. As a single object it holds one report at a time, so starting a new operation discards any
 * unfinished one.
 */
package com.example.vocabularium.data.log

import android.content.Context
import android.os.Build
import android.os.Environment
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object EverythingLogger {

    /**
     * Only startOperation clears this, so steps logged after finalizeReport are added to the
     * previous report's text.
     */
    private val buffer = StringBuilder()
    private var startTime: Long = 0
    private var operation: String = ""
    private var filename: String = ""

    private val timeFormat = SimpleDateFormat("HH:mm:ss.SSS", Locale.US)
    private val fileTimeFormat = SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.US)

    fun startOperation(op: String, file: String) {
        buffer.clear()
        startTime = System.currentTimeMillis()
        operation = op
        filename = file
        appendHeader()
        logStep("Startar operation: $op")
    }

    fun logStep(msg: String) {
        val caller = callerInfo()
        val time = timeFormat.format(Date())
        buffer.append("[$time] $caller → $msg\n")
    }

    fun logException(e: Throwable, label: String = "Exception") {
        val caller = callerInfo()
        val time = timeFormat.format(Date())
        buffer.append("[$time] $caller → ❌ $label\n")
            .append(e.stackTraceToString())
            .append("\n")
    }

    fun finalizeReport(context: Context, success: Boolean) {
        val time = timeFormat.format(Date())
        buffer.append("[$time] Slutför rapport\n")
        buffer.append("----\n")
        appendFooter(success)
        writeFile(context)
    }

    /**
     * Walks a fresh stack trace and takes the first frame outside this class, giving text such as
     * "[Foo.kt:42 bar()] [main]".
     */
    private fun callerInfo(): String {
        val stack = Throwable().stackTrace
        val caller = stack.firstOrNull { !it.className.contains("EverythingLogger") }
        return if (caller != null) {
            "[${caller.fileName}:${caller.lineNumber} ${caller.methodName}()] [${Thread.currentThread().name}]"
        } else "[unknown]"
    }

    private fun appendHeader() {
        buffer.appendLine("Vocabularium – Detaljerad rapport")
        buffer.appendLine("Tid start: ${fileTimeFormat.format(Date())}")
        buffer.appendLine("Operation: $operation")
        buffer.appendLine("Fil: $filename")
        buffer.appendLine("----")
    }

    private fun appendFooter(success: Boolean) {
        buffer.appendLine("Status: ${if (success) "LYCKAD" else "MISSLYCKAD"}")
        buffer.appendLine("Android SDK: ${Build.VERSION.SDK_INT}")
        buffer.appendLine("Tillverkare: ${Build.MANUFACTURER}")
        buffer.appendLine("Modell: ${Build.MODEL}")
        buffer.appendLine("----")
        buffer.appendLine("Rapport skapad: ${fileTimeFormat.format(Date())}")
    }

    private fun writeFile(context: Context) {
        try {
            val downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
            if (!downloads.exists()) downloads.mkdirs()

            // The name has one-second resolution, so two reports finished in the same second share
            // a name and the second write replaces the first.
            val file = File(downloads, "Vocabularium_Debug_${fileTimeFormat.format(Date())}.txt")
            file.writeText(buffer.toString())

        } catch (e: Exception) {
            // A failed write is only printed, and the report text remains in the buffer.
            e.printStackTrace()
        }
    }
}
