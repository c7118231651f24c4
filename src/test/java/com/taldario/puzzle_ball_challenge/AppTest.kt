/*
 * Runs the app from MainActivity under Robolectric, with AppHost clearing process-wide state
 * before each activity starts. Each test drives the screen by content descriptions and texts, then
 * checks effects outside the UI: SoundsManager's player and sound pool, the music flag in the
 * settings store, intents recorded by Robolectric's shadow application, and pixel colours of the
 * settings popup drawn to a bitmap.
 */
package com.taldario.puzzle_ball_challenge

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.activity.compose.setContent
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.navigation.compose.rememberNavController
import com.google.android.gms.ads.AdView
import com.taldario.puzzle_ball_challenge.AppHost.waitForText
import com.taldario.puzzle_ball_challenge.database.getMusic
import com.taldario.puzzle_ball_challenge.database.setMusic
import com.taldario.puzzle_ball_challenge.views.Premium
import com.taldario.puzzle_ball_challenge.views.SettingsPopup
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

/** The app from its start, MainActivity, as a user runs it. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppTest {
    private val compose = createAndroidComposeRule<MainActivity>()

    // The colours of the placeholder icons res/drawable/music.png and volume_off.png.
    private val MUSIC = "#43A047"
    private val VOLUME_OFF = "#E53935"

    /**
     * AppHost is the outer rule, so the device is prepared before the activity starts; in the
     * other order MainActivity would start with the previous test's process state.
     */
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(AppHost.rule()).around(compose)

    private fun openSettings() {
        compose.onNodeWithContentDescription("Settings").performClick()
        // The popup counts as open once its Privacy Policy entry is in the tree, and callers tap
        // its entries right after.
        compose.waitForText("Privacy Policy")
    }

    /** Whether the open settings popup shows a pixel of the colour: the two music icons differ in colour. */
    private fun settingsShow(color: String): Boolean {
        // The popup sits in its own dialog window, so it is drawn from that window's decor view,
        // not the activity's.
        val view = ShadowDialog.getLatestDialog().window!!.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        val pixels = IntArray(bitmap.width * bitmap.height)
        // Drawing starts the icons' loads; their results come back through the test's clock.
        repeat(40) {
            view.draw(Canvas(bitmap))
            bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
            // parseColor of a six-digit code gives full alpha, so only an opaque pixel of exactly
            // that colour counts.
            if (android.graphics.Color.parseColor(color) in pixels) return true
            Thread.sleep(50)
            // Each of the 40 rounds moves the compose clock 100 ms and idles the main looper, so a
            // loaded icon reaches the next draw; after the last round the colour counts as absent.
            compose.mainClock.advanceTimeBy(100)
            compose.waitForIdle()
            ShadowLooper.idleMainLooper()
        }
        return false
    }

    /**
     * Each call removes the oldest intent the app started, so intents must be read in the order
     * their taps started them.
     */
    private fun startedIntent(): Intent = shadowOf(compose.activity.application).nextStartedActivity

    @Test
    fun startShowsHomeWithSettingsBannerAndMusic() {
        compose.onNodeWithContentDescription("Settings").assertIsDisplayed()
        compose.onNodeWithContentDescription("Back").assertDoesNotExist()
        compose.onNodeWithText("Beginner").assertIsDisplayed()
        compose.onNodeWithText("Advanced").assertIsDisplayed()
        // The music player is made after start, so the test waits up to 10 seconds for it.
        compose.waitUntil(10_000) { SoundsManager.Shared.mediaPlayer != null }
        assertTrue(SoundsManager.Shared.musicEnabled.value)
        // Walks the view tree level by level from the decor view, stopping at a level with no
        // children, and takes the first AdView found.
        val banner = generateSequence(listOf(compose.activity.window.decorView)) { views ->
            views.flatMap { v -> (v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).map(g::getChildAt) } ?: emptyList() }
                .takeIf { it.isNotEmpty() }
        }.flatten().filterIsInstance<AdView>().firstOrNull()
        assertNotNull(banner)
        // isShown and a positive height mean the banner is attached, visible and laid out.
        assertTrue(banner!!.isShown && banner.height > 0)
    }

    @Test
    fun homeButtonsOpenTheirPacksAndBackGoesUp() {
        compose.onNodeWithText("Beginner").performClick()
        // 0/9 is the first Beginner pack with no scores: three levels at three points each.
        compose.waitForText("0/9")
        compose.onNodeWithContentDescription("Back").performClick()
        compose.waitForText("Advanced")
        compose.onNodeWithContentDescription("Back").assertDoesNotExist()
        compose.onNodeWithText("Advanced").performClick()
        // 0/6 is the first Advanced pack's two levels, and the Beginner total must be gone.
        compose.waitForText("0/6")
        compose.onNodeWithText("0/9").assertDoesNotExist()
    }

    @Test
    fun settingsIconOpensAndClosesThePopup() {
        openSettings()
        // A second tap on the same icon closes the popup.
        compose.onNodeWithContentDescription("Settings").performClick()
        compose.onNodeWithText("Privacy Policy").assertDoesNotExist()
    }

    @Test
    fun musicTurnsOffAndOnAndSoundsFollow() {
        compose.waitUntil(10_000) { SoundsManager.Shared.mediaPlayer != null }
        openSettings()
        compose.onNodeWithText("Music").performClick()
        compose.waitUntil(10_000) { SoundsManager.Shared.mediaPlayer == null }
        assertFalse(runBlocking { getMusic(compose.activity).first() })
        // clearPlayed forgets earlier sounds, so the check below sees only this play; with music
        // off, sound effects are expected to stay silent too.
        shadowOf(SoundsManager.Shared.soundPool).clearPlayed()
        SoundsManager.Shared.play("tapped")
        assertFalse(shadowOf(SoundsManager.Shared.soundPool).wasResourcePlayed(R.raw.tapped))
        openSettings()
        assertTrue(settingsShow(VOLUME_OFF))
        assertFalse(settingsShow(MUSIC))

        compose.onNodeWithText("Music").performClick()
        compose.waitUntil(10_000) { SoundsManager.Shared.mediaPlayer != null }
        assertTrue(runBlocking { getMusic(compose.activity).first() })
        SoundsManager.Shared.play("tapped")
        assertTrue(shadowOf(SoundsManager.Shared.soundPool).wasResourcePlayed(R.raw.tapped))
        openSettings()
        assertTrue(settingsShow(MUSIC))
        assertFalse(settingsShow(VOLUME_OFF))
    }

    @Test
    fun musicOffStaysOffWhenThePopupRecomposes() {
        // The stored flag is set to off before the popup is composed on its own, apart from the
        // rest of the app.
        runBlocking { setMusic(compose.activity, false) }
        val parent = mutableStateOf(0)
        compose.runOnUiThread {
            compose.activity.setContent {
                // Reading parent here ties the content to it, so the increment below recomposes
                // the popup while its remembered state stays.
                parent.value
                SettingsPopup(rememberNavController(), remember { mutableStateOf(true) }, {}, {})
            }
        }
        compose.waitForText("Music")
        assertTrue(settingsShow(VOLUME_OFF))
        parent.value++
        compose.waitForIdle()
        assertFalse(settingsShow(MUSIC))
        compose.onNodeWithText("Music").performClick()
        // One tap from the stored off state must turn music on, so the popup started from the
        // stored value.
        compose.waitUntil(10_000) { runBlocking { getMusic(compose.activity).first() } }
    }

    @Test
    fun playNowOpensTheFirstLevel() {
        openSettings()
        // Restart and Earn Free Hint mark the game screen with no hints held.
        compose.onNodeWithText("Play now").performClick()
        compose.waitForText("Restart")
        compose.onNodeWithText("Earn Free Hint").assertIsDisplayed()
    }

    @Test
    fun shareContactVoteAndPrivacyStartTheirIntents() {
        openSettings()
        compose.onNodeWithText("Share").performClick()
        val chooser = startedIntent()
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, shared.action)
        // The shared text ends with the store query naming the app's package.
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("id=com.taldario.puzzle_ball_challenge"))

        openSettings()
        compose.onNodeWithText("Contact us").performClick()
        assertEquals("mailto", startedIntent().data!!.scheme)

        openSettings()
        compose.onNodeWithText("Vote us").performClick()
        val vote = startedIntent()
        assertEquals(Intent.ACTION_VIEW, vote.action)
        assertEquals("https://play.google.com/store/apps/details?id=com.taldario.puzzle_ball_challenge", vote.dataString)

        openSettings()
        compose.onNodeWithText("Privacy Policy").performClick()
        assertTrue(startedIntent().dataString!!.endsWith("App_Privacy_Policy.html"))
    }

    @Test
    fun premiumRouteShowsItsScreen() {
        // Premium is composed in place of the activity's content with a new nav controller, not
        // reached through navigation.
        compose.runOnUiThread { compose.activity.setContent { Premium(rememberNavController()) } }
        compose.onNodeWithText("aaa").assertIsDisplayed()
    }
}
