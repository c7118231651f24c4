/*
 * Holds the serializable data for one board tile: its grid row and column, degress rotation,
 * sprite, connections, role flags and drawing offsets.
 */
package com.taldario.puzzle_ball_challenge.views

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so kotlinx.serialization treats each key as optional and fills in
 * any absent one with its default.
 */
@Serializable
data class Tiles(
    var name : String = "",
    var connections : List<TilesConnections> = listOf(),
    var degress : Float = 0f,
    var spriteName : String = "",
    var star : Boolean = false,
    var row : Int = 0,
    var column : Int = 0,
    var isFixed : String = "",
    var isStartTile : String = "",
    var isGoalTile : String = "",
    var isRotatable : String = "",

    var offsetX: Float = 0f,
    var offsetY: Float = 0f
)
