/*
 * Serializable mutable record pairing name and image with a TilePosition and degress; all fields
 * default, so missing keys decode.
 */
package com.taldario.puzzle_ball_challenge.views

import kotlinx.serialization.Serializable

@Serializable
data class Hints(
    var name: String = "", var image: String = "",
    var position:TilePosition = TilePosition(), var degress : Float = 0f
)
