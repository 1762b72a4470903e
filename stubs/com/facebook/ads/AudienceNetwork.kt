/*
 * Stand-in for the Audience Network ad SDK, an ad service that is not rebuilt here: only the
 * members that the workers call. It fills every load with an ad for the placement asked for, and a
 * show plays the ad to the end and closes. A test sets Ad.nextError, Ad.servedPlacementId,
 * Ad.callbacksPerShow or AdSettings.testMode for anything else. Callbacks come on the main
 * looper.
 */
package com.facebook.ads

import android.content.Context
import android.os.Handler
import android.os.Looper

class AdError(val errorCode: Int, val errorMessage: String)

object AdSettings {
    enum class TestAdType { VIDEO_HD_16_9_46S_APP_INSTALL }

    /** Whether the SDK reports test mode. */
    var testMode = false
    var testAdType: TestAdType? = null
        private set
    val testDevices = mutableListOf<String>()
    var autoplay = false
        private set
    var autoplayOnMobile = false
        private set

    fun setVideoAutoplay(autoplay: Boolean) {
        this.autoplay = autoplay
    }

    fun setVideoAutoplayOnMobile(autoplay: Boolean) {
        autoplayOnMobile = autoplay
    }

    fun isTestMode(context: Context): Boolean {
        return testMode
    }

    fun setTestAdType(type: TestAdType) {
        testAdType = type
    }

    fun addTestDevice(deviceHash: String) {
        testDevices.add(deviceHash)
    }
}

abstract class Ad(placementId: String) {
    /** The placement of the ad that the network served. */
    var placementId = placementId
        private set
    var isAdLoaded = false
        private set
    var isAdInvalidated = false
        private set
    private var showing = false
    private val main = Handler(Looper.getMainLooper())

    fun loadAd() {
        main.post {
            if (isAdInvalidated) return@post
            val error = nextError
            if (error != null) {
                failed(error)
            } else {
                placementId = servedPlacementId ?: placementId
                isAdLoaded = true
                loaded()
            }
        }
    }

    fun show() {
        if (!isAdLoaded || showing) return
        showing = true
        main.post {
            if (!showing) return@post
            showing = false
            isAdLoaded = false
            played()
        }
    }

    fun destroy() {
        showing = false
        isAdLoaded = false
        isAdInvalidated = true
    }

    protected abstract fun loaded()
    protected abstract fun failed(error: AdError)
    protected abstract fun played()

    companion object {
        /** The error that the next loads end in; null: they fill. */
        var nextError: AdError? = null
        /** The placement of the ads served; null: the one asked for. */
        var servedPlacementId: String? = null
        /** How often the network sends each playback callback in a show. */
        var callbacksPerShow = 1
    }
}

abstract class S2SRewardedVideoAdListener {
    abstract fun onRewardedVideoCompleted()
    abstract fun onLoggingImpression(ad: Ad?)
    abstract fun onRewardedVideoClosed()
    abstract fun onError(ad: Ad?, adError: AdError?)
    abstract fun onAdLoaded(ad: Ad?)
    abstract fun onAdClicked(ad: Ad?)
    abstract fun onRewardServerSuccess()
    abstract fun onRewardServerFailed()
}

class RewardedVideoAd(context: Context, placementId: String) : Ad(placementId) {
    private var listener: S2SRewardedVideoAdListener? = null

    fun setAdListener(listener: S2SRewardedVideoAdListener) {
        this.listener = listener
    }

    override fun loaded() {
        listener?.onAdLoaded(this)
    }

    override fun failed(error: AdError) {
        listener?.onError(this, error)
    }

    override fun played() {
        repeat(callbacksPerShow) { listener?.onLoggingImpression(this) }
        repeat(callbacksPerShow) { listener?.onRewardedVideoCompleted() }
        listener?.onRewardServerSuccess()
        listener?.onRewardedVideoClosed()
    }
}

interface InterstitialAdListener {
    fun onInterstitialDisplayed(ad: Ad?)
    fun onAdClicked(ad: Ad?)
    fun onInterstitialDismissed(ad: Ad?)
    fun onError(ad: Ad?, err: AdError?)
    fun onAdLoaded(ad: Ad?)
    fun onLoggingImpression(ad: Ad?)
}

class InterstitialAd(context: Context, placementId: String) : Ad(placementId) {
    private var listener: InterstitialAdListener? = null

    fun setAdListener(listener: InterstitialAdListener) {
        this.listener = listener
    }

    override fun loaded() {
        listener?.onAdLoaded(this)
    }

    override fun failed(error: AdError) {
        listener?.onError(this, error)
    }

    override fun played() {
        listener?.onInterstitialDisplayed(this)
        repeat(callbacksPerShow) { listener?.onLoggingImpression(this) }
        listener?.onInterstitialDismissed(this)
    }
}
