/*
 * Keeps one Checkpoint as a small JSON file in the app's files directory: save overwrites the
 * previous one, load reads it back, and clear deletes it.
 */
package com.example.vocabularium.data.checkpoint

import android.content.Context

import java.io.File

import org.json.JSONObject

class CheckpointStore(private val context: Context) {

    private val file = File(context.filesDir, "checkpoint.json")

    fun save(cp: Checkpoint) {
        val json = JSONObject()
        json.put("phase", cp.phase.name)
        json.put("progress", cp.progress)
        file.writeText(json.toString())
    }

    fun load(): Checkpoint? {
        // A missing file means nothing was saved or it was cleared.
        if (!file.exists()) return null
        // Malformed JSON or a missing key throws JSONException instead of returning null.
        val json = JSONObject(file.readText())
        // valueOf throws if the stored name matches no CheckpointPhase constant.
        val phase = CheckpointPhase.valueOf(json.getString("phase"))
        val progress = json.getInt("progress")
        return Checkpoint(phase, progress)
    }

    fun clear() {
        file.delete()
    }
}
