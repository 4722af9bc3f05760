package com.example.vocabularium.data.export

import android.content.Context

import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/**
 * Packar hela databasfilen till ZIP.
 */
fun exportDatabase(
    context: Context,
    zip: ZipOutputStream
) {
    // The archive entry is always named database.db, whatever the file is called on disk.
    val dbFile = context.getDatabasePath("kv.db")

    // Lägg till databasen i ZIP-arkivet
    zip.putNextEntry(ZipEntry("database.db"))
    dbFile.inputStream().use { it.copyTo(zip) }
    zip.closeEntry()
}
