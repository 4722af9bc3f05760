/*
 * Immutable value record holding a format version, a creation timestamp string, and entry and
 * block counts.
 */
package com.example.vocabularium.data.model

data class Manifest(
    val version: Int,
    val createdAt: String,
    val entryCount: Int,
    val blockCount: Int
)
