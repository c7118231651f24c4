/*
 * Holds the state of a sliding-tile board on which a path must link a start tile to a goal tile,
 * and draws that board and the ball on a Compose canvas. computeSizes must run first, because
 * cellSize, boardWidth and the canvas size feed the margin, drawing and ball-position methods.
 * checkEndGame, endGameCollectedStars and getConnectionPath each repeat the same walk from the
 * start tile along connected pieces to the goal. Status changes go through setStatus, which
 * reports the star count through onDone once the game is DONE. Asset bitmaps are loaded once and
 * kept in a cache by name.
 */
package com.taldario.puzzle_ball_challenge.views

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Paint
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.nativeCanvas
import com.taldario.puzzle_ball_challenge.BallObject
import com.taldario.puzzle_ball_challenge.GameStatus
import com.taldario.puzzle_ball_challenge.GameStructLevel
import com.taldario.puzzle_ball_challenge.Piece
import com.taldario.puzzle_ball_challenge.getLeft
import com.taldario.puzzle_ball_challenge.getTop
import com.taldario.puzzle_ball_challenge.isConnectedWith
import java.io.IOException
import java.io.InputStream
import kotlin.math.min

/**
 * onDone receives the value of collectedStar at the moment setStatus is given GameStatus.DONE.
 */
class GameCore(var invalidations: Int, var onDone:(Int)->Unit) {

    var canvasWidth = 0f
    var canvasHeight = 0f
    var borderSize = 0f;
    var boardWidth = 0f;
    var boardHeight = 0f;
    var cellSize = 0f;
    var touched: Piece? = null
    var textPaint: Lazy<Paint> = lazy {
        Paint().apply {
            textAlign = Paint.Align.LEFT;
            color = android.graphics.Color.WHITE;
            textSize = 40f
        }
    }
    var status: MutableState<GameStatus> = mutableStateOf(GameStatus.PLAYING)
    /**
     * Holds a time in milliseconds. drawBall shows the eating bitmap while it is non-zero and
     * clears it once that time has passed.
     */
    var ballEating: MutableState<Long> = mutableStateOf(0L)
    var ballObject: Lazy<BallObject> = lazy { BallObject() }
    var alphaPaint: Lazy<Paint> = lazy { Paint().apply { alpha = 170 } }
    var collectedStar: MutableState<Int> = mutableStateOf(0);

    /**
     * These defaults are overwritten by computeSizes from game.size, so both always end up equal
     * and the board is square.
     */
    var col = 4
    var row = 4

    var gameLevelData: MutableState<GameStructLevel> = mutableStateOf(GameStructLevel())

    /**
     * Keyed by asset name. Nothing in this class removes entries, so each bitmap is decoded at
     * most once per instance.
     */
    val cache = mutableMapOf<String,Bitmap>()

