package com.taldario.puzzle_ball_challenge.views

import android.graphics.Bitmap
import android.graphics.Matrix
import android.view.MotionEvent
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInteropFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import coil.compose.ImagePainter
import coil.compose.LocalImageLoader
import coil.compose.rememberImagePainter
import coil.request.ImageRequest
import com.taldario.puzzle_ball_challenge.GameDb
import com.taldario.puzzle_ball_challenge.GameStatus
import com.taldario.puzzle_ball_challenge.GameStructLevel
import com.taldario.puzzle_ball_challenge.MainViewModel
import com.taldario.puzzle_ball_challenge.Piece
import com.taldario.puzzle_ball_challenge.R
import com.taldario.puzzle_ball_challenge.SoundsManager
import com.taldario.puzzle_ball_challenge.Draw
import com.taldario.puzzle_ball_challenge.isTouched
import com.taldario.puzzle_ball_challenge.snap
import com.taldario.puzzle_ball_challenge.database.getAvailableHints
import kotlinx.coroutines.launch

/**
 * Only the image takes clicks; the title above it does not.
 */
@Composable
fun BottomButton(
    title: String,
    image: ImagePainter,
    onClick: () -> Unit
) {

    Column(
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            title,
            fontSize = 14.sp,
            fontWeight = FontWeight.SemiBold
        )

        Spacer(Modifier.height(5.dp))

        Image(
            painter = image,
            contentDescription = null,
            modifier = Modifier
                .size(70.dp)
                .clickable(onClick = onClick),
            contentScale = ContentScale.Fit
        )

    }
}

