/*
 * Room table row holding a status string and points for each unique primary-key id.
 */
package com.taldario.puzzle_ball_challenge.database

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
class GameStatusEntity(
    @PrimaryKey  var id: String,
    @ColumnInfo(name = "status") var status: String,
    @ColumnInfo(name = "points") var points: Int

)
