/*
 * Holds serializable levels nested by game type, then block, then level, and looks one up by those
 * three indices.
 */
package com.taldario.puzzle_ball_challenge.views

import kotlinx.serialization.Serializable

@Serializable
data class GameStruct (
    var data: List<List<List<GameLevel>>> = emptyList()
)
fun GameStruct.getCopyOf(gameType: Int, gameBlock: Int, level: Int): GameLevel? {
    /**
     * An index that is negative or out of range at any depth gives null instead of throwing.
     */
    return data.getOrNull(gameType)?.getOrNull(gameBlock)?.getOrNull(level)
}
