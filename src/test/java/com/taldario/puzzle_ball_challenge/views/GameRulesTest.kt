/*
 * Checks the game's rules under Robolectric against small hand-built boards. The piece helper
 * makes tiles with openings given as direction pairs, and core puts those tiles on a level and
 * sizes it for a fixed canvas. Each test then queries GameCore or the Piece extensions, or drives
 * the hint store or advanceLevel with a real navigation controller, and asserts the outcomes the
 * game relies on.
 */
package com.taldario.puzzle_ball_challenge.views

import android.app.Application
import android.content.Context
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.geometry.Size
import androidx.navigation.NavHostController
import androidx.navigation.compose.ComposeNavigator
import androidx.navigation.compose.composable
import androidx.navigation.createGraph
import androidx.test.core.app.ApplicationProvider
import com.taldario.puzzle_ball_challenge.AppHost
import com.taldario.puzzle_ball_challenge.GameStatus
import com.taldario.puzzle_ball_challenge.GameStructLevel
import com.taldario.puzzle_ball_challenge.GameStructSingleLevel
import com.taldario.puzzle_ball_challenge.MainViewModel
import com.taldario.puzzle_ball_challenge.Piece
import com.taldario.puzzle_ball_challenge.database.consumeHint
import com.taldario.puzzle_ball_challenge.database.getAvailableHints
import com.taldario.puzzle_ball_challenge.database.incrementHints
import com.taldario.puzzle_ball_challenge.isConnectedWith
import com.taldario.puzzle_ball_challenge.snap
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The rules the game's jobs rest on: paths, connections, slides and hints. */
@RunWith(RobolectricTestRunner::class)
class GameRulesTest {
    /**
     * Each pair is a column step then a row step, with rows counted downward, so up = 0 to 1
     * points at the row above: the connection test finds the tile at row 0 above a tile at row 1.
     */
    private val right = 1 to 0
    private val left = -1 to 0
    private val up = 0 to 1
    private val down = 0 to -1

    /**
     * Openings are kept in the order given, so connections[i] is the i-th direction passed. The
     * start and goal flags become the string "1" when set.
     */
    private fun piece(name: String, row: Int, column: Int, vararg openings: Pair<Int, Int>, degress: Float = 0f,
                      star: Boolean = false, start: Boolean = false, goal: Boolean = false) =
        Piece(name = name, row = row, column = column, degress = degress, star = mutableStateOf(star),
            connections = openings.map { TilesConnections(position = TilePosition(it.first, it.second)) },
            isStartTile = if (start) "1" else "", isGoalTile = if (goal) "1" else "")

    // A 400 x 400 canvas at density 1 gives cells of 92 and a board offset of 16 on each side.
    private fun core(vararg tiles: Piece) = GameCore(0) {}.apply {
        // The 4 cells per side match the sizes in the comment above: 4 * 92 + 2 * 16 = 400.
        gameLevelData.value = GameStructLevel(GameStructSingleLevel(4, tiles.toList()))
        computeSizes(Size(400f, 400f), 1f)
    }

    @Test
    fun aJoinedPathEndsTheGameAndCountsItsStars() {
        // Start, straight and goal join along row 0. The starred tile "other" lies off that path,
        // so only the two stars on the path count.
        val start = piece("start", 0, 0, right, star = true, start = true)
        val straight = piece("straight", 0, 1, left, right, star = true)
        val goal = piece("goal", 0, 2, left, goal = true)
        val game = core(start, straight, goal, piece("other", 2, 2, left, right, star = true))
        assertTrue(game.checkEndGame())
        // A completed path reports true yet leaves the status at PENDING rather than PLAYING.
        assertEquals(GameStatus.PENDING, game.status.value)
        assertEquals(listOf(start, straight, goal), game.getConnectionPath())
        assertEquals(2, game.endGameCollectedStars())
    }

    @Test
    fun aBrokenLinkOrALoopNeverEndsTheGame() {
        // Turned 90 degrees, the straight tile's openings face up and down, so the row-0 chain
        // breaks.
        val broken = core(piece("start", 0, 0, right, start = true), piece("straight", 0, 1, left, right, degress = 90f, star = true),
            piece("goal", 0, 2, left, goal = true))
        assertFalse(broken.checkEndGame())
        assertEquals(GameStatus.PLAYING, broken.status.value)
        assertEquals(emptyList<Piece>(), broken.getConnectionPath())
        assertEquals(0, broken.endGameCollectedStars())

        // Start, a, b and c form a closed square in the top-left corner that leads back to start.
        // The goal sits alone at row 3, column 3, so following the path must stop and return an
        // empty list.
        val loop = core(piece("start", 0, 0, right, down, start = true), piece("a", 0, 1, left, down, star = true),
            piece("b", 1, 1, up, left), piece("c", 1, 0, right, up), piece("goal", 3, 3, left, goal = true))
        assertFalse(loop.checkEndGame())
        assertEquals(emptyList<Piece>(), loop.getConnectionPath())
        assertEquals(0, loop.endGameCollectedStars())
    }

