/*
 * Mutable serializable x/y tile coordinate; both fields default to zero when omitted.
 */
package com.taldario.puzzle_ball_challenge.views

import kotlinx.serialization.Serializable

@Serializable
data class TilePosition(
    var x: Int = 0,
    var y: Int = 0
)
