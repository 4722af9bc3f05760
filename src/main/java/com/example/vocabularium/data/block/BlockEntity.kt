/*
 * One row of the blocks table; the default id of 0 lets Room generate the key on insert.
 */
package com.example.vocabularium.data.block

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "blocks")
data class BlockEntity(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    val name: String,
    val type: BlockType
)
