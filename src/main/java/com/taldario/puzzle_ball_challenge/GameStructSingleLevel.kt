package com.taldario.puzzle_ball_challenge

/**
 * The playable form of a SingleLevel: its tiles as Pieces and its hints as PathHints.
 */
data class GameStructSingleLevel(
    var size: Int = 4,
    var tiles: List<Piece> = listOf(),
    var hint: List<PathHint> = listOf()
)
