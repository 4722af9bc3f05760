/*
 * Stored by constant name in the checkpoint file, so renaming a constant breaks loading saved
 * checkpoints.
 */
package com.example.vocabularium.data.checkpoint

enum class CheckpointPhase {
    NONE,
    EXPORT_DB,
    EXPORT_FILES,
    EXPORT_DONE,
    IMPORT_UNZIP,
    IMPORT_DB,
    IMPORT_DONE
}
