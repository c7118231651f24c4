/*
 * Declares a Room database at schema version 2 with one entity, GameStatusEntity, exposing its DAO
 * and a mutable dbName.
 */
package com.taldario.puzzle_ball_challenge.database

import androidx.room.Database
import androidx.room.RoomDatabase

@Database(entities = [GameStatusEntity::class], version = 2, exportSchema = false)
abstract class AppDatabase : RoomDatabase(){
    companion object{
        var dbName = "game_status"
    }
    abstract fun gamestatusDao(): GameStatusDao?
}
