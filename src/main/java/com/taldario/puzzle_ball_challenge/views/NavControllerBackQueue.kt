package com.taldario.puzzle_ball_challenge.views

import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavController

/**
 * The whole back stack, the graph's own entries included, oldest first.
 */
val NavController.backQueue: List<NavBackStackEntry>
    get() = currentBackStack.value
