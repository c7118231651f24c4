/*
 * Shows a dialog that lists settings entries; each row has an icon and a title, runs its own
 * action when tapped, and then closes the dialog. The entry list is built once and remembered. The
 * Music entry saves its toggled value through setMusic, and a one-time effect collects getMusic
 * and copies each value into that entry's state, so its icon follows the stored setting. The other
 * entries navigate to the game, open the share sheet, open a mail or web link, or call the
 * supplied review callback. The caller owns showSettingsPopup, and this dialog only ever sets it
 * to false.
 */
package com.taldario.puzzle_ball_challenge.views

import android.content.Intent
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.navigation.NavController
import coil.compose.ImagePainter
import coil.compose.LocalImageLoader
import coil.compose.rememberImagePainter
import coil.request.ImageRequest
import com.taldario.puzzle_ball_challenge.R
import com.taldario.puzzle_ball_challenge.database.getMusic
import com.taldario.puzzle_ball_challenge.database.setMusic
import kotlinx.coroutines.launch

/**
 * navController is used only by the Play now entry, and askReview only by the Vote us entry.
 */
@Composable
fun SettingsPopup(
    navController: NavController,
    showSettingsPopup: MutableState<Boolean>,
    triggerRewardVideo: () -> Unit,
    askReview: () -> Unit,
) {
    // This scope is tied to the popup's composition, so the Music write and the getMusic
    // collection are cancelled when the popup leaves the screen.
    val coroutineScope = rememberCoroutineScope()
    // context serves the database calls, the share intent and the icon image requests.
    val context = LocalContext.current
    val uriHandler = LocalUriHandler.current
    // Kept across recompositions, so the Music entry's state stays the one the collector below sets.
    val settingsList = remember { listOf(
        SettingsPopupStruct(
            title = "Music",
            image = R.drawable.music,
            imageOff = R.drawable.volume_off,
            rif = "sounds",
            onClick = { current ->
                coroutineScope.launch {
                    // Inverte lo stato corrente e lo salva nel database
                    setMusic(context, !current)
                }
            }
        ),
        SettingsPopupStruct(
            title = "Play now",
            image = R.drawable.play,
            rif = "play",
            onClick = {
                navController.navigate("game/0/0/0") { launchSingleTop = true }
            }
        ),
        SettingsPopupStruct(
            title = "Share",
            image = R.drawable.send,
            rif = "share",
            onClick = {
                try {
                    val intent = Intent()

                    // The shared text is the app's label from applicationInfo followed by a space
                    // and the store link, sent as plain text.
                    intent.action = Intent.ACTION_SEND
                    intent.putExtra(
                        Intent.EXTRA_TEXT,
                        context.applicationInfo.loadLabel(context.packageManager)
                            .toString() + " https://play.google.com/store/apps/details?id=com.taldario.puzzle_ball_challenge"
                    )
                    intent.type = "text/plain"
                    // With a null title the system chooser shows its default heading.
                    val chooser = Intent.createChooser(intent, null)
                    // Any exception from building or starting the chooser is caught, so the tap
                    // then only closes the popup.
                    context.startActivity(chooser)
                }
                catch (e: Exception) {
                }
            }
        ),
        SettingsPopupStruct(
            title = "Contact us",
            image = R.drawable.open_email,
            rif = "contact",
            onClick = {
                try {
                    // The mail address is opened through the platform URI handler, and a failure
                    // is caught the same way as for Share.
                    uriHandler.openUri("mailto:contact@studio.example")
                }
                catch (e: Exception) {
                }
            }
        ),
        SettingsPopupStruct(
            title = "Vote us",
            image = R.drawable.rating,
            rif = "vote",
            onClick = {
                askReview()
            }
        ),
        SettingsPopupStruct(
            title = "Privacy Policy",
            image = R.drawable.privacy_policy,
            rif = "privacy_policy",
            onClick = {
                uriHandler.openUri("https://www.studio.example/App_Privacy_Policy.html")
            }
        )
    ) }

    // The Unit key starts this effect once when the popup enters composition, not again on
    // recomposition. The inner launch runs the collection in the remembered scope.
    LaunchedEffect(Unit) {
        coroutineScope.launch {
            // Sincronizza la voce "sounds" con il valore salvato
            getMusic(context).collect { newValue ->
                val valMusic = settingsList.firstOrNull { new -> "sounds" == new.rif }?.value
                // Writing this state recomposes the Music row, so an emitted false makes the icon
                // choice below switch to imageOff. If no entry has rif "sounds", the value is
                // dropped.
                valMusic?.value = newValue
            }
        }
    }

    // A back press or a tap outside the dialog clears the flag that keeps the popup shown.
    Dialog(onDismissRequest = {
        showSettingsPopup.value = false
    }) {
        Surface(
            modifier = Modifier
                .fillMaxWidth(1f),
            shape = RoundedCornerShape(10.dp),
            color = Color.White,
            elevation = 10.dp,
        ) {

            LazyColumn() {
                // Rows are produced by index, and getOrNull skips any index that has no entry.
                items(settingsList.size) { settingsIndex ->
                    val settings = settingsList.getOrNull(settingsIndex)
                    settings?.apply {
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .clickable {
                                    // The action gets the entry's state as it is before the tap,
                                    // so a Music value of true leads to setMusic(false). The popup
                                    // then closes, whichever entry was tapped.
                                    onClick(this@apply.value.value)
                                    showSettingsPopup.value = false
                                }
                                .padding(15.dp),
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            // The icon follows the entry's state: image when true, imageOff when
                            // false.
                            val img = if (value.value) image else imageOff
                            val imgRequest = ImageRequest
                                .Builder(context)
                                .data(img)
                                .build()

                            // The painter is remembered across recompositions and loads the chosen
                            // drawable through the current Coil image loader.
                            val imgPainter = rememberImagePainter(
                                imgRequest,
                                imageLoader = LocalImageLoader.current,
                                ImagePainter.ExecuteCallback.Default
                            )

                            // The icon has no content description because the title text beside it
                            // carries the label.
                            Image(
                                painter = imgPainter,
                                contentDescription = null,
                                modifier = Modifier.size(30.dp),
                                contentScale = ContentScale.Crop
                            )
                            Spacer(modifier = Modifier.width(20.dp))
                            Text(
                                text = title,
                                fontWeight = FontWeight.SemiBold,
                                fontSize = 16.sp,
                            )

                        }

                    }
                }
            }

        }
    }
}
