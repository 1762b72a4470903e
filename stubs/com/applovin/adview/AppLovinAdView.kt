/*
 * Stand-in for the ad views of the AppLovin ad SDK, an ad service that is not rebuilt here: only
 * the members that the workers call. Loads and shows go through the SDK's ad service.
 */
package com.applovin.adview

import android.content.Context
import com.applovin.sdk.AppLovinAd
import com.applovin.sdk.AppLovinAdClickListener
import com.applovin.sdk.AppLovinAdDisplayListener
import com.applovin.sdk.AppLovinAdLoadListener
import com.applovin.sdk.AppLovinAdRewardListener
import com.applovin.sdk.AppLovinAdVideoPlaybackListener
import com.applovin.sdk.AppLovinSdk

class AppLovinIncentivizedInterstitial private constructor(
    private val zoneId: String?,
    private val sdk: AppLovinSdk
) {
    var userIdentifier: String? = null
        private set

    val isAdReadyToDisplay: Boolean
        get() = sdk.adService.readyAd != null

    fun setUserIdentifier(userId: String?) {
        userIdentifier = userId
    }

    fun preload(listener: AppLovinAdLoadListener) {
        sdk.adService.load(zoneId, listener)
    }

    fun show(
        ad: AppLovinAd,
        context: Context,
        rewardListener: AppLovinAdRewardListener,
        playbackListener: AppLovinAdVideoPlaybackListener,
        displayListener: AppLovinAdDisplayListener,
        clickListener: AppLovinAdClickListener
    ) {
        // In this stub context and clickListener are ignored, so a click is never reported;
        // AppLovin shows the ad in the given context and calls the click listener on a click.
        sdk.adService.show(ad, displayListener, playbackListener, rewardListener)
    }

    fun dismiss() {
        sdk.adService.dismiss()
    }

    companion object {
        fun create(zoneId: String?, sdk: AppLovinSdk): AppLovinIncentivizedInterstitial {
            return AppLovinIncentivizedInterstitial(zoneId, sdk)
        }

        fun create(sdk: AppLovinSdk): AppLovinIncentivizedInterstitial {
            return AppLovinIncentivizedInterstitial(null, sdk)
        }
    }
}

class AppLovinInterstitialAdDialog internal constructor(private val sdk: AppLovinSdk) {
    private var displayListener: AppLovinAdDisplayListener? = null
    private var playbackListener: AppLovinAdVideoPlaybackListener? = null
    var clickListener: AppLovinAdClickListener? = null
        private set
    var loadListener: AppLovinAdLoadListener? = null
        private set

    val isAdReadyToDisplay: Boolean
        get() = sdk.adService.readyAd != null

    fun setAdClickListener(listener: AppLovinAdClickListener) {
        clickListener = listener
    }

    fun setAdDisplayListener(listener: AppLovinAdDisplayListener) {
        displayListener = listener
    }

    fun setAdVideoPlaybackListener(listener: AppLovinAdVideoPlaybackListener) {
        playbackListener = listener
    }

    fun setAdLoadListener(listener: AppLovinAdLoadListener) {
        loadListener = listener
    }

    fun showAndRender(ad: AppLovinAd) {
        sdk.adService.show(ad, displayListener, playbackListener, null)
    }

    fun dismiss() {
        sdk.adService.dismiss()
    }
}

object AppLovinInterstitialAd {
    fun create(sdk: AppLovinSdk, context: Context): AppLovinInterstitialAdDialog {
        return AppLovinInterstitialAdDialog(sdk)
    }
}
