package com.example.vocabularium.data.export

import android.content.Context

import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/**
 * Packar alla bilder i filesDir/images till ZIP.
 * Alla filer läggs under mappen "images/" i ZIP-arkivet.
 */
fun exportFiles(
    context: Context,
    zip: ZipOutputStream
) {
    val imagesDir = File(context.filesDir, "images")

    imagesDir.walkTopDown().forEach { file ->
        if (file.isFile) {
            // Only the file name is kept, so same-named files in different subfolders collide and
            // ZipOutputStream throws on the duplicate entry.
            val entry = ZipEntry("images/${file.name}")
            zip.putNextEntry(entry)
            file.inputStream().use { it.copyTo(zip) }
            zip.closeEntry()
        }
    }
}
