/*
 * Holds one puzzle tile's data: its connections, rotation in degress, sprite, grid row and column,
 * string flags and drawing offsets, with star kept as Compose state so a change redraws whatever
 * reads it.
 */
package com.taldario.puzzle_ball_challenge

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import com.taldario.puzzle_ball_challenge.views.TilesConnections

/**
 * As a data class, copy duplicates references, so a copied Piece shares the same star state holder
 * as its source.
 */
data class Piece(var name: String = "",
                 var connections: List<TilesConnections> = listOf(),
                 var degress: Float = 0f,
                 var sprite: String = "",
                 var spriteName : String = "",
                 var star : MutableState<Boolean> = mutableStateOf(false),
                 var row : Int = 0,
                 var column : Int = 0,
                 var isFixed: String = "",
                 var isStartTile: String = "",
                 var isGoalTile: String = "",
                 var isRotatable: String = "",
                 var offsetX: Float = 0f,
                 var offsetY: Float = 0f
                 )
