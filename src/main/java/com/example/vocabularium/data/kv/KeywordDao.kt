/*
 * Room queries on the keywords table: replacing inserts, prefix search, listings, a single-word
 * lookup and deletes.
 */
package com.example.vocabularium.data.kv

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface KeywordDao {

    /**
     * Inserting a word that already exists replaces its stored definition.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(keyword: Keyword)

    // 🔹 PREFIX-SÖKNING
    @Query(
        """
        SELECT word 
        FROM keywords 
        WHERE word LIKE :prefix || '%'
        ORDER BY word
        """
    )
    /**
     * The prefix is joined to '%', so % or _ inside it act as wildcards, and SQLite's LIKE ignores
     * ASCII case by default.
     */
    fun getWordsByPrefix(prefix: String): List<String>

    // 🔹 EKONOMISK LISTA
    @Query("SELECT word FROM keywords")
    fun getAllWords(): List<String>

    // 🔹 HELA ENTITETEN (vid behov)
    @Query("SELECT * FROM keywords WHERE word = :word LIMIT 1")
    fun getByWord(word: String): Keyword?

    // 🔹 RENSA
    @Query("DELETE FROM keywords")
    fun clear()

    @Query("SELECT * FROM keywords")
    fun getAll(): List<Keyword>

    @Query("DELETE FROM keywords WHERE word = :word")
    fun deleteByWord(word: String)
}
