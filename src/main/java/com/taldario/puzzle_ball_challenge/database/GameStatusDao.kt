/*
 * Room data access for GameStatusEntity rows keyed by a string id, with every call suspending. A
 * lookup by one id returns null when no row matches.
 */
package com.taldario.puzzle_ball_challenge.database

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update

@Dao
interface GameStatusDao {
    @Query("SELECT id,status,points FROM GameStatusEntity ")
    suspend fun all(): List<GameStatusEntity>

    @Query("SELECT id,status,points FROM GameStatusEntity WHERE id = (:id)")
    suspend fun getStatusForId(id: String?): GameStatusEntity?

    @Query("SELECT id,status,points FROM GameStatusEntity WHERE id IN (:ids)")
    suspend fun getStatusForIds(ids: List<String>?): List<GameStatusEntity>?

    @Query("SELECT id,status,points FROM GameStatusEntity WHERE id == :id")
    suspend fun getStatus(id: String?): GameStatusEntity?

    @Insert
    suspend fun insertAll(vararg data: GameStatusEntity)

    /**
     * With IGNORE, inserting an id that already exists leaves the stored row unchanged and returns
     * -1 instead of the new row id.
     */
    @Transaction
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertStatus(data: GameStatusEntity): Long

    /**
     * Matches by primary key and returns the number of rows changed, which is 0 when the id is
     * absent.
     */
    @Transaction
    @Update
    suspend fun updateStatus(data: GameStatusEntity): Int

    @Delete
    suspend fun delete(data: GameStatusEntity)
}
