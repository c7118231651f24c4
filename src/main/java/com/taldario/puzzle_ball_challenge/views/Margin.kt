/*
 * Mutable value holder for four float insets: top, left, bottom, right.
 */
package com.taldario.puzzle_ball_challenge.views

data class Margin (var top:Float, var left:Float, var bottom:Float, var right:Float)
