/*
 * Opens the Room database on first use and hands every caller the same cached status DAO, kept in
 * companion fields shared by the process.
 */
package com.taldario.puzzle_ball_challenge

import android.content.Context
import androidx.room.Room
import com.taldario.puzzle_ball_challenge.database.AppDatabase
import com.taldario.puzzle_ball_challenge.database.GameStatusDao

class GameDataCore {

    companion object Shared {
        var db: AppDatabase? = null

        /**
         * Synchronized so two first calls cannot each build a database; the context matters only
         * on the first call.
         */
        @Synchronized
        fun statusDao(context: Context): GameStatusDao? {
            if (db == null) {
                db = Room.databaseBuilder(
                    context,
                    AppDatabase::class.java, AppDatabase.dbName
                )
                    .fallbackToDestructiveMigration()
                    .build()
            }
            if (gamestatusDao == null) {
                gamestatusDao = db?.gamestatusDao()
            }
            return gamestatusDao
        }

        var gamestatusDao: GameStatusDao? = null
    }
}
