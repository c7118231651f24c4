/*
 * Identical to hideHelpAfterDelay: a three-second wait, then the flag goes false.
 */
package com.taldario.puzzle_ball_challenge.views

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

suspend fun hideHelpAfterDelayAlt(showHelp: MutableState<Boolean>) {
    delay(3000L)
    showHelp.value = false
}
