/*
 * Stand-in for the AppLovin ad SDK, an ad service that is not rebuilt here: only the members that
 * the workers call. Its ad service fills every load with an ad for the zone asked for, and a show
 * plays the video to the end and hides it; a test sets servedZoneId, errorCode, percentPlayed or
 * fullyWatched on the ad service for anything else. Callbacks come on the main looper.
 */
package com.applovin.sdk

import android.content.Context
import android.os.Handler
import android.os.Looper

class AppLovinSdkSettings

enum class AppLovinAdSize { INTERSTITIAL }

class AppLovinAd(val zoneId: String?)

interface AppLovinAdLoadListener {
    fun adReceived(appLovinAd: AppLovinAd)
    fun failedToReceiveAd(errorCode: Int)
}

interface AppLovinAdRewardListener {
    fun userRewardVerified(appLovinAd: AppLovinAd?, rewardParams: Map<String, String>?)
    fun userOverQuota(appLovinAd: AppLovinAd?, rewardParams: Map<String, String>?)
    fun validationRequestFailed(appLovinAd: AppLovinAd?, i: Int)
    fun userDeclinedToViewAd(appLovinAd: AppLovinAd?)
    fun userRewardRejected(appLovinAd: AppLovinAd?, rewardParams: Map<String, String>?)
}

interface AppLovinAdVideoPlaybackListener {
    fun videoPlaybackEnded(appLovinAd: AppLovinAd, percentPlayed: Double, wasFullyWatched: Boolean)
    fun videoPlaybackBegan(appLovinAd: AppLovinAd)
}

interface AppLovinAdClickListener {
    fun adClicked(ad: AppLovinAd)
}

interface AppLovinAdDisplayListener {
    fun adHidden(appLovinAd: AppLovinAd)
    fun adDisplayed(appLovinAd: AppLovinAd)
}

object AppLovinPrivacySettings {
    private var consent = false

    fun setHasUserConsent(hasUserConsent: Boolean, context: Context) {
        consent = hasUserConsent
    }

    fun hasUserConsent(context: Context): Boolean {
        return consent
    }
}

class AppLovinSdk private constructor() {
    val adService = AppLovinAdService()

    companion object {
        private val instances = HashMap<Pair<String, Context>, AppLovinSdk>()

        fun getInstance(sdkKey: String, settings: AppLovinSdkSettings, context: Context): AppLovinSdk {
            return instances.getOrPut(sdkKey to context) { AppLovinSdk() }
        }
    }
}

class AppLovinAdService internal constructor() {
    /** The zone of the ads served; null: the one asked for. */
    var servedZoneId: String? = null
    /** The error code that the next loads fail with; 0: they fill. */
    var errorCode = 0
    var percentPlayed = 100.0
    var fullyWatched = true
    /** The ad served last and not shown yet. */
    internal var readyAd: AppLovinAd? = null
    /** Hides the ad on screen; null while none is. */
    private var hide: (() -> Unit)? = null
    private val main = Handler(Looper.getMainLooper())

    fun loadNextAdForZoneId(zoneId: String, listener: AppLovinAdLoadListener) {
        load(zoneId, listener)
    }

    fun loadNextAd(size: AppLovinAdSize, listener: AppLovinAdLoadListener) {
        load(null, listener)
    }

    internal fun load(zoneId: String?, listener: AppLovinAdLoadListener) {
        main.post {
            if (errorCode != 0) {
                listener.failedToReceiveAd(errorCode)
            } else {
                val ad = AppLovinAd(servedZoneId ?: zoneId)
                readyAd = ad
                listener.adReceived(ad)
            }
        }
    }

    internal fun show(
        ad: AppLovinAd,
        display: AppLovinAdDisplayListener?,
        playback: AppLovinAdVideoPlaybackListener?,
        reward: AppLovinAdRewardListener?
    ) {
        if (hide != null) return
        if (readyAd === ad) readyAd = null
        hide = {
            hide = null
            display?.adHidden(ad)
        }
        main.post {
            if (hide == null) return@post
            display?.adDisplayed(ad)
            playback?.videoPlaybackBegan(ad)
            main.post {
                if (hide == null) return@post
                playback?.videoPlaybackEnded(ad, percentPlayed, fullyWatched)
                if (fullyWatched) reward?.userRewardVerified(ad, emptyMap())
                hide?.invoke()
            }
        }
    }

    internal fun dismiss() {
        hide?.invoke()
    }
}
