/*
 * Wraps one SingleLevel in a serializable holder, which defaults to a freshly constructed one.
 */
package com.taldario.puzzle_ball_challenge.views

import kotlinx.serialization.Serializable

@Serializable
data class GameLevel (
    var game: SingleLevel = SingleLevel()
)
