package com.taldario.puzzle_ball_challenge

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import com.google.android.gms.ads.AdSize
import com.taldario.puzzle_ball_challenge.common.AdUtility
import com.taldario.puzzle_ball_challenge.views.ContainerView

/**
 * The app's start: shows ContainerView and hands it the activity's view model, the banner size,
 * the rewarded video and the store review page.
 */
class MainActivity : ComponentActivity() {
    private val viewModel: MainViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            ContainerView(
                viewModel,
                AdSize.BANNER,
                triggerRewardVideo = {
                    AdUtility.Shared.showRewarded(this, this) { viewModel.incrementHintsReqEnqueue() }
                },
                askReview = {
                    try {
                        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packageName")))
                    } catch (e: Exception) {
                    }
                }
            )
        }
    }

    override fun onResume() {
        super.onResume()
        SoundsManager.Shared.onResume()
        AdUtility.Shared.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        SoundsManager.Shared.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The sound pool is not made again, so it is released only when the app's activity ends.
        if (isFinishing) SoundsManager.Shared.onDestroy()
    }
}
