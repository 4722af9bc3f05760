/*
 * A phase plus a progress value, saved and restored as JSON by CheckpointStore.
 */
package com.example.vocabularium.data.checkpoint

data class Checkpoint(
    val phase: CheckpointPhase,
    val progress: Int
)
