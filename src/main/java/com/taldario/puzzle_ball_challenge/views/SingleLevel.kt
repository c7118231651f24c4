/*
 * Holds one level's data in a form kotlinx serialization can encode and decode.
 */
package com.taldario.puzzle_ball_challenge.views

import kotlinx.serialization.Serializable

/**
 * Defaults are size 4 with empty tile and hint lists.
 */
@Serializable
data class SingleLevel(
    val size:Int = 4,
    var tiles:List<Tiles> = listOf(),
    var hint:List<Hints> = listOf()
)
