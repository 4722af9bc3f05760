/*
 * Stores word-to-definition pairs through the keyword DAO of KvDatabase and moves every DAO call
 * onto the IO dispatcher, so callers can suspend from the main thread. Saving a blank definition
 * deletes the word rather than storing an empty entry. Prefix lookups return only the words,
 * sorted in this class rather than by the query.
 */
package com.example.vocabularium.data.kv

import android.content.Context
import java.text.Collator
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class KvStore(context: Context) {
    private val db = KvDatabase.get(context)

    suspend fun saveKeyword(word: String, definition: String) {
        // Trimming happens before the emptiness check, so a definition of only spaces counts as
        // empty and removes the word, and any stored definition has no outer whitespace.
        val trimmed = definition.trim()
        withContext(Dispatchers.IO) {
            if (trimmed.isEmpty()) {
                db.keywordDao().deleteByWord(word)
            } else {
                db.keywordDao().insert(Keyword(word = word, definition = trimmed))
            }
        }
    }

    suspend fun getByKeyword(word: String): Keyword? {
        return withContext(Dispatchers.IO) { db.keywordDao().getByWord(word) }
    }

    suspend fun getAllKeywords(): List<Keyword> {
        return withContext(Dispatchers.IO) { db.keywordDao().getAll() }
    }

    suspend fun clearAll() {
        withContext(Dispatchers.IO) { db.keywordDao().clear() }
    }

    suspend fun deleteKeyword(word: String) {
        withContext(Dispatchers.IO) { db.keywordDao().deleteByWord(word) }
    }

    suspend fun getKeysByPrefix(prefix: String): List<String> {
        return withContext(Dispatchers.IO) {
            val raw = if (prefix.isEmpty()) {
                db.keywordDao().getAllWords()
            } else {
                // The appended % makes the prefix a LIKE pattern, so "ab" is sent as "ab%" and
                // matches words starting with "ab".
                db.keywordDao().getWordsByPrefix("$prefix%")
            }

            // Primary strength: ordering ignores case and accents
            val collator = Collator.getInstance(Locale.ROOT).apply {
                strength = Collator.PRIMARY
            }

            raw.sortedWith(collator)
        }
    }
}
