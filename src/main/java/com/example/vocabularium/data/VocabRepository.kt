/*
 * Thin layer over the keyword DAO of the shared KvDatabase: insertEntry stores a word with its
 * definition, and getDefinition looks one up by word.
 */
package com.example.vocabularium.data

import android.content.Context

import com.example.vocabularium.data.kv.Keyword
import com.example.vocabularium.data.kv.KvDatabase

class VocabRepository(context: Context) {
    private val db = KvDatabase.get(context)

    suspend fun insertEntry(keyword: String, definition: String) {
        db.keywordDao().insert(
            Keyword(
                word = keyword,
                definition = definition
            )
        )
    }

    /**
     * Returns null when no stored row matches the keyword.
     */
    suspend fun getDefinition(keyword: String): String? {
        return db.keywordDao().getByWord(keyword)?.definition

    }
}