    fun setStatus(newStatus:GameStatus){
        status.value = newStatus
        if(newStatus == GameStatus.DONE){
            onDone(collectedStar.value)
        }
    }
    /**
     * Example: a 1080x1920 canvas, density 2.75 and a game size of 4 give borderSize 27.5. That
     * gives min(1026-27.5, 1824-27.5)/4 = 249.625, floored to cellSize 249. The 825 cap is not
     * reached, so boardWidth is 996.
     */
    fun computeSizes(size: Size,density:Float){

        row = gameLevelData.value.game.size
        col = gameLevelData.value.game.size

        // take size
        canvasWidth = size.width
        canvasHeight = size.height

        borderSize = 10 * density
        val allScreenPercent = 95
        cellSize = kotlin.math.floor(min(((canvasWidth*allScreenPercent)/100)-borderSize,((canvasHeight*allScreenPercent)/100)-borderSize) / maxOf(col,row))

        // Caps cells at 300dp so small boards on large screens do not grow without limit.
        if(cellSize > 300 * density){
            cellSize = 300 * density
        }

        boardWidth = (cellSize * row)
        boardHeight =  (cellSize * col)

    }
    /**
     * Returns how far a piece may slide in each direction, in pixels. Up and left are negative,
     * down and right positive. Each is bounded by the board edge, or by the nearest other tile in
     * the same column or row. Example: with cellSize 100 and row 4, a piece at row 1 first gets
     * bottom 200. A tile at row 3 in the same column cuts it to 100.
     */
    fun getMarginFor(obj: Piece):Margin{
        var top = -kotlin.math.floor(cellSize * obj.row)
        var bottom = kotlin.math.floor(cellSize * (row - 1 - obj.row))
        var left =  -kotlin.math.floor(cellSize * obj.column)
        var right =  kotlin.math.floor(cellSize * (col - 1 - obj.column))

        // after: nearest tile below in the same column
        var after = gameLevelData.value.game.tiles.filter { it.column == obj.column && it.row > obj.row }.minByOrNull { it.row }
        if(after != null){
            val i = after.row - obj.row - 1
            bottom = kotlin.math.floor(cellSize * (i));
        }

        // before: nearest tile above in the same column
        var before = gameLevelData.value.game.tiles.filter { it.column == obj.column && it.row < obj.row }.maxByOrNull { it.row }
        if(before != null){
            val i = (obj.row - before.row - 1)
            top = -kotlin.math.floor(cellSize * (i));
        }

        // before: nearest tile on the left in the same row
        var leftTile = gameLevelData.value.game.tiles.filter { it.column < obj.column && it.row == obj.row }.maxByOrNull { it.column }
        if(leftTile != null){
            val i = (obj.column - leftTile.column - 1)
            left = -kotlin.math.floor(cellSize * (i));
        }

        // after: nearest tile on the right in the same row
        var rightTile = gameLevelData.value.game.tiles.filter { it.column > obj.column && it.row == obj.row }.minByOrNull { it.column }
        if(rightTile != null){
            val i = rightTile.column - obj.column - 1
            right = kotlin.math.floor(cellSize * (i));
        }

        // Margin takes top, left, bottom, right in that order, not the order the values are
        // computed in.
        return Margin(top,left,bottom,right)
    }

    /**
     * Follows the path from the start tile. At each tile the first connection leading to an
     * unvisited tile is taken, and visited ones are skipped. A null neighbour from any connection
     * tried ends the check with false. If every neighbour was already visited, lastTile stays the
     * same and the loop condition stops the walk. Example: S connects down to A; A connects up to
     * S (skipped) and right to the goal, so the status becomes PENDING.
     */
    fun checkEndGame():Boolean{

        var initialTile = gameLevelData.value.game.tiles.firstOrNull{ it.isStartTile.equals("1") }
        if(initialTile == null) return false

        var finalTile = gameLevelData.value.game.tiles.firstOrNull{ it.isGoalTile.equals("1") }
        if(finalTile == null) return false

        var connectionPath = mutableListOf<Piece>();
        connectionPath.add(initialTile)

        var lastTile: Piece = initialTile;

        var visited = mutableMapOf<String,Boolean>();

        // walk from the start tile through unvisited connected tiles until the goal is reached
        while (!visited.containsKey(lastTile.name)){

            var pattern = lastTile.connections
            // A tile with no connections cannot continue the path.
            if(pattern.isEmpty()) return false;

            visited[lastTile.name] = true

            for (connection in pattern){
                var newTile = lastTile.isConnectedWith(connection, this)

                if(newTile == null){
                    return false;
                }

                if(visited.containsKey(newTile.name)){
                    continue
                }

                connectionPath.add(newTile)

                lastTile = newTile

                break;
            }

            // Only the tile just stepped onto is tested, so PENDING is set at the first step that
            // lands on the goal.
            if(lastTile.isGoalTile.equals("1")){
                setStatus(GameStatus.PENDING)
                return true
            }

        }
        return false
    }

