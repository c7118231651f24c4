/*
 * Builds the app's root screen: a Scaffold whose top bar offers back navigation and a settings
 * toggle, and whose body wraps a NavHost inside an ad container. ContainerView owns the
 * NavController and one shared Boolean state. The top bar reads the back stack to decide whether
 * to show a back button and flips that Boolean, and the body shows SettingsPopup while it is true.
 * Routes carry integer type, pack and level arguments that are handed to each screen along with
 * the view model. On first composition it collects the stored music setting and initializes the
 * sound manager with it.
 */
package com.taldario.puzzle_ball_challenge.views

import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Scaffold
import androidx.compose.material.TopAppBar
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Settings
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavGraph
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import com.google.android.gms.ads.AdSize
import com.taldario.puzzle_ball_challenge.AdViewComposableContainer
import com.taldario.puzzle_ball_challenge.MainViewModel
import com.taldario.puzzle_ball_challenge.SoundsManager
import com.taldario.puzzle_ball_challenge.database.getMusic
import kotlinx.coroutines.launch

/**
 * Top bar with an empty title; the settings button inverts the shared flag, so a second tap hides
 * the popup again.
 */
@Composable
fun ContainerTopBar(navController: NavHostController, entry: NavBackStackEntry?, showSettingsPopup: MutableState<Boolean>) {
    TopAppBar(
        title = {
        },
        navigationIcon = {
            // Back navigation button, shown only when there is a screen to go back to
            if (navController.backQueue.filter { it.destination !is NavGraph }.count() > 1) {
                IconButton(onClick = { navController.navigateUp() },
                    content = {
                    Icon(Icons.Filled.ArrowBack, contentDescription = "Back")
                })
            }
        },
        actions = {
            IconButton(onClick = { showSettingsPopup.value = !showSettingsPopup.value },
                content = {
                Icon(Icons.Filled.Settings, contentDescription = "Settings")
            })
        })
}

@Composable
fun ContainerView(viewModel: MainViewModel, adSize: AdSize, triggerRewardVideo: () -> Unit, askReview: () -> Unit) {
    val navController = rememberNavController() // Remember the NavController
    // Collecting the back stack flow as state makes this composable recompose on every navigation,
    // which re-runs the top bar's back-button check; the value is null until the first entry is
    // emitted.
    val navEntry = navController.currentBackStackEntryFlow.collectAsState(initial = null)
    // Shared popup visibility: the top bar toggles it, the body reads it, and SettingsPopup
    // receives the MutableState itself so it can change it too.
    val showSettingsPopup = remember { mutableStateOf(false) }
    var coroutineScope = rememberCoroutineScope()
    var ctx = LocalContext.current


    // Keyed on Unit, so the block starts once when ContainerView enters composition rather than on
    // each recomposition.
    LaunchedEffect(Unit) {
        coroutineScope.launch {

            //init music
            getMusic(ctx).collect {
                // Runs for every value the music setting emits, so each change updates
                // musicEnabled and calls initialize again with the new value.
                SoundsManager.Shared.musicEnabled.value = it
                SoundsManager.Shared.initialize(ctx)
            }

        }
    }

    // The hex string is parsed into an ARGB int and wrapped as a Compose Color on each
    // recomposition.
    val backgroundColor = Color(android.graphics.Color.parseColor("#F5DFAE"))
    Scaffold(
        topBar = {
            // Displaying the top bar with a back button and settings icon
            ContainerTopBar(navController, navEntry.value, showSettingsPopup)
        }, backgroundColor = backgroundColor, content = {
            AdViewComposableContainer(adSize) {
                // Define the NavHost to display different composables based on the current route
                NavHost(navController = navController, startDestination = "home") {
                    // Start destination; navigating back from it leaves no screen entry to return
                    // to, so no back button is shown.
                    composable("home") {
                        HomeView(navController)
                    }
                    composable("premium") {
                        Premium(navController)
                    }
                    // Arguments are typed as Int, so a route such as "packs/2" yields type 2.
                    composable(
                        "packs/{type}",
                        arguments = listOf(
                            navArgument("type") { type = NavType.IntType },
                        )
                    ) { backStackEntry ->
                        val type = backStackEntry.arguments?.getInt("type") // Get the 'type' parameter

                        PacksView(
                            navController,
                            viewModel,
                            type ?: 0
                        ) // Use 0 as a default if 'type' is null
                    }
                    composable(
                        "levels/{type}/{pack}",
                        arguments = listOf(
                            navArgument("type") { type = NavType.IntType },
                            navArgument("pack") { type = NavType.IntType }
                        )
                    ) { backStackEntry ->
                        val type = backStackEntry.arguments?.getInt("type") // Get the 'type' parameter
                        // Both values are null only when the entry has no arguments bundle.
                        val pack = backStackEntry.arguments?.getInt("pack") // Get the 'pack' parameter

                        LevelsView(
                            navController,
                            viewModel,
                            type ?: 0,
                            pack ?: 0
                        ) // Use 0 for null cases
                    }
                    // For example "game/1/3/5" gives type 1, pack 3 and level 5.
                    composable(
                        "game/{type}/{pack}/{level}",
                        arguments = listOf(
                            navArgument("type") { type = NavType.IntType },
                            navArgument("pack") { type = NavType.IntType },
                            navArgument("level") { type = NavType.IntType }
                        )
                    ) { backStackEntry ->
                        val type = backStackEntry.arguments?.getInt("type") // Get the 'type' parameter
                        val pack = backStackEntry.arguments?.getInt("pack") // Get the 'pack' parameter
                        val level = backStackEntry.arguments?.getInt("level") // Get the 'level' parameter

                        // The reward-video callback goes to the game screen as well as to the
                        // settings popup.
                        Game(
                            navController,
                            viewModel,
                            type ?: 0,
                            pack ?: 0,
                            level ?: 0,
                            triggerRewardVideo
                        ) // Use 0 for null cases
                    }
                }

                // Checked on each recomposition; once the flag is set back to false, the popup
                // leaves composition.
                if (showSettingsPopup.value == true) {
                    SettingsPopup(navController, showSettingsPopup, triggerRewardVideo, askReview)
                }
            }
        })

}
