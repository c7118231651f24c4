/*
 * Walks the level indices forward through the nested type, pack and level lists read from the view
 * model.
 */
package com.taldario.puzzle_ball_challenge.views

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController
import com.taldario.puzzle_ball_challenge.MainViewModel

// Moves to the next level, else the next pack, else the next type; leaves the screen when none is left.
suspend fun advanceLevel(
    viewModel: MainViewModel,
    context: Context,
    navController: NavHostController,
    typeState: MutableState<Int>,
    packState: MutableState<Int>,
    levelState: MutableState<Int>
) {
    val struct = viewModel.getData(context)
    // getOrNull makes an index past the end of any list yield null instead of throwing.
    val nextLevel = struct.data.getOrNull(typeState.value)?.getOrNull(packState.value)?.getOrNull(levelState.value + 1)
    val nextPack = struct.data.getOrNull(typeState.value)?.getOrNull(packState.value + 1)?.getOrNull(0)
    val nextType = struct.data.getOrNull(typeState.value + 1)?.getOrNull(0)?.getOrNull(0)
    
    // Branch order sets priority: at the last level of pack 1, with no pack 2 but a type 1, it
    // moves to type 1, pack 0, level 0.
    when {
        nextLevel != null -> {
            levelState.value = levelState.value + 1
        }
        nextPack != null -> {
            levelState.value = 0
            packState.value = packState.value + 1
        }
        nextType != null -> {
            levelState.value = 0
            packState.value = 0
            typeState.value = typeState.value + 1
        }
        else -> {
            navController.navigateUp()
        }
    }
}
