/*
 * Stand-in for the AMoAd ad SDK, an ad service that is not rebuilt here: only the members that
 * the workers call. It fills every load, and a show plays the video to the end and closes; a
 * test sets loadResult, showFails or callbacksPerShow for anything else. Callbacks come on the
 * main looper.
 */
package com.amoad

import android.content.Context
import android.os.Handler
import android.os.Looper

enum class AdResult { Success, Failure, Empty }

class AMoAdInterstitialVideo private constructor() {
    interface Listener {
        fun onLoad(amoadInterstitialVideo: AMoAdInterstitialVideo, result: AdResult)
        fun onStart(amoadInterstitialVideo: AMoAdInterstitialVideo)
        fun onComplete(amoadInterstitialVideo: AMoAdInterstitialVideo)
        fun onFailed(amoadInterstitialVideo: AMoAdInterstitialVideo)
        fun onShown(amoadInterstitialVideo: AMoAdInterstitialVideo)
        fun onDismissed(amoadInterstitialVideo: AMoAdInterstitialVideo)
        fun onClick(amoadInterstitialVideo: AMoAdInterstitialVideo)
    }

    /** What the network answers to the next loads. */
    var loadResult = AdResult.Success
    /** Whether the next shows fail. */
    var showFails = false
    /** How often the network sends each playback callback in a show. */
    var callbacksPerShow = 1
    var isLoaded = false
        private set
    private var cancellable = false
    val isCancellable: Boolean
        get() = cancellable
    private var listener: Listener? = null
    private var showing = false
    private val main = Handler(Looper.getMainLooper())

    fun setCancellable(cancellable: Boolean) {
        this.cancellable = cancellable
    }

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    fun load(context: Context) {
        main.post {
            isLoaded = loadResult == AdResult.Success
            listener?.onLoad(this, loadResult)
        }
    }

    fun show(context: Context) {
        if (showing) return
        showing = true
        main.post {
            if (!showing) return@post
            if (showFails || !isLoaded) {
                showing = false
                listener?.onFailed(this)
                return@post
            }
            repeat(callbacksPerShow) { listener?.onStart(this) }
            listener?.onShown(this)
            repeat(callbacksPerShow) { listener?.onComplete(this) }
            dismiss(context)
        }
    }

    fun dismiss(context: Context) {
        if (!showing) return
        showing = false
        isLoaded = false
        listener?.onDismissed(this)
    }

    companion object {
        private val instances = HashMap<List<Any?>, AMoAdInterstitialVideo>()

        fun sharedInstance(context: Context, sid: String?, tag: String?): AMoAdInterstitialVideo {
            return instances.getOrPut(listOf(context, sid, tag)) { AMoAdInterstitialVideo() }
        }
    }
}
