/*
 * Lists the four states a game moves through, loading to done.
 */
package com.taldario.puzzle_ball_challenge

enum class GameStatus {
    LOADING, PLAYING, PENDING, DONE
}
