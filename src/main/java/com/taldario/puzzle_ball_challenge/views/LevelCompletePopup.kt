/*
 * Shows a modal dialog after a level is completed. The card springs from half size to full size
 * when it first appears, then shows a title banner, a row of three stars filled according to a
 * star count, and three image buttons. Each button passes a fixed key to onClick: "restart",
 * "levels" or "next". The caller decides what that key does. The dialog sets the shared show flag
 * to false only through its dismiss request. drawTicketPath builds a rectangle-shaped path from a
 * Size.
 */
package com.taldario.puzzle_ball_challenge.views

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.RoundRect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import coil.compose.rememberImagePainter
import com.taldario.puzzle_ball_challenge.R

/**
 * showLevelCompleteStars is compared against slot indexes 0 to 2. A value of 3 or more fills every
 * star, and a value of 0 or less leaves every star empty.
 */
@Composable
fun LevelCompletePopup(show : MutableState<Boolean>,
                       showLevelCompleteStars: Int,
                       onClick: (String) -> Unit) {

    // The two painters are remembered once, and the three star slots below share them, each slot
    // choosing one by its index.
    val emptyStar = rememberImagePainter(R.drawable.star_empty)
    val filledStar = rememberImagePainter(R.drawable.star)

    // This transition makes the play-next button pulse. nextSize goes from 1 to 1.2 over 500 ms
    // and back again in reverse, so each full pulse takes one second and the loop never stops.
    val transition = rememberInfiniteTransition()
    val nextSize by transition.animateFloat(
        initialValue = 1f,
        targetValue = 1.2f,
        animationSpec = infiniteRepeatable(
            animation = tween(500, easing = LinearEasing ), // Duration, easing function
            repeatMode = RepeatMode.Reverse // Repeat the animation in reverse direction
        )
    )

    // This starts false, so the first frame draws the card at 0.5 scale. Flipping it later gives
    // the animated scale a new target to spring toward.
    var showAnimation = remember {mutableStateOf(false)}

    // The card's scale. It starts at 0.5 and springs to 1 once showAnimation flips, and the
    // low-bouncy spring overshoots slightly before settling.
    val cardScale: Float by animateFloatAsState(
        targetValue = if (showAnimation.value) 1f else 0.5f,
        animationSpec = spring(dampingRatio = Spring.DampingRatioLowBouncy)
    )

    // Because the key is Unit, this runs once each time the popup enters composition. The
    // spring-in therefore plays on every fresh appearance, but not on recompositions.
    LaunchedEffect(Unit) {
        showAnimation.value = true
    }

    // Back press and outside taps are both turned off, so neither gesture fires onDismissRequest
    // and neither can hide the popup.
    Dialog(
        onDismissRequest = {
            show.value = false
        },
        properties = DialogProperties(dismissOnBackPress =  false, dismissOnClickOutside = false)
    ) {
        // The graphicsLayer scale changes only how the surface is drawn, not how it is laid out.
        // The surface keeps its full-width measured size while it appears smaller. The transparent
        // color lets the Column's gradient show through. The corner sizes are in pixels: large
        // radii on topStart and bottomEnd and small ones on the other two give a slanted look.
        Surface(
            modifier =
            Modifier
                .fillMaxWidth(1f)
                .graphicsLayer {
                    // cardScale is a delegated state, so reading it inside this lambda defers the
                    // read to the layer phase. Each spring frame then updates the layer without
                    // recomposing the card.
                    scaleY = cardScale
                    scaleX = cardScale
                },
            shape = RoundedCornerShape(
                topStart = 55f,
                topEnd = 5f,
                bottomEnd = 55f,
                bottomStart = 5f
            ),
            color = Color.Transparent,
            elevation = 10.dp
        ) {
            // The vertical gradient fills the whole card behind the content, and the 25dp padding
            // then insets the banner, stars and buttons from its edges.
            Column(
                Modifier
                    .fillMaxWidth()
                    .background(
                        Brush.verticalGradient(
                            listOf(
                                Color(android.graphics.Color.parseColor("#FED27B")),
                                Color(android.graphics.Color.parseColor("#DD9E51")),
                            )
                        )
                    )
                    .padding(25.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {

                // The clip comes before the background, so the gradient takes the rounded 5dp
                // corners. The border then draws the same shape on top, at partial alpha.
                Box(
                    modifier = Modifier
                        .clip(RoundedCornerShape(5.dp))
                        .background(
                            brush = Brush.verticalGradient(
                                colors = listOf(
                                    Color(android.graphics.Color.parseColor("#826746")),
                                    Color(android.graphics.Color.parseColor("#654A2B")).copy(alpha = 0.6F),
                                )
                            )
                        )
                        .border(
                            width = 2.dp,
                            color = Color(android.graphics.Color.parseColor("#62431E")).copy(
                                alpha = 0.7F
                            ),
                            shape = RoundedCornerShape(5.dp),
                        ),
                    contentAlignment = Alignment.Center,
                ) {
                    androidx.compose.material.Text(
                        text = "Level Completed",
                        modifier = Modifier.padding(25.dp),
                        color = Color.White,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.SemiBold,
                    )

                }

                Spacer(modifier = Modifier.height(20.dp))

                // The Row aligns its children to the top, so the row is as tall as the tallest
                // star, which is the 90dp middle one.
                Row(
                    modifier = Modifier,
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    // There are three slots. The middle slot (i == 1) is 90dp and is raised 10dp
                    // by a negative offset, so it sticks out above the 60dp side stars.
                    for(i in 0..2){
                        val starSize =  if(i == 1) 90F else 60F
                        val starPad =  if(i == 1) -10F else 0F

                        // Slot i is filled when i is below the star count. For example, a count of
                        // 2 fills slots 0 and 1 and leaves slot 2 empty.
                        if (i >= showLevelCompleteStars) {
                            Image(
                                painter = emptyStar,
                                contentDescription = null,
                                modifier = Modifier
                                    .size(starSize.dp)
                                    .offset(y = starPad.dp),
                                contentScale = ContentScale.Fit,
                            )
                        } else {
                            Image(
                                painter = filledStar,
                                contentDescription = null,
                                modifier = Modifier
                                    .size(starSize.dp)
                                    .offset(y = starPad.dp),
                                contentScale = ContentScale.Fit,
                            )
                        }
                    }
                }

                // This gap separates the star row from the button row by the same 20dp used above
                // the stars.
                Spacer(modifier = Modifier.height(20.dp))

                Row(
                    modifier = Modifier,
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    // These button painters are remembered inside the Row's content, so they stay
                    // stable across recompositions of the popup.
                    val restart = rememberImagePainter(R.drawable.restart_button)

                    Image(
                        painter = restart,
                        contentDescription = null,
                        modifier = Modifier
                            .size(70.dp)
                            .clickable { 
                                // The popup does not hide itself here. Closing it is left to
                                // whatever onClick does with the key.
                                onClick("restart")
                            },
                        contentScale = ContentScale.Fit,
                    )

                    // Fixed 20dp gaps keep the three 70dp buttons evenly spaced.
                    Spacer(modifier = Modifier.width(20.dp))

                    val levels = rememberImagePainter(R.drawable.level_button)

                    Image(
                        painter = levels,
                        contentDescription = null,
                        modifier = Modifier
                            .size(70.dp)
                            .clickable { onClick("levels") },
                        contentScale = ContentScale.Fit,
                    )

                    Spacer(modifier = Modifier.width(20.dp))

                    // The fixed 70dp Box keeps the row's layout steady while the image inside
                    // pulses. The layer scale does not change the image's measured size, so at 1.2
                    // the image draws at about 84dp and spills past the box.
                    Box(modifier = Modifier.size(70.dp), contentAlignment = Alignment.Center) {

                        val playNext = rememberImagePainter(R.drawable.play_next)

                        Image(
                            painter = playNext,
                            contentDescription = null,
                            modifier = Modifier
                                .size(70.dp)
                                .graphicsLayer {
                                    // nextSize is read inside the layer block, so each pulse frame
                                    // redraws only this layer.
                                    scaleY = nextSize
                                    scaleX = nextSize
                                }
                                .clickable {
                                    onClick("next")
                                },
                            contentScale = ContentScale.Fit
                        )
                    }
                }
            }
        }
    }
}


/**
 * The path is built from a RoundRect with no corner radii, so it is a plain rectangle from the
 * origin to the given width and height. For example, a 200 x 80 size gives a 200 x 80 outline with
 * square corners.
 */
fun drawTicketPath(size: Size, ): Path{
    val width = size.width
    val height = size.height
    val ticketPath = Path()
    // The path was just created, so resetting it leaves it empty before the rectangle is added.
    ticketPath.reset()
    ticketPath.addRoundRect(RoundRect(0f, 0f, width, height ))
    ticketPath.close()
    return ticketPath
}
