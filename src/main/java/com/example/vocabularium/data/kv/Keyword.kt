/*
 * Room row in table keywords: one definition per word, with word as the key.
 */
package com.example.vocabularium.data.kv

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "keywords")
data class Keyword(
    @PrimaryKey
    val word: String,
    val definition: String
)
