/*
 * Writes each Int a flow emits into the given state, keeping that state current.
 */
package com.taldario.puzzle_ball_challenge.views

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.flow.FlowCollector

class AvailableHintsCollector ( private val availableHints: MutableState<Int> ) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        availableHints.value = value
    }
}
