/*
 * Clears the flag after three seconds; cancellation during the wait leaves it set.
 */
package com.taldario.puzzle_ball_challenge.views

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

suspend fun hideHelpAfterDelay(showHelp: MutableState<Boolean>) {
    delay(3000L)
    showHelp.value = false
}
