/*
 * Clears the piece's star flag, then plays the "star" sound via SoundsManager.
 */
package com.taldario.puzzle_ball_challenge.views

import com.taldario.puzzle_ball_challenge.Piece
import com.taldario.puzzle_ball_challenge.SoundsManager

suspend fun resetStar(piece: Piece) {
    piece.star.value = false
    SoundsManager.Shared.play("star")
}
