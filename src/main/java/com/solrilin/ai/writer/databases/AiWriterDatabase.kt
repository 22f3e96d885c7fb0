/*
 * Room database holding History rows, shared as one process-wide instance. getDatabase reads the
 * volatile INSTANCE without a lock, then rechecks it inside synchronized, so concurrent first
 * calls build a single database.
 */
package com.solrilin.ai.writer.databases

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.solrilin.ai.writer.models.History
import unnamed.HistoryDao

@Database(entities = [History::class], version = 1, exportSchema = false)
abstract class AiWriterDatabase : RoomDatabase() {
    abstract fun historyDao(): HistoryDao

    companion object {
        private const val AI_WRITER_DB_NAME = "ai_writer_database"
        @Volatile
        private var INSTANCE: AiWriterDatabase? = null

        fun getDatabase(context: Context): AiWriterDatabase = INSTANCE ?: synchronized(this) {
            INSTANCE ?: Room.databaseBuilder(
                context.applicationContext,
                AiWriterDatabase::class.java,
                AI_WRITER_DB_NAME
            ).build().apply {
                INSTANCE = this
            }
        }
    }
}