    /**
     * Runs the same walk as checkEndGame but does not change status. It counts starred pieces on
     * the finished path, with the start and goal tiles included, and returns 0 when no full path
     * exists.
     */
    fun endGameCollectedStars():Int{

        var initialTile = gameLevelData.value.game.tiles.firstOrNull{ it.isStartTile.equals("1") }
        if(initialTile == null) return 0

        var connectionPath = mutableListOf<Piece>();
        connectionPath.add(initialTile)

        var lastTile: Piece = initialTile;

        var visited = mutableMapOf<String,Boolean>();

        while (!visited.containsKey(lastTile.name)){

            var pattern = lastTile.connections
            if(pattern.isEmpty()) return 0;

            visited[lastTile.name] = true

            for (connection in pattern){
                var newTile = lastTile.isConnectedWith(connection, this)

                if(newTile == null){
                    return 0;
                }

                if(visited.containsKey(newTile.name)){
                    continue
                }

                connectionPath.add(newTile)

                lastTile = newTile

                break;
            }

            if(lastTile.isGoalTile.equals("1")){
                return connectionPath.filter { it.star.value }.count()
            }

        }
        return 0
    }

    /**
     * Centers the board on the canvas and draws a border rectangle that extends borderSize past
     * the board on every side, then the board fill on top. The bottom edge also uses boardWidth,
     * which matches boardHeight because row and col are equal.
     */
    fun drawRect(drawScope: DrawScope){

        val drawContext = drawScope.drawContext
        val canvas = drawContext.canvas
        val paint = androidx.compose.ui.graphics.Paint()
        paint.color = Color(android.graphics.Color.parseColor("#E8B381"))

        val borderPaint = androidx.compose.ui.graphics.Paint()
        borderPaint.color = Color(android.graphics.Color.parseColor("#40434A"))

        val startX = (canvasWidth/2) - (boardWidth/2)
        val startY = ((canvasHeight/2) - (boardHeight/2))

        canvas.drawRect(
            startX - borderSize,
            startY - borderSize,
            startX + boardWidth + borderSize,
            startY + boardWidth + borderSize,
            borderPaint)

        canvas.drawRect(
            startX,
            startY,
            startX + boardWidth,
            startY + boardWidth,
            paint)
    }

    /**
     * Gives the x of the ball's left edge so an 80%-of-cell ball sits centered in the piece at
     * index. An index outside the list falls back to the start tile, and the result is 0 when no
     * start tile exists. Example: with cellSize 100 the ball is 80 wide, so the result is the tile
     * left plus 10.
     */
    fun getLeftFor(index: Int,tile:List<Piece>): Float {

        var ballSize = ((cellSize * 80) / 100)

        var obj = tile.getOrNull(index);

        if(obj == null){
            var startTile = gameLevelData.value.game.tiles.firstOrNull{item -> item.isStartTile.equals("1") }
                ?: return 0f

            return  startTile.getLeft(this) + (cellSize / 2) - (ballSize / 2f)

        }else{
            return  obj.getLeft(this) + (cellSize / 2f) - (ballSize / 2f)
        }
    }

    /**
     * Same centering and fallback as getLeftFor, applied to the vertical axis.
     */
    fun getTopFor(index: Int,tile:List<Piece>): Float {

        var ballSize = ((cellSize * 80) / 100)

        var obj = tile.getOrNull(index);

        if(obj == null){
            var startTile = gameLevelData.value.game.tiles.firstOrNull{item -> item.isStartTile.equals("1") }
                ?: return 0f

            return  startTile.getTop(this) + (cellSize / 2) - (ballSize / 2)

        }else{
            return obj.getTop(this) + (cellSize / 2f) - (ballSize / 2f)
        }
    }

