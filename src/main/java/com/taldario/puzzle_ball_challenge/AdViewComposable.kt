package com.taldario.puzzle_ball_challenge

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.taldario.puzzle_ball_challenge.common.AdUtility

/* The Composable ad view, shows the banner */
@Composable
fun AdViewComposable(adSize: AdSize) {
    val context = LocalContext.current
    // Keyed on Unit, so initialization runs once each time this composable enters composition, not
    // on every recomposition.
    LaunchedEffect(key1 = Unit) {
        AdUtility.Shared.initialize(context)
    }

    Box(
        modifier = Modifier
            .background(Color.White)
            .fillMaxWidth()
            .height(adSize.height.dp),
        contentAlignment = Alignment.Center
    ) {
        // Until AdUtility reports ready, the box stays empty but keeps the banner's height, so the
        // surrounding layout does not shift when the ad appears.
        if (AdUtility.Shared.isReady.value) {
            val adView = rememberAdMobWithLifecycle(adSize)
            AndroidView(factory = { adView })
        }
    }
}

/* An utility to create the AdView in the correct composable container */
@Composable
fun AdViewComposableContainer(adSize: AdSize, content: @Composable () -> Unit) {
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // weight(1f) gives the content all height left over after the banner, keeping the banner
        // pinned below it.
        Box(
            modifier = Modifier.fillMaxSize().weight(1f)
        ) {
            content()
        }
        AdViewComposable(adSize)
    }
}

/**
 * Forwards host lifecycle changes to the AdView; all other events are ignored.
 */
private fun getAdLifecycleObserver(adView: AdView): LifecycleEventObserver =
    LifecycleEventObserver { _, event ->
        when (event) {
            Lifecycle.Event.ON_RESUME -> adView.resume()
            Lifecycle.Event.ON_PAUSE -> adView.pause()
            Lifecycle.Event.ON_DESTROY -> adView.destroy()
            else -> {}
        }
    }


/*
 * The ad view with lifecycle management.
 */
@Composable
private fun rememberAdMobWithLifecycle(size: AdSize): AdView {
    val context = LocalContext.current

    // Create an ad view and remember it
    val adView = remember {
        // remember has no key, so size is read only when the view is first created.
        AdView(context).apply {
            setAdSize(size)
            adUnitId = "ca-app-pub-0000000000000000/0000000000"
        }
    }

    // Request ad
    adView.loadAd(AdRequest.Builder().build())

    // Leaving composition destroys the view; a new lifecycle owner alone does not.
    DisposableEffect(adView) {
        onDispose { adView.destroy() }
    }

    val lifecycle = LocalLifecycleOwner.current.lifecycle
    // Keyed on lifecycle and adView, so a new lifecycle owner gets a fresh observer and the old
    // one is removed.
    DisposableEffect(lifecycle, adView) {
        // Create an observer that resumes, pauses, and destroys the ad view
        // on lifecycle events
        val observer = getAdLifecycleObserver(adView)

        lifecycle.addObserver(observer)

        // Only the observer is unregistered here; the view lives on for the next owner.
        onDispose {
            lifecycle.removeObserver(observer)
        }
    }

    return adView
}
