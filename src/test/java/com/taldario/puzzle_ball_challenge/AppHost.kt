package com.taldario.puzzle_ball_challenge

import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.lifecycle.ViewModelProvider
import com.taldario.puzzle_ball_challenge.common.AdUtility
import org.junit.rules.ExternalResource
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration

/**
 * Sets up Robolectric, which stands in for the device, and clears what the app keeps for the whole
 * process, since one Robolectric process runs many tests.
 */
object AppHost {
    fun prepareDevice() {
        // Robolectric's MediaPlayer plays only data sources that it knows.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }
        // Its clock starts near zero, under AdUtility's 5-second reload guard.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(10))
        GameDataCore.Shared.db = null
        GameDataCore.Shared.gamestatusDao = null
        AdUtility.Shared.isReady.value = false
        AdUtility.Shared.alreadyCalled.value = false
        // The view-model factory keeps the first test's Application for the whole process.
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance").apply { isAccessible = true }.set(null, null)
        // The settings store is kept per process; each test starts with a new one.
        val delegate = Class.forName("com.taldario.puzzle_ball_challenge.database.DataStoreDbKt").getDeclaredField("dataStore\$delegate").apply { isAccessible = true }.get(null)
        delegate.javaClass.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(delegate, null)
    }

    /** Prepares the device before the activity rule starts the app. */
    fun rule() = object : ExternalResource() {
        override fun before() = prepareDevice()
    }

    /** Waits, letting background work finish, until the text shows. */
    fun ComposeTestRule.waitForText(text: String, substring: Boolean = false) {
        waitUntil(10_000) { onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }
    }
}
