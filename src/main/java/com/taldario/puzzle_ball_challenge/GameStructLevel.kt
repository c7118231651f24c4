/*
 * Holds one playable level and builds it as a copy of a GameLevel. Each loaded tile becomes a
 * Piece with its own observable star state, and path hints are copied field by field. The
 * no-argument constructor gives an empty level.
 */
package com.taldario.puzzle_ball_challenge

import androidx.compose.runtime.mutableStateOf
import com.taldario.puzzle_ball_challenge.views.GameLevel

data class GameStructLevel(
    var game: GameStructSingleLevel
) {
    constructor() : this(
        game = GameStructSingleLevel(),
    )

    companion object Shared {
        fun copy(from: GameLevel): GameStructLevel {
            val tiles = mutableListOf<Piece>()
            val hints = mutableListOf<PathHint>()
            for (tile in from.game.tiles) {
                // The key joins name, row, column, start and goal flags, such as
                // "pipe-2-3-false-true". isConnectedWith skips any tile whose name equals its own,
                // so keys must differ between tiles.
                val key = "${tile.name}-${tile.row}-${tile.column}-${tile.isStartTile}-${tile.isGoalTile}"
                tiles.add(Piece(
                    name = key,
                    connections = tile.connections,
                    degress = tile.degress,
                    spriteName = tile.spriteName,
                    star = mutableStateOf(tile.star),
                    row = tile.row,
                    column = tile.column,
                    isFixed = tile.isFixed,
                    isStartTile = tile.isStartTile,
                    isGoalTile = tile.isGoalTile,
                    isRotatable = tile.isRotatable,
                ))
            }
            for (pathHint in from.game.hint) {
                hints.add(PathHint(
                    name = pathHint.name,
                    image = pathHint.image,
                    position = pathHint.position,
                    degress = pathHint.degress,
                ))
            }
            return GameStructLevel(
                GameStructSingleLevel(
                    size = from.game.size,
                    tiles = tiles,
                    hint = hints,
                )
            )
        }
    }
}
