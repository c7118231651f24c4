/*
 * Premium screen composable that renders one fixed text string.
 */
package com.taldario.puzzle_ball_challenge.views

import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController

@Composable
fun Premium(navController: NavHostController) {
    Text("aaa")
}
