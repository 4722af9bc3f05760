/*
 * Extracts each ZIP entry into the app's filesDir, keeping the relative paths stored in the
 * archive.
 */
package com.example.vocabularium.data.import_

import android.content.Context

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.zip.ZipInputStream

fun unzipToContext(context: Context, zipFile: File) {
    // The trailing separator stops the root itself, and any sibling folder sharing its name as a
    // prefix, from passing the check.
    val rootPath = context.filesDir.canonicalPath + File.separator
    ZipInputStream(FileInputStream(zipFile)).use { zipIn ->
        var entry = zipIn.nextEntry
        while (entry != null) {
            // A name like "../x" resolves outside filesDir and is skipped without an error.
            val file = File(context.filesDir, entry.name)
            // Skip entries whose path escapes the target directory
            if (!file.canonicalPath.startsWith(rootPath)) {
                zipIn.closeEntry()
                entry = zipIn.nextEntry
                continue
            }
            // A directory entry becomes a folder, not an empty file.
            if (entry.isDirectory) {
                file.mkdirs()
            } else {
                file.parentFile?.mkdirs()
                // Existing files are overwritten, and copyTo reads only the current entry's bytes.
                FileOutputStream(file).use { out ->
                    zipIn.copyTo(out)
                }
            }
            zipIn.closeEntry()
            entry = zipIn.nextEntry
        }
    }
}
