/*
 * Suspends while passing the context to the database's consumeHint.
 */
package com.taldario.puzzle_ball_challenge.views

import android.content.Context
import com.taldario.puzzle_ball_challenge.database.consumeHint

suspend fun consumeHintEffect(context: Context) {
    consumeHint(context)
}
