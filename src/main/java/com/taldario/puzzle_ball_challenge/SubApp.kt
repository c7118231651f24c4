/*
 * Application subclass that adds no behaviour of its own to Application.
 */
package com.taldario.puzzle_ball_challenge

import android.app.Application

class SubApp : Application()
