/*
 * Connects the Facebook Audience Network SDK to the AdnetworkWorker lifecycle, serving a rewarded
 * video or an interstitial depending on isRewardVideo. initWorker applies global AdSettings and
 * stores the placement id. preload builds a fresh ad object with its own listener and starts a
 * load, guarded by the shared loading flag. Only when onAdLoaded confirms a matching placement id
 * is the ad stored in rewardedVideoAd or interstitialAd, which isPrepared, play and destroy then
 * use. The completed flag, which play resets, keeps impression and completion events from being
 * reported twice.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdSettings
import com.facebook.ads.InterstitialAd
import com.facebook.ads.InterstitialAdListener
import com.facebook.ads.RewardedVideoAd
import com.facebook.ads.S2SRewardedVideoAdListener

internal class AdnetworkWorker_6016 : AdnetworkWorker() {
    /**
     * Stays null when placement_id is missing or empty; in that case preload never starts a load.
     */
    private var placementId: String? = null

    /**
     * Assigned only from onAdLoaded, not when preload creates the object.
     */
    private var rewardedVideoAd: RewardedVideoAd? = null
    private var interstitialAd: InterstitialAd? = null

    override fun initWorker() {
        configureAdSettings()

        // A null value takes the elvis branch and logs. An empty string makes the let return Unit,
        // so placementId stays null and nothing is logged.
        params.getString("placement_id")
            ?.let { if (it.isNotEmpty()) { placementId = it } }
            ?: logger.debug_e("adfurikun", "${workerName()}initWorker - placement_id is null")
    }

    private fun configureAdSettings() {
        AdSettings.setVideoAutoplay(true)
        AdSettings.setVideoAutoplayOnMobile(true)
        // The test ad type and test device are set only when the SDK reports test mode for this
        // context.
        if (AdSettings.isTestMode(activity.applicationContext)) {
            AdSettings.setTestAdType(AdSettings.TestAdType.VIDEO_HD_16_9_46S_APP_INSTALL)
            AdSettings.addTestDevice(TestModeInfo.fanHash)
        }
    }

    override fun isEnable(): Boolean {
        // Passes this worker's network key and an SDK class name to checkAvailable.
        return checkAvailable(
                "6016",
                "com.facebook.ads.AdSettings"
        )
    }

    override fun preload() {
        // Each call creates a new ad object with its own listener. The loading flag blocks a
        // second load while one is in flight; onError or onAdLoaded clears it.
        placementId?.let { placementId ->
            if (isRewardVideo) {
                val rewardedVideoAd = createRewardedVideoAd(placementId)
                if (rewardedVideoAd != null && !rewardedVideoAd.isAdLoaded && !loading) {
                    loading = true
                    rewardedVideoAd.loadAd()
                }
            } else {
                val interstitialAd = createInterstitialAd(placementId)
                if (interstitialAd != null && !interstitialAd.isAdLoaded && !loading) {
                    loading = true
                    interstitialAd.loadAd()
                }
            }
        }
    }

    override fun isPrepared(): Boolean {
        // 広告準備完了か
        val isActive =
                if (isRewardVideo) {
                    // A null ad, an ad not yet loaded, an ad the SDK has invalidated, or a
                    // destroyed worker all give false.
                    rewardedVideoAd?.let {
                        it.isAdLoaded
                                && (!it.isAdInvalidated)
                                && (!isDestroyed)
                    } ?: false
                } else {
                    interstitialAd?.let {
                        it.isAdLoaded
                                && (!it.isAdInvalidated)
                                && (!isDestroyed)
                    } ?: false
                }
        logger.debug("adfurikun", "${workerName()}: try isPrepared: $isActive")
        return isActive
    }

    override fun play() {
        logger.debug("adfurikun", "${workerName()} : play")

        // Reset before show so that this playback's impression and completion callbacks are not
        // ignored.
        completed = false
        if (isRewardVideo) {
            rewardedVideoAd?.show()
        } else {
            interstitialAd?.show()
        }
        isPlaying = true
    }

    private fun createRewardedVideoAd(placementId: String): RewardedVideoAd? {
        return RewardedVideoAd(activity.applicationContext, placementId).apply {
            this.setAdListener(object : S2SRewardedVideoAdListener() {
                override fun onRewardedVideoCompleted() {
                    // Repeated completion callbacks are dropped, so the reward is notified once
                    // per playback.
                    if (completed) {
                        return
                    }
                    logger.debug("adfurikun", "${workerName()} : Listener.onRewardedVideoCompleted")
                    // Playback is marked over before the completed and rewarded notifications go
                    // out.
                    isPlaying = false
                    notifyCompleted()
                    notifyRewarded()
                    completed = true
                }

                override fun onLoggingImpression(ad: Ad?) {
                    if (completed) {
                        return
                    }
                    logger.debug("adfurikun", "${workerName()} : Listener.onLoggingImpression")
                    // The impression is tracked before notifyStarted; unlike the interstitial
                    // listener, this one does not set completed here.
                    trackImpression()
                    notifyStarted()
                }

                override fun onRewardedVideoClosed() {
                    logger.debug("adfurikun", "${workerName()} : Listener.onRewardedVideoClosed")
                    // Closing is reported as dismissed then closed; this handler sends no
                    // completion of its own.
                    notifyDismissed()
                    notifyClosed()
                }

                override fun onError(ad: Ad?, adError: AdError?) {
                    // loading is cleared even after destroy, but notifications are sent only while
                    // the worker is not destroyed.
                    loading = false
                    if (!isDestroyed) {
                        // A null error is reported as code 0 with an empty message.
                        val code = adError?.errorCode ?: 0
                        val msg = adError?.errorMessage ?: ""

                        logger.debug("adfurikun", "${workerName()} : Listener.onError $code $msg")
                        notifyError(code, msg)
                        notifyClosed()
                    }
                }

                override fun onAdLoaded(ad: Ad?) {
                    loading = false
                    // A null ad clears loading and is logged, but sends neither success nor
                    // failure.
                    ad?.let {
                        // ロード完了した広告のplacementIdが一致するかチェック
                        if (it.placementId == placementId) {
                            // Storing the ad makes it the one that isPrepared checks and play
                            // shows.
                            rewardedVideoAd = it as RewardedVideoAd
                            notifyLoadSuccess()
                        } else {
                            logger.debug_e("adfurikun", "${workerName()} : Listener.onAdLoaded placementId unmatched")
                            notifyLoadFailure()
                        }
                    }
                    logger.debug("adfurikun", "${workerName()} : Listener.onAdLoaded placementId=$placementId")
                }

                override fun onAdClicked(ad: Ad?) {
                    logger.debug("adfurikun", "${workerName()} : Listener.onAdClicked placementId=$placementId")
                }

                // Server-to-server reward results are only logged; the reward itself is notified
                // from onRewardedVideoCompleted.
                override fun onRewardServerSuccess() {
                    logger.debug("adfurikun", "${workerName()} : [Server to Server] Listener.onRewardServerSuccess placementId=$placementId")
                }

                override fun onRewardServerFailed() {
                    logger.debug("adfurikun", "${workerName()} : [Server to Server] Listener.onRewardServerFailed placementId=$placementId")
                }
            })
        }
    }

    private fun createInterstitialAd(placementId: String): InterstitialAd? {
        return InterstitialAd(activity.applicationContext, placementId)
                .apply {
                    this.setAdListener(object : InterstitialAdListener {

                        override fun onInterstitialDisplayed(ad: Ad?) {
                            logger.debug("adfurikun", "${workerName()} : Listener.onInterstitialDisplayed")
                        }

                        override fun onAdClicked(ad: Ad?) {
                            logger.debug("adfurikun", "${workerName()} : Listener.onAdClicked placementId=$placementId")
                        }

                        // With no completed guard, every dismiss sends completed, rewarded,
                        // dismissed and closed, even after onLoggingImpression has set completed.
                        override fun onInterstitialDismissed(ad: Ad?) {
                            logger.debug("adfurikun", "${workerName()} : Listener.onInterstitialDismissed")
                            notifyCompleted()
                            notifyRewarded()
                            notifyDismissed()
                            notifyClosed()
                        }

                        override fun onError(ad: Ad?, err: AdError?) {
                            loading = false
                            if (!isDestroyed) {
                                val code = err?.errorCode ?: 0
                                val msg = err?.errorMessage ?: ""

                                logger.debug("adfurikun", "${workerName()} : Listener.onError $code $msg")
                                notifyError(code, msg)
                                notifyClosed()
                            }
                        }

                        override fun onAdLoaded(ad: Ad?) {
                            loading = false
                            ad?.let {
                                // ロード完了した広告のplacementIdが一致するかチェック
                                if (it.placementId == placementId) {
                                    // Same placement check and storage as the rewarded listener,
                                    // here filling interstitialAd.
                                    interstitialAd = it as InterstitialAd
                                    notifyLoadSuccess()
                                } else {
                                    logger.debug_e("adfurikun", "${workerName()} : Listener.onAdLoaded placementId unmatched")
                                    notifyLoadFailure()
                                }
                            }
                            logger.debug("adfurikun", "${workerName()} : Listener.onAdLoaded placementId=$placementId")
                        }

                        override fun onLoggingImpression(ad: Ad?) {
                            if (completed) {
                                return
                            }
                            logger.debug("adfurikun", "${workerName()} : Listener.onLoggingImpression")
                            trackImpression()
                            notifyStarted()
                            // Setting completed after the first impression makes later impressions
                            // ignored until play resets it.
                            completed = true
                        }
                    })
                }
    }


    override fun getAdnetworkKey(): String {
        // Same key that isEnable passes to checkAvailable.
        return "6016"
    }

    override fun getAdnetworkName(): String {
        return "Facebook Audience Networks"
    }

    override fun isProvideTestMode(): Boolean {
        return true
    }

    override fun destroy() {
        // Each held ad is destroyed and its field set to null, so isPrepared afterwards returns
        // false for both formats.
        rewardedVideoAd?.let {
            it.destroy()
            this.rewardedVideoAd = null
        }
        interstitialAd?.let {
            it.destroy()
            this.interstitialAd = null
        }
    }
}