@Composable
fun Game(
    navController: NavHostController,
    viewModel: MainViewModel,
    type: Int, pack: Int, level: Int,
    triggerRewardVideo: () -> Unit
) {

    val context = LocalContext.current
    val coroutineScope = rememberCoroutineScope()

    // incremented to invalidate the canvas and force a redraw
    val invalidations = remember { mutableStateOf(0) }

    // incremented to restart the level
    val restart = remember { mutableStateOf(0) }

    // keep track of the level currently shown
    val currentType = remember { mutableStateOf(type) }
    val currentPack = remember { mutableStateOf(pack) }
    val currentLevel = remember { mutableStateOf(level) }

    // the level complete popup and the stars it shows
    val showLevelComplete = remember { mutableStateOf(false) }
    val showLevelCompleteStars = remember { mutableStateOf(0) }

    // the number of hints we can still use
    val availableHints = remember { mutableStateOf(0) }

    LaunchedEffect(key1 = Unit) {
        // The Unit key starts collecting once, and it runs while Game stays composed.
        // availableHints changes only through this flow.
        getAvailableHints(context).collect(AvailableHintsCollector(availableHints))
    }

    // here is our game engine
    val core = remember {
        // remember creates the engine once per composition of Game, seeded with the counter's
        // value at that time. The callback stores the stars, opens the popup and plays the finish
        // sound.
        GameCore(invalidations.value) { stars ->
            showLevelCompleteStars.value = stars
            showLevelComplete.value = true
            SoundsManager.Shared.play("finish")
        }
    }

    // the ball moves along the path one step every 300ms,
    // so this variable keeps count of which
    // element we are animating right now
    val ballPathCurrent = remember { mutableStateOf(0) }
    val ballPath = remember { mutableStateListOf<Piece>() }

    // questa serve ad attivare la logica dell'hint
    val showHelp = remember { mutableStateOf(false) }

    // state of the top and left targets, reset whenever a level is loaded
    val topTargetStatus = remember { mutableStateOf(false) }
    val leftTargetStatus = remember { mutableStateOf(false) }

    // load the data of the current level, again on every restart
    LaunchedEffect(currentType.value, currentPack.value, currentLevel.value, restart.value) {

        // getting the true level data from viewmodel
        val data = viewModel.getData(context)

        // get a copy of the current level
        val temp = data.getCopyOf(currentType.value, currentPack.value, currentLevel.value)

        if(null != temp) {

            // reset the game state
            topTargetStatus.value = false
            leftTargetStatus.value = false
            core.collectedStar.value = 0
            core.ballEating.value = 0
            ballPathCurrent.value = 0
            // The path is filled with addAll when a level ends, so without clearing, a restart
            // would append a second path.
            ballPath.clear()
            // Input is handled only in PLAYING, so this reopens gestures for the reloaded level.
            core.status.value = GameStatus.PLAYING

            // update the level data
            core.gameLevelData.value = GameStructLevel.Shared.copy(temp)

        }

    }

    // when the ball reaches a tile with a star, the star gets eaten
    LaunchedEffect(key1 = ballPathCurrent.value){

        // The index is one ahead of the tile just reached, because the path animation starts at 1.
        // getOrNull gives nothing for 0 or an index past the end, so an empty path never eats a
        // star.
        ballPath.getOrNull(ballPathCurrent.value - 1)?.let { tileForPathIndex ->
            // true if the tile has a star
            if(tileForPathIndex.star.value) {

                // pause functionalities that actually use this variable
                core.ballEating.value = System.currentTimeMillis() + 200

                // start the eating animation
                coroutineScope.launch() {
                    resetStar(tileForPathIndex)
                }
            }
        }

    }

    // Both tweens keep the same listener, and neither acts until ballPathCurrent is above 0. DONE
    // is set only from PENDING, so a tween that finishes while PLAYING or after DONE does nothing.
    // The last index is size - 1: with 5 path tiles the ball stops at index 4, because 4 + 1 < 5
    // is false.
    val valueTop = animateFloatAsState(
        targetValue = core.getTopFor(ballPathCurrent.value, ballPath),
        animationSpec = tween(
            durationMillis = 300,
            easing = LinearEasing
        ),
        finishedListener = {

            // check if we started the balls path animation
            if(ballPathCurrent.value > 0) {

                // if we are not at the end of the animation
                if(ballPathCurrent.value + 1 < ballPath.size) {

                    // elevate index
                    ballPathCurrent.value += 1

                } else if(core.status.value == GameStatus.PENDING) {

                    // end game and show popup!
                    core.setStatus(GameStatus.DONE)

                }

            }

        }
    )

    val valueLeft = animateFloatAsState(
        targetValue = core.getLeftFor(ballPathCurrent.value, ballPath),
        animationSpec = tween(
            durationMillis = 300,
            easing = LinearEasing
        ),
        finishedListener = {

            // check if we started the balls path animation
            if(ballPathCurrent.value > 0) {

                // if we are not at the end of the animation
                if(ballPathCurrent.value + 1 < ballPath.size) {

                    // elevate index
                    ballPathCurrent.value += 1

                } else if(core.status.value == GameStatus.PENDING) {

                    // end game and show popup!
                    core.setStatus(GameStatus.DONE)

                }

            }

        }
    )

    // the gesture events
    var startX = 0f;
    var startY = 0f;

    // this will contain the last movement direction performed
    var movementDirection = "";

    val imageLoader = LocalImageLoader.current
    val callback = ImagePainter.ExecuteCallback.Default

    // tap callback of the hint button; with no hints left it triggers the rewarded video
    val onHintClick = {

        // ignore taps while the hint is already shown
        if (!showHelp.value) {

            if(availableHints.value > 0){

                // use an hint
                coroutineScope.launch {
                    consumeHintEffect(context)
                }

                // show the hint, then hide it later
                showHelp.value = true
                coroutineScope.launch { hideHelpAfterDelay(showHelp) }

            } else {
                triggerRewardVideo()
            }

        }

    }

    Column(
        modifier = Modifier.fillMaxWidth(),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Canvas(
            modifier = Modifier
                .aspectRatio(1f)
                .fillMaxWidth()
                .pointerInteropFilter { event ->

                    // continue only if the game is running, and not on the completed state
                    if(core.status.value == GameStatus.PLAYING) {

                        when (event.action) {

                            MotionEvent.ACTION_DOWN -> {

                                // reset movement detection
                                startX = event.x
                                startY = event.y
                                movementDirection = ""

                                // touching start: identify the touched tile
                                // and start drag position
                                for (tile in core.gameLevelData.value.game.tiles) {

                                    // if that tile can be moved, and has been touched
                                    if (tile.isTouched(event, core) && tile.isFixed != "1") {

                                        // dx and dy are measured from the touch start, so the
                                        // offsets restart from zero on each grab.
                                        tile.offsetY = 0f
                                        tile.offsetX = 0f
                                        core.touched = tile

                                        // we are done
                                        break

                                    }

                                }

                            }

                            MotionEvent.ACTION_MOVE -> {

                                // this one can be null
                                val controlledTile = core.touched

                                // if we hold control of a tile
                                if (controlledTile != null) {

                                    val dx = event.x - startX
                                    val dy = event.y - startY

                                    // Check if the movement exceeds a certain percentage of cellSize
                                    val threshold = core.cellSize * 5 / 100

                                    val absDx = Math.abs(dx)
                                    val absDy = Math.abs(dy)
                                    val absMax = Math.max(absDx, absDy)

                                    // If direction hasn't been determined yet and the movement is significant
                                    // and the content of "movement" is still empty, determine the direction based on the axis with the largest movement
                                    if (movementDirection.isEmpty() && absMax > threshold) {
                                        // A tie, where absDx equals absDy, goes to "y". Once set,
                                        // the axis is kept until the next ACTION_DOWN, so a drag
                                        // stays on one axis.
                                        movementDirection = if (absDx > absDy) "x" else "y"
                                    }

                                    val margin2DForTile = core.getMarginFor(controlledTile)

                                    // Update the position of the tile based on the determined direction and valid ranges
                                    when (movementDirection) {
                                        "x" -> {
                                            // coerceIn throws when the lower bound is above the
                                            // upper one, so getMarginFor must return left <= right
                                            // and top <= bottom.
                                            controlledTile.offsetX = dx.coerceIn(
                                                margin2DForTile.left,
                                                margin2DForTile.right
                                            )
                                            // Tile offsets are plain fields, not state, so the
                                            // canvas redraws only through this counter.
                                            invalidations.value += 1
                                        }
                                        "y" -> {
                                            controlledTile.offsetY = dy.coerceIn(
                                                margin2DForTile.top,
                                                margin2DForTile.bottom
                                            )
                                            invalidations.value += 1
                                        }
                                    }

                                }

                            }

                            MotionEvent.ACTION_UP -> {

                                // this one can be null
                                val controlledTile = core.touched

                                if(null != controlledTile) {

                                    // legend:
                                    //  - rotation
                                    //  - translation

                                    // We give preference to rotation, because it also uses the tap machanic
                                    // but only when the movement is not in a direction
                                    if (
                                        movementDirection.isEmpty()
                                        &&
                                        // the element can perform rotations
                                        controlledTile.isRotatable == "1"
                                    ) {

                                        // case (rotation)

                                        // update the degress
                                        controlledTile.degress += 90

                                        // sound the rotation
                                        SoundsManager.Shared.play("rotate")

                                    } else {

                                        // case (translation)

                                        // snap the slider position (X or Y) to the next fixed integer position
                                        controlledTile.snap(core)

                                        // sound the movement
                                        SoundsManager.Shared.play("tapped")

                                    }

                                    invalidations.value += 1

                                }

                                // control is dropped
                                core.touched = null

                                // check if the level has been completed
                                if(core.checkEndGame()){

                                    // count the collected stars
                                    val endGameCollectedStars = core.endGameCollectedStars()
                                    core.collectedStar.value = endGameCollectedStars

                                    // save the results to database, collectedStar
                                    viewModel.setStatus(
                                        GameDb.Shared.getIdFor(
                                            currentType.value, currentPack.value, currentLevel.value
                                        ), endGameCollectedStars
                                    )

                                    // the ball will follow the connection path
                                    ballPath.addAll(
                                        core.getConnectionPath()
                                    )
                                    // Setting 1 changes the animation targets and starts the chain
                                    // of 300 ms steps. Index 0 is never animated by the listeners.
                                    ballPathCurrent.value = 1 // start the ball path animation

                                } // gestione del chek end game

                            }

                        }

                    }
                    // Every event is consumed, even outside PLAYING, so MOVE and UP keep arriving
                    // for a drag.
                    true
                }

        ) {

            // reading this value redraws the canvas
            // every time it changes
            invalidations.value

            // calcolo le dimensioni iniziali
            // di ogni tiles
            core.computeSizes(size, density)

            // draw the background
            core.drawRect(this)

            // draw the tiles
            // every time we write an offset to a tile
            // this will refresh
            for(tile in core.gameLevelData.value.game.tiles){
                tile.Draw(context, this, core)
            }

            // draw the ball along the connection path
            core.drawBall(
                context, this, ballPathCurrent.value,
                valueTop.value, valueLeft.value
            )

            // hint image
            if(showHelp.value) {

                for(hint in core.gameLevelData.value.game.hint){

                    // The asset is decoded again on every frame while the hint is shown.
                    var temp = core.getBitmapFromAsset(context, "${hint.image}.png")

                    // rotate the hint image if needed
                    if(hint.degress > 0f) {

                        // Only positive angles rotate. The image turns by the negated angle, and
                        // the filtered createBitmap can change its size before it is drawn into a
                        // cellSize square.
                        val matrix = Matrix().apply { postRotate(-hint.degress) }

                        temp = Bitmap.createBitmap(
                            temp, 0, 0,
                            temp.width, temp.height, matrix, true)
                    }

                    // ora disegnamo il bitmap
                    core.drawImage(
                        this,
                        temp,
                        ( ( core.canvasHeight / 2f ) - ( core.boardHeight / 2f ) ) + core.cellSize * hint.position.y,
                        ( ( core.canvasWidth / 2f ) - ( core.boardWidth / 2f ) ) + core.cellSize * hint.position.x,
                        core.cellSize,
                        core.cellSize,
                        core.alphaPaint.value
                    )
                    
                }

            }

        } // canvas

        Row(
            modifier = Modifier
                .fillMaxWidth(0.8f)
                .padding(top = 20.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top
        ) {

            // restart -> level -> hint
            BottomButton(
                "Restart",
                rememberImagePainter(
                    ImageRequest.Builder(LocalContext.current)
                        .data(data = R.drawable.restart_button)
                        .build(),
                    imageLoader, callback
                )
            ) {
                // Raising the counter re-runs the load effect on the same level.
                restart.value+=1
            }

            // Level
            BottomButton(
                "Level",
                rememberImagePainter(
                    ImageRequest.Builder(LocalContext.current)
                        .data(data = R.drawable.level_button)
                        .build(),
                    imageLoader, callback
                )
            ) {
                navController.navigateUp()
            }

            // One painter serves both labels, so switching between them keeps the loaded image.
            val hintPainter = rememberImagePainter(
                ImageRequest.Builder(LocalContext.current)
                    .data(data = R.drawable.hint_button)
                    .build(),
                imageLoader, callback
            )

            // hint+
            if(
                availableHints.value == 0
            ) {
                BottomButton("Earn Free Hint", hintPainter, onHintClick)
            } else {
                BottomButton("Hint (${availableHints.value})", hintPainter, onHintClick)
            }


        } // bottom bar

        // level complete popup
        if(showLevelComplete.value) {
            LevelCompletePopup(showLevelComplete, showLevelCompleteStars.value) { rif ->

                // next, restart, levels
                when(rif){
                    "levels" -> navController.navigateUp()
                    "next" -> coroutineScope.launch { advanceLevel(viewModel, context, navController, currentType, currentPack, currentLevel) }
                    "restart" -> restart.value++
                }
                // The popup closes after any choice, including an unrecognised one.
                showLevelComplete.value = false

            }
        }

    }

}
