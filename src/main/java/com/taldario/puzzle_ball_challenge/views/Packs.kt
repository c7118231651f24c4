/*
 * Shows a scrollable list of level packs for one game type and opens a pack's level list when it
 * is tapped. On first composition a LaunchedEffect reads saved scores and the level structure from
 * the view model. It folds them into a points map and a completion map keyed by strings built from
 * type and pack index, then writes them into remembered state, which redraws the list. The loader
 * and the list must build these keys the same way, or every pack shows zero points and packs after
 * the first look locked.
 */
package com.taldario.puzzle_ball_challenge.views

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import coil.compose.LocalImageLoader
import coil.compose.rememberImagePainter
import com.taldario.puzzle_ball_challenge.MainViewModel
import com.taldario.puzzle_ball_challenge.R

/**
 * type is used as an index into the structure's outer data list; if no entry exists at that index,
 * both the loader and the list do nothing and the screen stays empty.
 */
@Composable
fun PacksView(
    navController: NavHostController,
    viewModel: MainViewModel,
    type: Int
){
    val context =  LocalContext.current
    val imageLoader = LocalImageLoader.current
    // A single painter is built here and shared by the star image of every unlocked row.
    val filledStar = rememberImagePainter(data = R.drawable.star, imageLoader = imageLoader)
    // Holds a freshly constructed GameStruct until the effect replaces it, so the list renders
    // whatever that default contains before loading finishes.
    var data by remember {
        mutableStateOf(GameStruct())
    }
    var gamePoints by remember {
        mutableStateOf(mapOf<String, Int>())
    }
    var gameDone by remember {
        mutableStateOf(mapOf<String, Boolean>())
    }

    // With a Unit key this runs once when the view enters composition and does not rerun when type
    // or the saved scores change.
    LaunchedEffect(Unit ) {
        // The saved entries are scanned in full once per pack, and each matched value is parsed
        // with toInt, which throws on non-numeric text.
        val res = viewModel.getAllItems()
        val points = LinkedHashMap<String, Int>()
        val done = LinkedHashMap<String, Boolean>()
        val struct = viewModel.getData(context)
        // Each level is worth three stars, so a pack of 10 levels gets a target of 30.
        struct.data.getOrNull(type)?.forEachIndexed { index, levels ->
            points["target-points-$type-$index"] = levels.size * 3

            val map = LinkedHashMap<String, String>()
            res.onEach {
                if(it.key.startsWith("points-game-$type-$index")){
                    // The first matching entry starts the sum and later ones add to it, so saved
                    // values "2" and "3" give 5. A pack with no saved entries gets no points key
                    // and is shown as 0.
                    points["points-$type-$index"] = if(points["points-$type-$index"] == null) it.value.toInt() else it.value.toInt() + points["points-$type-$index"]!!
                    // Matched keys are kept only so their count can be compared with the pack's
                    // level count.
                    map[it.key] = it.value
                }
            }

            // A pack is done when every one of its levels has a saved score
            done["$type-$index"] = (map.size == levels.size)
        }

        // Fresh maps are assigned rather than mutated so that Compose sees the state change and
        // recomposes.
        gameDone = done
        gamePoints = points
        data = struct
    }

    LazyColumn(
        modifier = Modifier
            .fillMaxWidth(),
        contentPadding = PaddingValues(10.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ){
        // getOrNull guards an out-of-range type, so the list renders no items instead of throwing.
        data.data.getOrNull(type)?.let {
            items(count = it.size, itemContent = { i ->

                val targetPoints = gamePoints["target-points-$type-$i"] ?: 0
                val points = gamePoints["points-$type-$i"] ?: 0
                // Every pack after the first stays locked until the previous one is done
                val locked = i != 0 && i > 0 && !(gameDone["$type-${i - 1}"] ?: false)

                val color = Color(android.graphics.Color.parseColor("#AC663B"))
                Column(
                    modifier = Modifier
                        .padding(5.dp)
                        .defaultMinSize(minWidth = 250.dp)
                        .clip(RoundedCornerShape(7.dp))
                        .background(color)
                        .border(
                            1.dp,
                            Color(android.graphics.Color.parseColor("#714F3B")),
                            shape = RoundedCornerShape(7.dp)
                        )
                        .clickable {
                            // A tap on a locked pack is ignored.
                            if(!locked) {
                                // For type 0 and pack index 2 the route is "levels/0/2";
                                // launchSingleTop avoids stacking a second copy when that
                                // destination is already on top.
                                navController.navigate("levels/$type/$i") {
                                    launchSingleTop = true
                                }
                            }
                        }
                        .padding(15.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {

                    // Pack numbers are shown 1-based, so index 0 reads "Level Pack 1".
                    Text(
                        text = "Level Pack ${i + 1}",
                        modifier = Modifier
                            .clip(RoundedCornerShape(12.dp))
                            .background(Color(android.graphics.Color.parseColor("#DCA565")))
                            .border(
                                2.dp,
                                Color(android.graphics.Color.parseColor("#714F3B")).copy(alpha = 0.8f),
                                shape = RoundedCornerShape(12.dp)
                            )
                            .padding(12.dp),
                        color = Color.White,
                        fontSize = 15.sp,
                        fontWeight = FontWeight.SemiBold
                    )

                    Box {
                        // The star is drawn only beside an unlocked score and is shifted left and
                        // down onto the score box.
                        if(!locked){
                            Image(
                                painter = filledStar,
                                contentDescription = null,
                                modifier = Modifier
                                    .size(20.dp)
                                    .offset(
                                        x = (-25).dp,
                                        y = 10.dp
                                    ),
                                contentScale = ContentScale.Fit
                            )
                        }

                        // An unlocked pack shows earned over target, for example "5/30"; a locked
                        // pack shows "Locked".
                        Text(
                            text = "${if(!locked) "$points/$targetPoints" else "Locked"}",
                            modifier = Modifier
                                .clip(RoundedCornerShape(7.dp))
                                .background(Color(android.graphics.Color.parseColor("#4D372D")))
                                .border(2.dp, Color(android.graphics.Color.parseColor("#DCA565")).copy(alpha = 0.8f), shape = RoundedCornerShape(7.dp))
                                .padding(12.dp),
                            color = Color.White,
                            fontSize = 11.sp,
                            fontWeight = FontWeight.SemiBold
                        )
                    }
                }
            })
        }
    }
}
