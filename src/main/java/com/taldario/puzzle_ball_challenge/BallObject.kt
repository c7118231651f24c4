/*
 * Declares a class with no constructor parameters, members or behavior.
 */
package com.taldario.puzzle_ball_challenge

class BallObject
