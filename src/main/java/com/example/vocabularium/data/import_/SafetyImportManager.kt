/*
 * Runs an import and reports the result: it opens a logged operation, calls ImportManager.import,
 * and shows a long toast. The toast carries the UserFileException message for bad files and a
 * generic text for any other exception. In every case the report is finalised with the outcome.
 */
package com.example.vocabularium.data.import_

import android.content.Context
import android.widget.Toast

import com.example.vocabularium.data.log.EverythingLogger

import java.io.File

class SafetyImportManager(
    private val context: Context
) {

    fun run(zipFile: File) {

        EverythingLogger.startOperation(
            op = "Import",
            file = zipFile.name
        )

        // This is set only after import returns, so any exception leaves the report marked
        // unsuccessful.
        var success = false

        try {

            ImportManager(context).import(zipFile)

            success = true

            toast("Import klar")

        } catch (e: UserFileException) {

            EverythingLogger.logException(
                e,
                "Ogiltig importfil"
            )

            // A null message falls back to the same generic wording that is logged.
            toast(e.message ?: "Ogiltig importfil")

        } catch (e: Exception) {

            EverythingLogger.logException(
                e,
                "Internt fel vid import"
            )

            toast("Internt fel vid import")

        } finally {

            EverythingLogger.finalizeReport(
                context = context,
                success = success
            )
        }
    }

    private fun toast(msg: String) {
        Toast.makeText(
            context,
            msg,
            Toast.LENGTH_LONG
        ).show()
    }
}
