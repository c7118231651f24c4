/*
 * Serializable mutable record pairing a name with a TilePosition; both fields default when
 * omitted.
 */
package com.taldario.puzzle_ball_challenge.views

import kotlinx.serialization.Serializable

@Serializable
data class TilesConnections(
    var name: String = "",
    var position: TilePosition = TilePosition()
)
