/*
 * Pairs a manifest version number with a list of file names.
 */
package com.example.vocabularium.data.import_

data class ImportManifest(
    val version: Int,
    val files: List<String>
)
