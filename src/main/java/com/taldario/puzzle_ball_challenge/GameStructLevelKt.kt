/*
 * Extension functions that place, draw, hit-test, link and snap board pieces in canvas pixels.
 * getTop and getLeft center the board in the canvas, then add the piece's cell position and drag
 * offset. Draw, isTouched and snap all build on those two values.
 */
@file:JvmName("GameStructLevelKt")

package com.taldario.puzzle_ball_challenge

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix
import android.view.MotionEvent
import androidx.compose.ui.graphics.drawscope.DrawScope
import com.taldario.puzzle_ball_challenge.views.GameCore
import com.taldario.puzzle_ball_challenge.views.TilesConnections
import kotlin.math.roundToInt

fun Piece.getTop(gameCore: GameCore): Float {
    // Example: canvas height 1000, board 600, cell 100, row 2 gives 500 - 300 + 200 = 400, before
    // the drag offset.
    val currentCanvasY =  gameCore.canvasHeight / 2 - gameCore.boardHeight / 2 + kotlin.math.floor(gameCore.cellSize * row).toInt()
    return offsetY + currentCanvasY
}

fun Piece.getLeft(gameCore: GameCore): Float {
    val currentCanvasX =  gameCore.canvasWidth / 2 - gameCore.boardWidth / 2 + kotlin.math.floor(gameCore.cellSize * column).toInt()
    return offsetX + currentCanvasX
}

fun Piece.Draw(context: Context, drawScope: DrawScope, gameCore: GameCore) {
    var image = gameCore.getBitmapFromAsset(
        context,
        "$spriteName.png"
    )
    val tileTop = getTop(gameCore)
    val tileLeft = getLeft(gameCore)

    if (degress > 0) {
        val matrix = Matrix()
        matrix.postRotate(-degress)
        image = Bitmap.createBitmap(image, 0, 0, image.width, image.height, matrix, true)
    }

    gameCore.drawImage(
        drawScope = drawScope,
        bitmap = image,
        top = tileTop,
        left = tileLeft,
        width = gameCore.cellSize,
        height = gameCore.cellSize)

    //Star scale 30%
    if (star.value) {
        val starImage = gameCore.getBitmapFromAsset(
            context,
            "star.png"
        )
        val starWidthHeight = (gameCore.cellSize * 30 / 100)
        gameCore.drawImage(
            drawScope = drawScope,
            bitmap = starImage,
            top = tileTop + (gameCore.cellSize / 2) - (starWidthHeight/2)  ,
            left = tileLeft + (gameCore.cellSize / 2) - (starWidthHeight/2),
            width = starWidthHeight,
            height = starWidthHeight
        )
    }
    // Rotation hint
    if (isRotatable == "1") {
        val rotateImage = gameCore.getBitmapFromAsset(
            context,
            "rotate-01.png"
       )
       val widthHeight = (gameCore.cellSize * 120 / 100)
        gameCore.drawImage(
            drawScope = drawScope,
            bitmap = rotateImage,
            top = tileTop + (gameCore.cellSize / 2) - (widthHeight/2)  ,
            left = tileLeft + (gameCore.cellSize / 2) - (widthHeight/2),
            width = widthHeight,
            height = widthHeight
        )
    }
}

fun Piece.isTouched(event: MotionEvent, gameCore: GameCore): Boolean {
    val componentX = getLeft(gameCore)
    val componentY = getTop(gameCore)
    // Edges count as hits, so a point on a shared border is inside both neighbouring tiles.
    if (event.x < componentX || event.x > componentX + gameCore.cellSize) {
        return false
    }
    if (event.y < componentY || event.y > componentY + gameCore.cellSize) {
        return false
    }
    return true
}

fun Piece.isConnectedWith(connection: TilesConnections, game: GameCore): Piece? {
    val row = this.row
    val col = this.column
    var bestPiece: Piece? = null

    // Applies a 2D rotation, then scales, rounds and integer-divides to get whole steps. For
    // example, (1,0) at 90 degrees becomes (0,1).
    val angleRad = degress * (kotlin.math.PI / 180)
    val rotatedX =
        ((connection.position.x * kotlin.math.cos(angleRad) - connection.position.y * kotlin.math.sin(
            angleRad
        )) * 10000).roundToInt() / 10000
    val rotatedY =
        ((connection.position.y * kotlin.math.cos(angleRad) + connection.position.x * kotlin.math.sin(
            angleRad
        )) * 10000).roundToInt() / 10000

    val other = mutableMapOf<String, Piece>()
    game.gameLevelData.value.game.tiles.forEach { gameToCompare ->
        if (gameToCompare.name != name) {
            // A later tile at the same cell overwrites an earlier one in this map.
            other["${gameToCompare.row}-${gameToCompare.column}"] = gameToCompare
        }
    }

    // Positive y lowers the row. From row 3, column 2, a rotated (0,1) looks at row 2, column 2.
    val cr = row - rotatedY
    val cc = col + rotatedX
    if (other.containsKey("$cr-$cc")) {
        other["$cr-$cc"]?.let {
            val angleRad1 = it.degress * (kotlin.math.PI / 180)
            for (pieceConnection in it.connections) {
                val rotatedX1 =
                    ((pieceConnection.position.x * kotlin.math.cos(angleRad1) - pieceConnection.position.y * kotlin.math.sin(
                        angleRad1
                    )) * 10000).roundToInt() / 10000
                val rotatedY1 =
                    ((pieceConnection.position.y * kotlin.math.cos(angleRad1) + pieceConnection.position.x * kotlin.math.sin(
                        angleRad1
                    )) * 10000).roundToInt() / 10000
                // It links only if a neighbour connection is the exact opposite vector, pointing
                // back here. The first match wins, and null means no link.
                if (rotatedX1 == -rotatedX && rotatedY1 == -rotatedY) {
                    bestPiece = it
                    break
                }
            }
        }
    }
    return bestPiece
}

fun Piece.snap(gameCore: GameCore) {
    val currentCanvasY =  gameCore.canvasHeight / 2 - gameCore.boardHeight / 2
    val currentCanvasX =  gameCore.canvasWidth / 2 - gameCore.boardWidth / 2
    // Rounds the dragged position to the nearest cell. With cell 100, a left edge 260 pixels past
    // the board origin gives column 3.
    val closestColumn = kotlin.math.round(((getLeft(gameCore) - currentCanvasX) / (gameCore.cellSize))).toInt()
    val closestRow = kotlin.math.round(((getTop(gameCore) - currentCanvasY) / (gameCore.cellSize))).toInt()
    // Clearing offsets together with the new row and column stops getTop and getLeft from counting
    // the drag twice.
    offsetX = 0.0f
    offsetY = 0.0f
    row = closestRow
    column = closestColumn
}
