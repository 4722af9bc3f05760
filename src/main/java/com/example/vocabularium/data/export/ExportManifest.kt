package com.example.vocabularium.data.export

/**
 * Manifest för exportpaketet.
 * files listar alla filer som ingår i exporten.
 */
data class ExportManifest(
    val version: Int,
    val files: List<String>
)
