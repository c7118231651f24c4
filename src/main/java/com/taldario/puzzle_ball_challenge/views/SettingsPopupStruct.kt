/*
 * Bundles the data one settings popup entry needs.
 */
package com.taldario.puzzle_ball_challenge.views

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

/**
 * value is Compose state that starts true, and onClick does nothing by default.
 */
data class SettingsPopupStruct(
    var title:String = "",
    var image:Int = 0,
    var imageOff:Int = 0,
    var rif:String = "",
    var value: MutableState<Boolean> = mutableStateOf(true),
    var onClick: ((Boolean) -> Unit) = {}
)
