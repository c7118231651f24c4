/*
 * Builds the home screen as a vertically scrollable, horizontally centered column holding a title
 * image and two tappable buttons. Each button is a Box that stacks a text label over the same
 * button drawable. Tapping a button tells the passed NavHostController to open a packs route with
 * an index: 0 for Beginner, 1 for Advanced. All three images load through Coil with the
 * ImageLoader read once from the composition.
 */
package com.taldario.puzzle_ball_challenge.views

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import coil.compose.LocalImageLoader
import coil.compose.rememberImagePainter
import coil.request.ImageRequest
import com.taldario.puzzle_ball_challenge.R

@Composable
fun HomeView(navController: NavHostController) {

    // Main column
    Column(modifier = Modifier
        .fillMaxWidth()
        .verticalScroll(rememberScrollState()),
        horizontalAlignment = Alignment.CenterHorizontally) {

        // Spacer
        Spacer(modifier = Modifier.height(10.dp))

        // Title
        val imageLoader = LocalImageLoader.current
        // Fit scales the drawable to fit inside the full width and 150dp height while keeping its
        // aspect ratio, so blank bands may remain.
        Image(painter = rememberImagePainter( ImageRequest.Builder(
            LocalContext.current).data(data = R.drawable.title).build(), imageLoader), contentDescription = null,
            modifier = Modifier
                .fillMaxWidth()
                .height(150.dp), contentScale = ContentScale.Fit)

        // Spacer
        Spacer(modifier = Modifier.height(10.dp))

        Box(
            modifier = Modifier.clickable {

                // Open the beginner packs
                navController.navigate("packs/0") {
                    // launchSingleTop reuses the packs destination when it is already on top of
                    // the back stack, so a double tap does not stack a second copy.
                    launchSingleTop = true
                }
            },contentAlignment = Alignment.Center
        ) {
            // Box draws later children on top, so this image is the background under the label,
            // and the Box wraps to this full-width, 70dp-high image.
            Image(painter = rememberImagePainter( ImageRequest.Builder(
                LocalContext.current).data(data = R.drawable.button).build(), imageLoader), contentDescription = null,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(70.dp), contentScale = ContentScale.Fit)

            Text("Beginner", color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
        }


        // Spacer
        Spacer(modifier = Modifier.height(10.dp))

        Box(
            modifier = Modifier.clickable {

                // Open the advanced packs
                navController.navigate("packs/1") {
                    // Same single-top rule as the Beginner button, so repeated taps do not push
                    // duplicate advanced pack screens.
                    launchSingleTop = true
                }
            },contentAlignment = Alignment.Center
        ) {
            Image(painter = rememberImagePainter( ImageRequest.Builder(
                LocalContext.current).data(data = R.drawable.button).build(), imageLoader), contentDescription = null,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(70.dp), contentScale = ContentScale.Fit)

            Text("Advanced", color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
        }

    }
}