    /**
     * Load a Bitmap from assets, caching it by name
     * @param context: Context,
     * @param strName: String
     */
    fun getBitmapFromAsset(context: Context, strName: String): Bitmap {

        // A hit returns the stored bitmap without touching assets.
        if(cache.containsKey(strName)){
            return cache.get(strName)!!
        }else{
            val assetManager = context.assets
            var istr: InputStream? = null
            try {
                // If opening fails, the stack trace is printed and istr stays null before
                // decoding.
                istr = assetManager.open(strName)
            } catch (e: IOException) {
                e.printStackTrace()
            }
            val bitmap = BitmapFactory.decodeStream(istr)
            istr?.close()
            // The decode result is stored even on the failure path, so later calls return it from
            // the cache.
            cache.put(strName,bitmap)
            return bitmap
        }

    }

    /**
     * Same walk as checkEndGame. It returns the visited pieces in order from the start tile to the
     * goal, or an empty list when the start tile is missing or the walk dead-ends.
     */
    fun getConnectionPath(): List<Piece> {

        var initialTile = gameLevelData.value.game.tiles.firstOrNull{ it.isStartTile.equals("1") }
            ?: return emptyList()

        var connectionPath = mutableListOf<Piece>();
        connectionPath.add(initialTile)

        var lastTile: Piece = initialTile;

        var visited = mutableMapOf<String,Boolean>();

        while (!visited.containsKey(lastTile.name)){

            var pattern = lastTile.connections
            if(pattern.isEmpty()) return emptyList();

            visited[lastTile.name] = true

            for (connection in pattern){
                var newTile = lastTile.isConnectedWith(connection, this)

                if(newTile == null){
                    return emptyList();
                }

                if(visited.containsKey(newTile.name)){
                    continue
                }

                connectionPath.add(newTile)

                lastTile = newTile

                break;
            }

            if(lastTile.isGoalTile.equals("1")){
                return connectionPath
            }

        }
        return emptyList()
    }

    /** Draw a bitmap on the native canvas of the given drawScope
     *
     */
    fun drawImage(drawScope: DrawScope, bitmap: Bitmap, top:Float, left:Float, width:Float, height:Float, paint: Paint? = null) {
        // Edges are rounded separately, so width and height may differ by a pixel from the
        // requested size. Passing a null source rect scales the whole bitmap into the target.
        val targetRect =
            android.graphics.Rect(
                kotlin.math.round(left).toInt(),
                kotlin.math.round(top).toInt(),
                kotlin.math.round(left + width).toInt(),
                kotlin.math.round(top + height).toInt()
            )
        drawScope.drawContext.canvas.nativeCanvas.drawBitmap(bitmap, null, targetRect, paint)
    }

    /**
     * Draws only when a start tile exists. The default position centers the ball on the start
     * tile. valueTop and valueLeft replace it only when ballPathCurrent is positive and the value
     * is non-zero, so 0f counts as no value.
     */
    fun drawBall(context: Context, drawScope: DrawScope,ballPathCurrent:Int,valueTop:Float,valueLeft:Float){
        var obj = gameLevelData.value.game.tiles.firstOrNull{item -> item.isStartTile.equals("1") }
        if(obj != null){

            var ball = getBitmapFromAsset(context,"ball.png")
            // The eat image is chosen before the expiry check, so it still shows on the frame
            // where the time has just passed.
            if(ballEating.value >0L){
                ball = getBitmapFromAsset(context,"ballEat.png")
            }

            // Clears the timestamp during drawing. Because ballEating is observable state, the
            // normal ball returns on a later frame.
            if(ballEating.value< System.currentTimeMillis()){
                ballEating.value = 0L
            }

            var ballSize = (cellSize*80)/100

            var top_coordinate = (obj.getTop(this) + (cellSize / 2f)) - (ballSize/2f)
            if(ballPathCurrent > 0 && valueTop != 0f){
                top_coordinate = valueTop
            }

            var left_coordinate = (obj.getLeft(this) + (cellSize / 2f)) - (ballSize/2f)
            if(ballPathCurrent > 0 && valueLeft != 0f){
                left_coordinate = valueLeft
            }

            drawImage(drawScope, bitmap = ball, top = top_coordinate, left = left_coordinate , width = ballSize , height = ballSize, null)
        }
    }
}
