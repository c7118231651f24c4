/*
 * Plays the game through MainActivity with touches sent to computed board coordinates. cell turns
 * a row and column into a pixel position from the root's width and density; drag and tap send
 * input there, and boardPixel draws the content view to read the colour at the same point, which
 * is how the tests find the ball, the goal and moved tiles. Progress is checked in GameDb's stored
 * map, keyed by type, pack and level.
 */
package com.taldario.puzzle_ball_challenge

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.ViewGroup
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.unit.dp
import com.taldario.puzzle_ball_challenge.AppHost.waitForText
import com.taldario.puzzle_ball_challenge.database.GameStatusEntity
import com.taldario.puzzle_ball_challenge.database.getAvailableHints
import com.taldario.puzzle_ball_challenge.database.incrementHints
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import kotlin.math.floor

/** Packs, levels and the game board, played through MainActivity with real touches. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class GameTest {
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(AppHost.rule()).around(compose)

    private fun root(): SemanticsNodeInteraction = compose.onAllNodes(isRoot())[0]

    /** The centre of a board cell, worked out as GameCore lays the board out under the top bar. */
    private fun cell(row: Int, column: Int): Offset {
        val width = root().fetchSemanticsNode().size.width.toFloat()
        val border = 10 * compose.density.density
        // For example, a root 1080 px wide at density 2.625 gives border 26.25, size floor(999.75
        // / 4) = 249, edge 540 − 498 = 42 and top 147, so cell(1, 0) is at (166.5, 562.5); the
        // board is four cells square and centred, and edge is both its side margin and its gap
        // below the 56 dp top bar.
        val size = floor((width * 95 / 100 - border) / 4)
        val edge = width / 2 - size * 2
        val top = with(compose.density) { 56.dp.toPx() }
        return Offset(edge + size * (column + 0.5f), top + edge + size * (row + 0.5f))
    }

    private fun drag(from: Pair<Int, Int>, to: Pair<Int, Int>) {
        val start = cell(from.first, from.second)
        val end = cell(to.first, to.second)
        root().performTouchInput {
            down(start)
            // Ten equal steps carry the pointer through the cells between, rather than jumping
            // from start to end.
            for (step in 1..10) moveTo(start + (end - start) * (step / 10f))
            up()
        }
        // Waiting for idle lets the touch's effects settle before the next touch or pixel read.
        compose.waitForIdle()
    }

    private fun tap(row: Int, column: Int) {
        root().performTouchInput { down(cell(row, column)); up() }
        compose.waitForIdle()
    }

    /**
     * Clickable nodes inside the dialog in tree order; below, 0 replays the level, 1 leads to the
     * screen with Beginner and 2 goes on to the next level.
     */
    private fun popupButton(index: Int) = compose.onAllNodes(hasClickAction() and hasAnyAncestor(isDialog()))[index]

    /** The bottom bar's buttons, in order: restart, level, hint. */
    private fun bottomButton(index: Int) = compose.onAllNodes(hasClickAction() and hasAnySibling(hasText("Restart")))[index]

    private fun playNow() {
        compose.onNodeWithContentDescription("Settings").performClick()
        compose.waitForText("Play now")
        compose.onNodeWithText("Play now").performClick()
        compose.waitForText("Restart")
        waitForBallAt(1, 0)
    }

    /** A level is loaded and playing once the ball waits on its start tile. */
    private fun waitForBallAt(row: Int, column: Int) = compose.waitUntil(10_000) { boardPixel(row, column) == BALL }

    private fun stored() = runBlocking { GameDb.Shared.getAllItems(compose.activity) }

    private fun store(id: String, points: Int) {
        GameDb.Shared.setStatus(compose.activity, GameStatusEntity(id, "done", points))
        // setStatus returns before the value can be read back, so the test waits for the key
        // "points-" plus the id.
        compose.waitUntil(10_000) { stored()["points-$id"] != null }
    }

    /**
     * Two close reds, so only an exact pixel match tells the ball from the goal.
     */
    private val BALL = android.graphics.Color.parseColor("#D32F2F")
    private val GOAL = android.graphics.Color.parseColor("#C62828")

    private fun boardPixel(row: Int, column: Int): Int {
        // A new bitmap is drawn from the content view's first child on each call and read at the
        // cell's centre.
        val view = compose.activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0)
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val point = cell(row, column)
        return bitmap.getPixel(point.x.toInt(), point.y.toInt())
    }

    @Test
    fun everyLevelIsSolvedByTouchesAndNextWalksThroughLevelsPacksAndTypes() {
        // Each level's start tile, and the touches that solve it.
        val solutions: List<Triple<Pair<Int, Int>, Int, () -> Unit>> = listOf(
            Triple(1 to 0, 1) { drag(2 to 1, 1 to 1) },
            Triple(1 to 0, 2) { tap(1, 1) },
            Triple(2 to 0, 3) { tap(2, 2) },
            Triple(3 to 0, 2) { drag(3 to 3, 3 to 1) },
            Triple(0 to 0, 3) { tap(2, 0); drag(0 to 1, 2 to 1) },
            Triple(0 to 0, 2) { tap(0, 1); drag(0 to 3, 0 to 2) },
            Triple(3 to 0, 3) { tap(1, 0); drag(3 to 1, 1 to 1) },
            Triple(0 to 3, 1) { tap(1, 3) },
            Triple(3 to 3, 2) { drag(0 to 2, 3 to 2) },
        )
        // Ids read type-pack-level: three levels in the first Beginner pack and two in each other
        // pack, nine in all, in the same order as the solutions.
        val ids = listOf("0-0-0", "0-0-1", "0-0-2", "0-1-0", "0-1-1", "1-0-0", "1-0-1", "1-1-0", "1-1-1")
        playNow()
        // Each tile shows in its own cell: the first level's goal stands at row 1, column 2.
        assertEquals(GOAL, boardPixel(1, 2))
        for ((index, solution) in solutions.withIndex()) {
            // For example, index 4 is level 0-1-1: the ball starts at (0, 0), a tap at (2, 0) and
            // a drag from (0, 1) to (2, 1) solve it, and it is saved with 3 stars.
            val (start, stars, solve) = solution
            waitForBallAt(start.first, start.second)
            solve()
            compose.waitForText("Level Completed")
            compose.waitUntil(10_000) { stored()["points-game-${ids[index]}"] == "$stars" }
            // Past the last level, next leaves the game: GameRulesTest runs that from the main
            // thread, which the test rule's effects do not return to.
            if (index < solutions.lastIndex) {
                popupButton(2).performClick()
                compose.waitForIdle()
            }
        }
    }

    @Test
    fun restartReloadsTheLevelAndLevelsGoesUp() {
        playNow()
        drag(2 to 1, 3 to 1)
        // The pixel at (3, 1) after this drag, which a reload must change.
        val moved = boardPixel(3, 1)
        bottomButton(0).performClick()
        compose.waitUntil(10_000) { boardPixel(3, 1) != moved }
        // Only a reloaded level has the tile back where this drag picks it up.
        drag(2 to 1, 1 to 1)
        compose.waitForText("Level Completed")
        popupButton(0).performClick()
        waitForBallAt(1, 0)
        compose.onNodeWithText("Level Completed").assertDoesNotExist()
        drag(2 to 1, 1 to 1)
        compose.waitForText("Level Completed")
        popupButton(1).performClick()
        compose.waitForText("Beginner")

        playNow()
        // The bottom bar's level button also leaves the game for the home screen.
        bottomButton(1).performClick()
        compose.waitForText("Beginner")
    }

    @Test
    fun packsShowPointsAndStayLockedUntilThePackBeforeIsDone() {
        store("game-0-0-0", 2)
        store("game-0-0-1", 1)
        compose.onNodeWithText("Beginner").performClick()
        // 3/9 is 2 + 1 from the stored scores; pack 2 stays locked since only two of pack 1's
        // three levels have a score.
        compose.waitForText("3/9")
        compose.onNodeWithText("Level Pack 2").assertIsDisplayed()
        compose.onNodeWithText("Locked").performClick()
        compose.onNodeWithText("Level Pack 1").assertIsDisplayed()

        compose.onNodeWithContentDescription("Back").performClick()
        store("game-0-0-2", 3)
        // A lower score never replaces a better one.
        GameDb.Shared.setStatus(compose.activity, GameStatusEntity("game-0-0-0", "done", 1))
        compose.onNodeWithText("Beginner").performClick()
        // 6/9 is 2 + 1 + 3; had the lower score 1 replaced 2 for level 0-0-0, it would read 5/9.
        compose.waitForText("6/9")
        compose.onNodeWithText("Locked").assertDoesNotExist()
        // With pack 1 done, pack 2 opens and shows 0/6 for its two levels, of which only levels 1
        // and 2 are listed.
        compose.onNodeWithText("0/6").performClick()
        compose.waitForText("2")
        compose.onNodeWithText("3").assertDoesNotExist()
        assertEquals("2", stored()["points-game-0-0-0"])
    }

    @Test
    fun levelsAreNumberedAndLockedUntilTheOneBeforeHasAResult() {
        store("game-0-0-0", 2)
        compose.onNodeWithText("Beginner").performClick()
        compose.waitForText("Level Pack 1")
        compose.onNodeWithText("Level Pack 1").performClick()
        compose.waitForText("3")
        compose.onNodeWithText("1").assertIsDisplayed()
        // Level 3 is locked because level 2 has no result, so tapping it opens nothing.
        compose.onNodeWithText("3").performClick()
        compose.onNodeWithText("Restart").assertDoesNotExist()
        // Level 2 opens, since level 1 has a stored result.
        compose.onNodeWithText("2").performClick()
        compose.waitForText("Restart")
    }

    @Test
    fun aHintShowsTheHintImagesForThreeSeconds() {
        runBlocking { incrementHints(compose.activity) }
        playNow()
        compose.waitForText("Hint (1)")
        val board = boardPixel(1, 1)
        // With autoAdvance off, only advanceTimeBy moves the clock, so the three-second window can
        // be stepped through.
        compose.mainClock.autoAdvance = false
        bottomButton(2).performClick()
        compose.mainClock.advanceTimeBy(100)
        // 100 ms in, the hint image changes the pixel at (1, 1); after 3 000 ms more it is back to
        // the board's colour.
        assertNotEquals(board, boardPixel(1, 1))
        compose.mainClock.advanceTimeBy(3_000)
        assertEquals(board, boardPixel(1, 1))
        compose.mainClock.autoAdvance = true
        compose.waitForText("Earn Free Hint")
        // Using the one stored hint takes the count from 1 to 0.
        assertEquals(0, runBlocking { getAvailableHints(compose.activity).first() })
    }

    @Test
    fun earnFreeHintPlaysTheVideoAndGivesOneHint() {
        playNow()
        // The rewarded ad must be ready before the hint button, with no hints held, can play it.
        compose.waitUntil(10_000) { com.taldario.puzzle_ball_challenge.common.AdUtility.Shared.isReady.value }
        bottomButton(2).performClick()
        // The reward callback adds one hint, which shows on the button and in the store.
        compose.waitForText("Hint (1)")
        assertEquals(1, runBlocking { getAvailableHints(compose.activity).first() })
    }
}
