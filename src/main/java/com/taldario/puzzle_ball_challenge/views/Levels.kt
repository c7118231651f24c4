/*
 * Shows a grid of level tiles for one type and pack, each tile with its number, up to three stars
 * and, when locked, a lock. On first composition a coroutine loads the stored progress map and the
 * game data from MainViewModel. The grid is drawn only after the game data's outer list is
 * non-empty. Each tile reads its own "status-" and "points-" entries and the previous level's
 * "status-" entry, all keyed by GameDb.getIdFor, to choose its stars and lock state. Tapping an
 * unlocked tile navigates to the "game/type/pack/index" route.
 */
package com.taldario.puzzle_ball_challenge.views

import android.graphics.Color as AndroidColor
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import coil.compose.rememberImagePainter
import com.taldario.puzzle_ball_challenge.GameDb
import com.taldario.puzzle_ball_challenge.MainViewModel
import com.taldario.puzzle_ball_challenge.R
import kotlinx.coroutines.launch

@Composable
fun LevelsView(
    navController: NavHostController,
    viewModel: MainViewModel,
    type: Int,
    pack: Int
) {
    val context = LocalContext.current
    val data = remember { mutableStateOf(GameStruct()) }
    // Starts as an empty map. With no entries, every level past the first would read as locked and
    // show zero stars.
    val gameStatus = remember { mutableStateOf(mapOf<String, String>()) }

    // The three painters are remembered here, outside the grid items, so every tile reuses the
    // same painter objects.
    val emptyStar = rememberImagePainter(
        data = R.drawable.star_empty
    )
    val filledStar = rememberImagePainter(
        data = R.drawable.star
    )
    val lockedImage = rememberImagePainter(
        data = R.drawable.lock
    )

    val coroutineScope = rememberCoroutineScope()

    // With Unit as its key, the effect runs once while this view stays in composition.
    LaunchedEffect(Unit) {
        coroutineScope.launch {
            // The status map is assigned before the data. When data becomes non-empty and the grid
            // appears, the progress entries are therefore already in place and tiles do not flash
            // as locked.
            gameStatus.value = viewModel.getAllItems()
            data.value = viewModel.getData(context)
        }
    }

    if(data.value.data.isNotEmpty()) {
        LazyVerticalGrid(
            columns = GridCells.Adaptive(minSize = 100.dp),
            modifier = Modifier.fillMaxWidth(),
            contentPadding = PaddingValues(15.dp)
        ) {
            // getOrNull makes an out-of-range type or pack produce an empty grid instead of
            // throwing.
            val lvls = data.value.data.getOrNull(type)?.getOrNull(pack)
            if (lvls != null) {
                items(lvls.size) { index ->
                    val id =  GameDb.getIdFor(type, pack, index);
                    // For index 0 this asks for the id of index -1. That result never affects
                    // locking, because isLocked requires index > 0.
                    val prevId = GameDb.getIdFor(type, pack, index - 1)
                    val status = gameStatus.value.get("status-" + id)
                    // A missing previous status becomes "", the value that marks a level as not
                    // yet reached.
                    val prevState = gameStatus.value.get("status-" + prevId) ?: ""
                    // The stars shown come from the "points-" entry of this level's own id.
                    val storedPoints = gameStatus.value.get("points-" + id)
                    // A missing entry means zero stars; a stored "2" gives two filled stars.
                    val points = if(storedPoints == null) 0 else storedPoints.toInt()
                    // A level is locked while the previous one has no status yet
                    val isLocked = if(index != 0 && index > 0 && prevState == "") true else false

                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(5.dp)
                            .clip(RoundedCornerShape(7.dp))
                            .background(Color(if (!isLocked) AndroidColor.parseColor("#AC663B") else AndroidColor.parseColor("#625545")))
                            .border(
                                width = 1.dp,
                                color = Color(if (!isLocked) AndroidColor.parseColor("#714F3B") else AndroidColor.parseColor("#625545")),
                                shape = RoundedCornerShape(7.dp)
                            )
                            .padding(3.dp)
                            .clickable {
                                // The click handler stays attached to locked tiles, but for them
                                // it does nothing.
                                if (!isLocked)
                                    // The route carries type, pack and the zero-based index.
                                    // launchSingleTop keeps a second copy of the game destination
                                    // from being pushed when it is already on top of the stack.
                                    navController.navigate("game/$type/$pack/$index") {
                                        launchSingleTop = true
                                    }
                            },
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Box(
                            contentAlignment = Alignment.Center,
                            modifier = Modifier
                                .clip(
                                    RoundedCornerShape(
                                        topStart = 7.dp,
                                        topEnd = 7.dp
                                    )
                                )
                                .background(Color(AndroidColor.parseColor(if (!isLocked) "#DCA565" else "#C7AD8C")))
                                .fillMaxWidth(1f)
                                .border(
                                    width = 2.dp,
                                    color = Color(AndroidColor.parseColor("#714F3B")).copy(alpha = 0.8f),
                                    shape = RoundedCornerShape(topStart = 7.dp, topEnd = 7.dp)
                                )
                                .height(50.dp),
                        ) {
                            Text(
                                fontSize = 25.sp,
                                fontWeight = FontWeight.SemiBold,
                                textAlign = TextAlign.Center,
                                color = Color.White,
                                text = (index + 1).toString(),
                            )
                        }

                        Box(
                            contentAlignment = Alignment.Center,

                        ){
                            Row(
                                modifier = Modifier
                                    .padding(vertical = 10.dp),
                                horizontalArrangement = Arrangement.Start,
                                verticalAlignment = Alignment.Top
                            )
                            {
                                // Star k is filled when k < points. Two points give filled,
                                // filled, empty; three or more fill all stars; zero or less leaves
                                // all empty.
                                for (k in 0..2) {
                                    if(k >= points) {
                                        androidx.compose.foundation.Image(
                                            painter = emptyStar,
                                            modifier = Modifier.size(22.dp),
                                            contentScale = ContentScale.Fit,
                                            contentDescription = null
                                        )
                                    } else {
                                        androidx.compose.foundation.Image(
                                            painter = filledStar,
                                            modifier = Modifier.size(22.dp),
                                            contentScale = ContentScale.Fit,
                                            contentDescription = null
                                        )
                                    }
                                }
                            }


                            // The lock is drawn in the same Box as the star row. Centred there and
                            // shifted 30dp right, it overlays the stars instead of replacing them.
                            if(isLocked) {
                                androidx.compose.foundation.Image(
                                    painter = lockedImage,
                                    modifier = Modifier.size(50.dp).offset(x = 30.dp),
                                    contentScale = ContentScale.Fit,
                                    contentDescription = null
                                )
                            }
                        }

                    }
                }
            }
        }
    }
}
