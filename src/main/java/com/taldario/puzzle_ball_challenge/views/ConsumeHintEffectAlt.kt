/*
 * Same as consumeHintEffect: it forwards the context to consumeHint.
 */
package com.taldario.puzzle_ball_challenge.views

import android.content.Context
import com.taldario.puzzle_ball_challenge.database.consumeHint

suspend fun consumeHintEffectAlt(context: Context) {
    consumeHint(context)
}
