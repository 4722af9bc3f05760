/*
 * Room access to the blocks table: insert a block, read all blocks ordered by id, or clear the
 * table.
 */
package com.example.vocabularium.data.block

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface BlockDao {

    /**
     * REPLACE overwrites a row with the same primary key; the returned Long is the row id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(block: BlockEntity): Long

    @Query("SELECT * FROM blocks ORDER BY id ASC")
    suspend fun getAll(): List<BlockEntity>

    @Query("DELETE FROM blocks")
    suspend fun deleteAll()
}
