/*
 * Connects the AMoAd interstitial video SDK to the AdnetworkWorker lifecycle. initWorker reads
 * "sid" and "tag" from params, gets the shared AMoAdInterstitialVideo and attaches one cached
 * listener to it. preload, isPrepared and play then all act on that instance. The listener turns
 * SDK callbacks into the worker's notify calls. The completed flag, which play resets, stops start
 * and completion events from being reported twice in one playback. destroy dismisses the video and
 * drops both the instance and the listener.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import com.amoad.AMoAdInterstitialVideo
import com.amoad.AdResult

internal class AdnetworkWorker_6010: AdnetworkWorker()
{
    /**
     * Null until initWorker succeeds with a non-blank sid; while it is null, preload, isPrepared
     * and play do nothing or report not prepared.
     */
    private var interstitialVideo: AMoAdInterstitialVideo? = null
    private var sid: String? = null
    private var tag: String? = null
    /**
     * Backing field for listenerDelegate; destroy clears it, so a later access builds a new
     * listener.
     */
    private var listener: AMoAdInterstitialVideo.Listener? = null

    override fun initWorker() {
        logger.debug("adfurikun", "${workerName()} init")

        sid = params.getString("sid")
        tag = params.getString("tag")
        // A null or blank sid leaves interstitialVideo null, so this worker never becomes
        // prepared.
        if (!sid.isNullOrBlank()) {
            interstitialVideo = AMoAdInterstitialVideo.sharedInstance(activity.applicationContext, sid, tag)
            interstitialVideo?.let {
                // Reward videos are set not cancellable (false) and other formats cancellable
                // (true).
                it.setCancellable(!isRewardVideo)
                it.setListener(listenerDelegate)
            } ?: run {
                logger.debug("adfurikun", "${workerName()} : init is failed. sid : $sid tag : $tag")
            }
        }
    }

    override fun preload() {
        activity?.runOnUiThread {
            interstitialVideo?.let {
                // A video that is already loaded is not loaded again, so repeated preload calls
                // start no new load.
                if (!it.isLoaded) {
                    it.load(activity.applicationContext)
                }
            }
        }
    }

    override fun isPrepared(): Boolean {
        // 広告準備完了か
        val isActive =
            (interstitialVideo != null)
                    && (interstitialVideo?.isLoaded == true)
                    && (!isDestroyed)
        logger.debug("adfurikun", "${workerName()}: try isPrepared: $isActive")
        return isActive
    }

    override fun play() {
        logger.debug("adfurikun", "${workerName()} : play")

        // Reset before show so that the onStart and onComplete guards let this playback's events
        // through.
        completed = false
        interstitialVideo?.show(activity.applicationContext)
        isPlaying = true
    }

    /**
     * Creates the listener lazily and returns the same object on every access until destroy clears
     * the backing field.
     */
    private val listenerDelegate: AMoAdInterstitialVideo.Listener
        get() {
            if (listener == null) {
                listener = object : AMoAdInterstitialVideo.Listener {
                    override fun onLoad(amoadInterstitialVideo: AMoAdInterstitialVideo,
                                        result: AdResult) {
                        logger.debug("adfurikun", "${workerName()}: AMoAdInterstitialVideo.Listener().onLoad : ${result.name}")
                        // Success reports a load; Failure and Empty both report a failed load; any
                        // other result is only logged.
                        when (result) {
                            AdResult.Success ->
                                notifyLoadSuccess()
                            AdResult.Failure, AdResult.Empty ->
                                notifyLoadFailure()
                            else -> {
                            }
                        }
                    }

                    override fun onStart(amoadInterstitialVideo: AMoAdInterstitialVideo) {
                        // Once completed is set, a late onStart from the same playback is ignored.
                        if (completed) return
                        logger.detail("adfurikun", "${workerName()} AMoAdInterstitialVideo.Listener() onStart")

                        notifyStarted()
                        trackImpression()
                        isPlaying = true
                    }

                    override fun onComplete(amoadInterstitialVideo: AMoAdInterstitialVideo) {
                        if (completed) return
                        logger.detail("adfurikun", "${workerName()} AMoAdInterstitialVideo.Listener() onComplete")

                        notifyCompleted()
                        notifyRewarded()
                        // Set after notifying, so a repeated onComplete does not report the reward
                        // a second time.
                        completed = true
                    }

                    override fun onFailed(amoadInterstitialVideo: AMoAdInterstitialVideo) {
                        logger.detail("adfurikun", "${workerName()} AMoAdInterstitialVideo.Listener() onFailed")

                        // A playback failure is reported as failed and then closed, the same
                        // closing signal that onDismissed sends.
                        notifyFailed()
                        notifyClosed()
                    }

                    override fun onShown(amoadInterstitialVideo: AMoAdInterstitialVideo) {
                        logger.detail("adfurikun", "${workerName()} AMoAdInterstitialVideo.Listener() onShown")
                    }

                    override fun onDismissed(amoadInterstitialVideo: AMoAdInterstitialVideo) {
                        logger.detail("adfurikun", "${workerName()} AMoAdInterstitialVideo.Listener() onDismissed")

                        notifyDismissed()
                        notifyClosed()
                    }

                    override fun onClick(amoadInterstitialVideo: AMoAdInterstitialVideo) {
                        logger.detail("adfurikun", "${workerName()} AMoAdInterstitialVideo.Listener() onClick")
                    }
                }
            }
            return listener as AMoAdInterstitialVideo.Listener
        }

    override fun getAdnetworkKey(): String {
        return "6010"
    }

    override fun getAdnetworkName(): String {
        return "AMoAd"
    }

    override fun isEnable(): Boolean {
        return checkAvailable(
            "6010",
            "com.amoad.AMoAdInterstitialVideo"
        )
    }

    override fun isProvideTestMode(): Boolean {
        return false
    }

    override fun destroy() {
        super.destroy()

        // dismiss runs before the reference is dropped; after this, isPrepared returns false and
        // play does nothing.
        interstitialVideo?.dismiss(activity.applicationContext)
        interstitialVideo = null
        listener = null
    }
}