    @Test
    fun connectionsTurnWithTheirTile() {
        val straight = piece("straight", 1, 1, left, right)
        val onTheRight = piece("right", 1, 2, left)
        val above = piece("above", 0, 1, down)
        val game = core(straight, onTheRight, above, piece("below", 2, 1, left))
        // Index 1 is the opening built from right, the second direction passed above.
        val rightOpening = straight.connections[1]
        assertSame(onTheRight, straight.isConnectedWith(rightOpening, game))
        straight.degress = 90f
        assertSame(above, straight.isConnectedWith(rightOpening, game))
        // Turned to 270 the opening points down, at a tile that does not point back.
        straight.degress = 270f
        assertNull(straight.isConnectedWith(rightOpening, game))
    }

    @Test
    fun slidesStopAtNeighboursAndBoardEdgesAndSnapToTheNearestCell() {
        val tile = piece("tile", 1, 1, left, right)
        // With no neighbours, the tile at row 1, column 1 of a 4-cell board can move one cell up
        // or left (-92) and two cells down or right (184).
        val free = core(tile).getMarginFor(tile)
        assertEquals(listOf(-92f, -92f, 184f, 184f), listOf(free.top, free.left, free.bottom, free.right))

        // Tiles directly above and to the left leave no room there. Tiles one cell away below and
        // to the right leave 92 in each of those directions.
        val game = core(tile, piece("below", 3, 1), piece("left", 1, 0), piece("above", 0, 1), piece("right", 1, 3))
        val near = game.getMarginFor(tile)
        // Adding 0f turns -0f into 0f, since boxed Float equality treats them as different.
        assertEquals(listOf(0f, 0f, 92f, 92f), listOf(near.top + 0f, near.left + 0f, near.bottom, near.right))

        // An offset of 36.8, 0.4 of a cell, snaps back to row 1. An offset of 55.2 moves the tile
        // down to row 2 and clears the offset.
        tile.offsetY = 92f * 0.4f
        tile.snap(game)
        assertEquals(1, tile.row)
        tile.offsetY = 92f * 0.6f
        tile.snap(game)
        assertEquals(2, tile.row)
        assertEquals(0f, tile.offsetY)
    }

    @Test
    fun aHintIsNeverConsumedBelowZero() = runBlocking {
        AppHost.prepareDevice()
        val context = ApplicationProvider.getApplicationContext<Context>()
        incrementHints(context)
        consumeHint(context)
        consumeHint(context)
        assertEquals(0, getAvailableHints(context).first())
    }

    @Test
    fun nextGoesToTheNextLevelElsePackElseTypeElseUp() = runBlocking {
        val app = ApplicationProvider.getApplicationContext<Application>()
        // The Compose navigator must be registered before a graph of composable destinations can
        // be set. Navigating to "game" first gives the last step a screen to leave.
        val navController = NavHostController(app).apply {
            navigatorProvider.addNavigator(ComposeNavigator())
            graph = createGraph(startDestination = "home") {
                composable("home") {}
                composable("game") {}
            }
            navigate("game")
        }
        val type = mutableStateOf(0)
        val pack = mutableStateOf(0)
        val level = mutableStateOf(1)
        val place = { listOf(type.value, pack.value, level.value) }
        val viewModel = MainViewModel(app)
        // From level 1 the next step is level 2. Level 2 is the last in pack 0, so the step after
        // it opens pack 1 at level 0. Pack 1, level 1 is the last of type 0, so the third step
        // opens type 1. In type 1 that same place is the end, so the place stays unchanged and the
        // controller returns to "home".
        advanceLevel(viewModel, app, navController, type, pack, level)
        assertEquals(listOf(0, 0, 2), place())
        advanceLevel(viewModel, app, navController, type, pack, level)
        assertEquals(listOf(0, 1, 0), place())
        level.value = 1
        advanceLevel(viewModel, app, navController, type, pack, level)
        assertEquals(listOf(1, 0, 0), place())
        pack.value = 1
        level.value = 1
        advanceLevel(viewModel, app, navController, type, pack, level)
        assertEquals(listOf(1, 1, 1), place())
        assertEquals("home", navController.currentDestination?.route)
    }
}
