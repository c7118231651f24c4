/*
 * Mutable hint record holding a name, image, TilePosition and degress, each with a default.
 */
package com.taldario.puzzle_ball_challenge

import com.taldario.puzzle_ball_challenge.views.TilePosition

data class PathHint( var name: String = "", var image: String = "", var position: TilePosition = TilePosition(), var degress: Float = 0f  )
