/*
 * Extracts a zip archive into a directory and packs a directory tree into a zip archive, streaming
 * bytes without buffering whole files. unzip reads entries in order, rejects any whose canonical
 * path falls outside the target, and creates parent folders as needed. zip walks the source tree,
 * keeps only regular files, and hands each file with its path relative to the source to zipFile,
 * which writes one entry. Directories are never written as entries, so empty folders are not kept.
 */
package com.example.vocabularium.data.zip

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream
import java.util.zip.ZipOutputStream

object ZipIO {

    @Throws(IOException::class)
    fun unzip(zipFile: File, targetDir: File) {
        ZipInputStream(FileInputStream(zipFile)).use { zipIn ->
            var entry: ZipEntry? = zipIn.nextEntry

            while (entry != null) {
                val newFile = File(targetDir, entry.name)

                // Reject entries whose path would escape the target directory
                if (!newFile.canonicalPath.startsWith(targetDir.canonicalPath + File.separator)) {
                    throw IOException("Zip entry outside target directory: ${entry.name}")
                }

                // Parent directories are created for every file because zip() writes no directory
                // entries. Other tools' directory entries become folders, not empty files.
                if (entry.isDirectory) {
                    newFile.mkdirs()
                } else {
                    newFile.parentFile?.mkdirs()

                    FileOutputStream(newFile).use { out ->
                        zipIn.copyTo(out)
                    }
                }

                // closeEntry skips any unread bytes, so nextEntry starts at the following header.
                zipIn.closeEntry()
                entry = zipIn.nextEntry
            }
        }
    }

    @Throws(IOException::class)
    fun zip(sourceDir: File, zipFile: File) {
        ZipOutputStream(FileOutputStream(zipFile)).use { zipOut ->

            sourceDir.walkTopDown()
                .filter { it.isFile }
                .forEach { file ->
                    val relativePath = file.relativeTo(sourceDir).path
                    zipFile(zipOut, file, relativePath)
                }
        }
    }

    @Throws(IOException::class)
    fun zipFile(zip: ZipOutputStream, source: File, entryName: String) {
        // entryName is used as given; adding the same name twice makes putNextEntry throw a
        // ZipException.
        val entry = ZipEntry(entryName)
        zip.putNextEntry(entry)

        FileInputStream(source).use { input ->
            input.copyTo(zip)
        }

        zip.closeEntry()
    }
}
