/*
 * Adapts the AppLovin SDK to the AdnetworkWorker lifecycle, and shows either an interstitial
 * dialog or an incentivized (reward) ad depending on isInterstitial(). initWorker must run first:
 * it reads the optional zone id, gets the SDK instance, creates the matching ad object and then
 * calls finishInit. preload requests an ad through loadAd, and the shared, lazily built load
 * listener stores the accepted ad in loadedAd, which isPrepared and play both need. The display
 * and playback listeners turn SDK callbacks into the base class's start, finish, incomplete and
 * close notifications, and isShown blocks new preloads while an ad is on screen. destroy dismisses
 * both ad objects and clears the shared state.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import com.applovin.adview.AppLovinIncentivizedInterstitial
import com.applovin.adview.AppLovinInterstitialAd
import com.applovin.adview.AppLovinInterstitialAdDialog
import com.applovin.sdk.AppLovinAd
import com.applovin.sdk.AppLovinAdClickListener
import com.applovin.sdk.AppLovinAdDisplayListener
import com.applovin.sdk.AppLovinAdLoadListener
import com.applovin.sdk.AppLovinAdRewardListener
import com.applovin.sdk.AppLovinAdSize
import com.applovin.sdk.AppLovinAdVideoPlaybackListener
import com.applovin.sdk.AppLovinPrivacySettings
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkSettings

internal open class AdnetworkWorker_AppLovin :
    AdnetworkWorker() {

    /**
     * Network key returned by getAdnetworkKey and checked in isEnable; it is a protected var, so a
     * subclass can replace it.
     */
    protected var mAdnetworkKey: String = "6000"
    private val mAdnetworkName: String = "Applovin"

    /**
     * Each listener is built lazily by its getter and then reused, so every load and every show
     * goes through the same instance.
     */
    private var adLoadListener: AppLovinAdLoadListener? = null
    private var adRewardListener: AppLovinAdRewardListener? = null
    private var adPlaybackListener: AppLovinAdVideoPlaybackListener? = null
    private var adClickListener: AppLovinAdClickListener? = null
    private var adDisplayListener: AppLovinAdDisplayListener? = null

    /**
     * True from adDisplayed until adHidden; while it is set, preload does not start a load.
     */
    private var isShown = false

    /**
     * Last ad accepted by the load listener; isPrepared and play both need it to be non-null.
     */
    private var loadedAd: AppLovinAd? = null
    private var sdk: AppLovinSdk? = null
    private var interstitialAd: AppLovinInterstitialAdDialog? = null
    private var rewardAd: AppLovinIncentivizedInterstitial? = null
    /**
     * Optional zone id from the options. When it is null, loading ignores zones and isPrepared
     * skips the SDK's readiness check.
     */
    private var receivedZoneId: String? = null

    override fun initWorker() {
        isShown = false
        receivedZoneId = readZoneId()

        AppLovinPrivacySettings.setHasUserConsent(AdfurikunMovieOptions.hasUserConsent(), mActivity)
        val settings = AppLovinSdkSettings()
        sdk = AppLovinSdk.getInstance(
            "YOUR_APPLOVIN_SDK_KEY",
            settings,
            mActivity.applicationContext
        )
        sdk?.let {
            if (isInterstitial()) {
                // Interstitials get their click, display and playback listeners once here, while
                // reward ads get theirs on each show call in play.
                interstitialAd = AppLovinInterstitialAd.create(it, mActivity)
                interstitialAd?.apply {
                    setAdClickListener(getAdClickListener())
                    setAdDisplayListener(getAdDisplayListener())
                    setAdVideoPlaybackListener(getAdPlaybackListener())
                }
            } else {
                // With a zone id the reward ad is bound to that zone; without one, the SDK's
                // zone-less incentivized ad is created.
                if (receivedZoneId != null) {
                    rewardAd = AppLovinIncentivizedInterstitial.create(receivedZoneId, it)
                } else {
                    rewardAd = AppLovinIncentivizedInterstitial.create(it)
                }
                rewardAd?.apply {
                    setUserIdentifier(mUserId)
                }
            }
        }

        // A missing or blank package_name falls back to a fixed text; otherwise it is lower-cased,
        // e.g. "Com.Example.App" becomes "com.example.app".
        mPackageName = mOptions.getString("package_name")?.let {
            if (it.isBlank()) {
                "パッケージ名が未設定"
            } else {
                it.toLowerCase()
            }
        } ?: run {
            "パッケージ名が未設定"
        }

        // finishInit runs last, after the ad objects and the package name are set.
        finishInit()
    }

    /**
     * Returns zone_id when it is present. A RuntimeException from the options lookup is swallowed
     * and treated like a missing id, so both cases log "no zone_id" and return null.
     */
    private fun readZoneId(): String? {
        try {
            val zoneId = mOptions.getString("zone_id")
            if (zoneId != null) {
                mLog.debug_w("adfurikun", getLogPrefix() + "zone_id:" + zoneId)
                return zoneId
            }
        } catch (e: RuntimeException) {
        }

        mLog.debug_w("adfurikun", getLogPrefix() + "no zone_id")
        return null
    }

    override fun preload() {
        // mIsLoading prevents overlapping requests; both load-listener callbacks reset it.
        if (mIsLoading) {
            mLog.detail("adfurikun", getLogPrefix() + " : preload() already loading. skip")
            return
        }

        // No load starts while an ad is on screen; adHidden can reload on its own when mLoadMode
        // is 1.
        if (!isShown) {
            mIsLoading = true
            loadAd(getAdLoadListener())
        }
    }

    override fun isPrepared(): Boolean {
        // Not prepared while playing or before an ad is received. With a zone id, the current ad
        // object must also report isAdReadyToDisplay; without one, a received ad is enough.
        // Example: loadedAd is set and receivedZoneId is null, so the result is true even if
        // rewardAd reports not ready.
        val isPrepared = if (!isPlaying() && loadedAd != null) {
            val adReadyToDisplay = if (isInterstitial()) {
                interstitialAd?.isAdReadyToDisplay ?: false
            } else {
                rewardAd?.isAdReadyToDisplay ?: false
            }
            receivedZoneId == null || adReadyToDisplay
        } else {
            false
        }
        mLog.debug(
            "adfurikun",
            "%s: try isPrepared: %s".format(getLogPrefix(), isPrepared)
        )
        logAdState()
        return isPrepared
    }

    override fun play() {
        mLog.debug("adfurikun", getLogPrefix() + " : play")

        beforePlay()

        if (isInterstitial()) {
            // Interstitial path: it attaches the shared load listener again, renders the received
            // ad and returns. If either object is null, it falls through to the error log.
            interstitialAd?.run {
                loadedAd?.run {
                    setAdLoadListener(getAdLoadListener())
                    showAndRender(this)
                    setPlaying(true)
                    return
                }
            }
            mLog.debug_e(
                "adfurikun", (getLogPrefix() + ": play failed mLoadedAd=%s mInterstitialAd=%s").format(
                    loadedAd?.let { "not-null" } ?: "null",
                    interstitialAd?.let { "not-null" } ?: "null"
                )
            )

        } else {
            rewardAd?.run {
                // Reward path: the show call is given all four shared listeners, so the reward,
                // playback, display and click events of this show reach the same instances.
                loadedAd?.run {
                    show(
                        this,
                        mActivity,
                        getAdRewardListener(),
                        getAdPlaybackListener(),
                        getAdDisplayListener(),
                        getAdClickListener()
                    )
                    setPlaying(true)
                    return
                }
            }
            mLog.debug_e(
                "adfurikun",
                (getLogPrefix() + ": play failed mRewardAd=%s").format(rewardAd?.let { "not-null" } ?: "null")
            )
        }
        setPlaying(true)
    }

    /**
     * A reward load goes through the incentivized object's own preload. An interstitial load asks
     * the SDK ad service directly, by zone id when one was read and otherwise by INTERSTITIAL
     * size. Both report to the listener passed in.
     */
    private fun loadAd(listener: AppLovinAdLoadListener) {
        // isReward() and isInterstitial() pick the branch; if rewardAd is null, no reward request
        // is made.
        if (rewardAd != null && isReward()) {
            rewardAd?.apply {
                preload(listener)
            }
        }

        sdk?.let {
            // Needs both the SDK instance and the interstitial dialog from initWorker; if either
            // is missing, no request is made.
            interstitialAd?.run {
                if (isInterstitial()) {
                    receivedZoneId?.let { zoneId ->
                        it.adService.loadNextAdForZoneId(zoneId, listener)
                    } ?: run {
                        it.adService.loadNextAd(AppLovinAdSize.INTERSTITIAL, listener)
                    }
                }
            }
        }
    }

    private fun getAdLoadListener(): AppLovinAdLoadListener {
        if (null == adLoadListener) {
            adLoadListener = object : AppLovinAdLoadListener {
                // Clears mIsLoading first, then decides whether to keep the ad.
                override fun adReceived(appLovinAd: AppLovinAd) {
                    mIsLoading = false
                    // With no configured zone, every ad is accepted. With one, an ad from the same
                    // zone is always accepted, but an ad from another zone is kept only for reward
                    // ads; an interstitial clears loadedAd and reports no success. Example:
                    // configured "A" and received "B" on an interstitial, so isPrepared stays
                    // false.
                    receivedZoneId?.run {
                        val zoneId = appLovinAd.zoneId
                        if (this == zoneId) {
                            loadedAd = appLovinAd
                            notifyLoadSuccess()
                        } else {
                            // An interstitial only accepts an ad for the configured zone
                            if (isInterstitial()) {
                                loadedAd = null
                            } else {
                                loadedAd = appLovinAd
                                notifyLoadSuccess()
                            }
                        }
                        mLog.debug("adfurikun", getLogPrefix() + " : appLovinAd.getZoneId() == " + zoneId)
                    } ?: run {
                        loadedAd = appLovinAd
                        notifyLoadSuccess()
                    }
                    mLog.debug("adfurikun", getLogPrefix() + " : preload.adReceived ")
                }

                // Only clears the loading flag and logs; loadedAd keeps any ad received earlier.
                override fun failedToReceiveAd(errorCode: Int) {
                    mIsLoading = false
                    mLog.debug("adfurikun", getLogPrefix() + " : preload.failedToReceiveAd")
                }
            }
        }
        // The field is set just above when it is null, so this returns the cached instance.
        return adLoadListener as AppLovinAdLoadListener
    }

    private fun getAdPlaybackListener(): AppLovinAdVideoPlaybackListener {
        if (null == adPlaybackListener) {
            adPlaybackListener = object : AppLovinAdVideoPlaybackListener {
                override fun videoPlaybackEnded(
                    appLovinAd: AppLovinAd,
                    percentPlayed: Double,
                    wasFullyWatched: Boolean
                ) {
                    mLog.debug("adfurikun", getLogPrefix() + " : playbackListener.videoPlaybackEnded")
                    // The SDK's fully-watched flag decides completion, whatever percentage it reports.
                    if (wasFullyWatched) {
                        // Completion is recorded with onVideoCompleted before the finish
                        // notification goes out.
                        onVideoCompleted()
                        notifyFinishPlaying()
                    } else {
                        notifyIncompletePlaying()
                    }
                }

                override fun videoPlaybackBegan(appLovinAd: AppLovinAd) {
                    mLog.debug("adfurikun", getLogPrefix() + " : playbackListener.videoPlaybackBegan")
                }
            }
        }
        return adPlaybackListener as AppLovinAdVideoPlaybackListener
    }

    private fun getAdDisplayListener(): AppLovinAdDisplayListener {
        if (null == adDisplayListener) {
            adDisplayListener = object : AppLovinAdDisplayListener {
                override fun adHidden(appLovinAd: AppLovinAd) {
                    // When a mediator exists and mLoadMode is 1, the next ad is requested as soon
                    // as this one closes and before isShown is cleared. This calls loadAd
                    // directly, so mIsLoading is not set for this request.
                    mMediator?.run {
                        if (mLoadMode == 1) {
                            loadAd(getAdLoadListener())
                        }
                    }
                    // Clearing isShown lets later preload calls load again.
                    isShown = false
                    mLog.debug("adfurikun", getLogPrefix() + " : displayListener.adHidden")
                    // The close notification is sent before afterAdClose.
                    notifyAdClose()
                    afterAdClose()
                }

                override fun adDisplayed(appLovinAd: AppLovinAd) {
                    // Marks the ad as on screen, so preload does nothing until adHidden.
                    isShown = true
                    mLog.debug("adfurikun", getLogPrefix() + " : displayListener.adDisplayed")
                    notifyStartPlaying()
                }
            }
        }
        return adDisplayListener as AppLovinAdDisplayListener
    }

    private fun getAdClickListener(): AppLovinAdClickListener {
        if (null == adClickListener) {
            adClickListener = object : AppLovinAdClickListener {
                override fun adClicked(ad: AppLovinAd) {
                    mLog.debug("adfurikun", getLogPrefix() + " : clickListener.adClicked")
                }
            }
        }
        return adClickListener as AppLovinAdClickListener
    }

    private fun getAdRewardListener(): AppLovinAdRewardListener {
        if (null == adRewardListener) {
            // Every reward callback only logs; the completion outcome reaches the base class
            // through the playback listener's wasFullyWatched flag instead.
            adRewardListener = object : AppLovinAdRewardListener {
                override fun userRewardVerified(
                    appLovinAd: AppLovinAd?,
                    rewardParams: Map<String, String>?
                ) {
                    mLog.detail("adfurikun", getLogPrefix() + " : rewardListener.userRewardVerified")
                }

                override fun userOverQuota(
                    appLovinAd: AppLovinAd?,
                    rewardParams: Map<String, String>?
                ) {
                    mLog.detail("adfurikun", getLogPrefix() + " : rewardListener.userOverQuota")
                }

                override fun validationRequestFailed(appLovinAd: AppLovinAd?, i: Int) {
                    mLog.detail("adfurikun", getLogPrefix() + " : rewardListener.validationRequestFailed")
                }

                override fun userDeclinedToViewAd(appLovinAd: AppLovinAd?) {
                    mLog.detail("adfurikun", getLogPrefix() + " : rewardListener.userDeclinedToViewAd")
                }

                override fun userRewardRejected(
                    appLovinAd: AppLovinAd?,
                    rewardParams: Map<String, String>?
                ) {
                    mLog.detail("adfurikun", getLogPrefix() + " 6000: rewardListener.userRewardRejected")
                }
            }
        }
        return adRewardListener as AppLovinAdRewardListener
    }

    /**
     * Debug dump, called from isPrepared: the ready flag of the ad object for the current mode,
     * the loaded ad's zone, the configured zone, mAppID and the playing flag.
     */
    private fun logAdState() {
        if (isInterstitial()) {
            interstitialAd?.run {
                mLog.detail("adfurikun", "isAdReadyToDisplay == " + isAdReadyToDisplay)
            } ?: run {
                mLog.detail("adfurikun", "mInterstitialAd == null")
            }
        } else {
            rewardAd?.run {
                mLog.detail("adfurikun", "isAdReadyToDisplay == " + isAdReadyToDisplay)
            } ?: run {
                mLog.detail("adfurikun", "mRewardAd == null")
            }
        }
        loadedAd?.run {
            mLog.detail("adfurikun", "mLoadedAd.getZoneId == " + zoneId)
        } ?: run {
            mLog.detail("adfurikun", "mLoadedAd == null")
        }
        receivedZoneId?.run {
            mLog.detail("adfurikun", "mReceivedZoneId == " + this)
        } ?: run {
            mLog.detail("adfurikun", "mReceivedZoneId == null")
        }
        mAppID?.run {
            mLog.detail("adfurikun", "mAppID == " + this)
        }
        mLog.detail("adfurikun", "isPlaying == " + isPlaying())
    }

    override fun getAdnetworkKey(): String {
        return mAdnetworkKey
    }

    override fun getAdnetworkName(): String {
        return mAdnetworkName
    }

    override fun isEnable(): Boolean {
        // Enablement is decided by isEnableAdnetwork from the network key and the AppLovin SDK
        // class name.
        return isEnableAdnetwork(mAdnetworkKey, "com.applovin.sdk.AppLovinSdk")
    }

    /**
     * Runs the base destroy first, then dismisses and drops both ad objects and clears the loaded
     * ad and the zone id, so isPrepared returns false from then on.
     */
    override fun destroy() {
        super.destroy()

        interstitialAd?.run {
            dismiss()
            interstitialAd = null
        }
        rewardAd?.run {
            dismiss()
            rewardAd = null
        }
        loadedAd = null
        receivedZoneId = null

        mActivity = null
    }

    override fun isProvideTestMode(): Boolean {
        return false
    }
}
