/*
 * Room database stored in kv.db, holding one lazily built instance for the whole process.
 */
package com.example.vocabularium.data.kv

import android.content.Context

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

@Database(
    entities = [Keyword::class],
    version = 1,
    exportSchema = false
)
abstract class KvDatabase : RoomDatabase() {

    abstract fun keywordDao(): KeywordDao

    companion object {
        @Volatile
        private var INSTANCE: KvDatabase? = null

        /**
         * Double-checked locking: the volatile read skips the lock once set, and the second check
         * inside the lock stops two threads from both building.
         */
        fun get(context: Context): KvDatabase =
            INSTANCE ?: synchronized(this) {
                INSTANCE ?: build(context).also {
                    INSTANCE = it
                }
            }

        /**
         * The reference is dropped without closing the instance, so callers close it first, as
         * ImportManager does.
         */
        fun reset() {
            INSTANCE = null
        }

        /**
         * fallbackToDestructiveMigration makes Room recreate the tables on a version it cannot
         * migrate, which discards an imported file's rows.
         */
        private fun build(context: Context): KvDatabase {
            val appContext = context.applicationContext
            return Room
                .databaseBuilder(
                    appContext,
                    KvDatabase::class.java,
                    "kv.db"
                )
                .fallbackToDestructiveMigration()
                .build()
        }
    }
}
