/*
 * Reads and writes saved level results through the shared status DAO. getAllItems flattens every
 * stored row into a string map, and setStatus saves a result off the calling thread. It keeps only
 * a higher score for an id that already exists.
 */
package com.taldario.puzzle_ball_challenge

import android.content.Context
import com.taldario.puzzle_ball_challenge.database.GameStatusEntity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class GameDb {
    companion object Shared {
        const val TAG = "GameStatus_Handler"

        val ioScope = CoroutineScope(Dispatchers.IO)

        suspend fun getAllItems(context: Context): MutableMap<String, String> {
            val results = mutableMapOf<String, String>()
            GameDataCore.Shared.statusDao(context)?.let {
                val gamesList = it.all()
                if (gamesList != null)
                    for (status in gamesList) {
                        // Each row gives two keys: id x with 50 points yields "status-x" and
                        // "points-x" = "50".
                        results["status-${status.id}"] = status.status
                        results["points-${status.id}"] = status.points.toString()
                    }
            }
            return results
        }

        fun getIdFor(gameType: Int, pack: Int, level: Int): String =
            "game-$gameType-$pack-$level"

        fun readJson() {
        }

        fun setStatus(context: Context, status: GameStatusEntity) {
            // The launch returns at once, so a read made right after may not see this write yet.
            ioScope.launch {
                GameDataCore.Shared.statusDao(context)?.let {
                    val dbStatus = it.getStatusForId(status.id)
                    if (dbStatus != null) {
                        // Only a strictly higher score replaces the row; an equal or lower score,
                        // and its status, is dropped.
                        if (dbStatus.points < status.points) {
                            it.updateStatus(status)
                        }
                    } else {
                        it.insertStatus(status)
                    }
                }
            }
        }
    }
}
