/*
 * Keeps one shared rewarded ad for the whole app and shows it on request. initialize starts the
 * Mobile Ads SDK once and loads the first ad when the SDK finishes. onResume and the show
 * callbacks request new ads after that. All state sits in the companion: the cached ad,
 * Compose-observable flags, and the time of the last load request, which is used to space out
 * loads.
 */
package com.taldario.puzzle_ball_challenge.common

import android.app.Activity
import android.content.Context
import android.os.SystemClock
import androidx.compose.runtime.mutableStateOf
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback

class AdUtility {
    companion object Shared {
        private var TAG: String="AdUtility"
        private var mRewardedAd: RewardedAd? = null

        val isReady = mutableStateOf(false)
        val alreadyCalled = mutableStateOf(false)
        private var lastLoadTime: Long = 0L

        fun initialize(context: Context) {
            // Both flags are checked, and alreadyCalled is set before the asynchronous SDK start,
            // so a second call made before the SDK callback arrives does nothing.
            if (!isReady.value && !alreadyCalled.value) {
                alreadyCalled.value = true
                MobileAds.initialize(context) { _ ->
                    isReady.value = true
                    loadRewarded(context)
                }
            }
        }

        fun loadRewarded(context: Context) {
            // A load within 5000 ms of the previous request is skipped. For example, a request at
            // 10000 ms followed by one at 13000 ms returns early, but one at 15000 ms goes ahead.
            // The timestamp is recorded before the result arrives, so failed loads also count.
            if (SystemClock.elapsedRealtime() - lastLoadTime < 5000) return // 5\uCD08 \uC774\uB0B4 \uC7AC\uB85C\uB4DC \uBC29\uC9C0
            lastLoadTime = SystemClock.elapsedRealtime()

            RewardedAd.load(context, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", AdRequest.Builder().build(), object : RewardedAdLoadCallback() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    mRewardedAd = null
                }

                override fun onAdLoaded(rewardedAd: RewardedAd) {
                    mRewardedAd = rewardedAd
                }
            })
        }

        // Foreground\uAC00 \uB418\uBA74 \uBBF8\uB9AC \uB85C\uB4DC\uB9CC \uD574\uB454\uB2E4
        fun onResume(context: Context) {
            // Before the SDK is ready, resuming does not load an ad.
            if (isReady.value) loadRewarded(context)
        }

        fun showRewarded(
            context: Context,
            activity: Activity,
            onReward: () -> Unit
        ) {
            // With no cached ad, nothing is shown and onReward is not called. Only a reload is
            // started, and it is still subject to the 5-second gap.
            if (mRewardedAd == null) {
                loadRewarded(context) // \uC989\uC2DC \uBCF4\uCDA9 \uB85C\uB4DC \uC2DC\uB3C4
                return
            }

            // Full screen callbacks
            mRewardedAd?.fullScreenContentCallback = object : FullScreenContentCallback() {
                override fun onAdDismissedFullScreenContent() {
                    // The cached ad is cleared after it is dismissed, so the same ad is never
                    // shown twice.
                    mRewardedAd = null
                    // \uC644\uC804\uD788 \uB2EB\uD78C \uB4A4 \uB2E4\uC74C \uAD11\uACE0 \uBBF8\uB9AC \uB85C\uB4DC
                    loadRewarded(context)
                }
                override fun onAdFailedToShowFullScreenContent(adError: AdError?) {
                    // An ad that failed to show is dropped too, and a fresh one is loaded.
                    mRewardedAd = null
                    loadRewarded(context)
                }
                override fun onAdShowedFullScreenContent() {
                }
            }

            // The lambda is the reward listener. It runs only when the user earns the reward, not
            // when the ad is dismissed.
            mRewardedAd?.show(activity) {
                onReward()
            }
        }
    }
}
