/*
 * Runs each ad-network worker through init, preload, play and destroy under Robolectric and prints
 * every mediator callback it receives, with the worker's key in front. drive turns the string
 * pairs into the options Bundle and inits the worker with fixed app and user ids. It drains the
 * main looper after preload and again after play, so the callbacks print before the next step. run
 * covers three workers in both ad types, then 6013 as reward video only, then a 6010 whose sid is
 * blank.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.app.Activity
import android.os.Bundle
import android.os.Looper
import jp.tjkapp.adfurikunsdk.moviereward.AdnetworkWorker.AD_TYPE_INTERSTITIAL
import jp.tjkapp.adfurikunsdk.moviereward.AdnetworkWorker.AD_TYPE_REWARD_VIDEO
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The start: does the owner's part for each worker under Robolectric and prints what happens.
 * Run it with `mvn -B -Pexample test`.
 */
@RunWith(RobolectricTestRunner::class)
class Example {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    private val mediator = object : AdnetworkMediator {
        // Not 1, so by the interface's rule workers are not asked to load again once a shown ad
        // closes.
        override val mLoadMode = 0

        private fun print(worker: AdnetworkWorker, event: String) = println("  ${worker.adnetworkKey}: $event")

        override fun onLoadSuccess(worker: AdnetworkWorker) = print(worker, "load success")
        override fun onLoadFailure(worker: AdnetworkWorker) = print(worker, "load failure")
        override fun onStarted(worker: AdnetworkWorker) = print(worker, "started")
        override fun onImpression(worker: AdnetworkWorker) = print(worker, "impression")
        override fun onCompleted(worker: AdnetworkWorker) = print(worker, "completed")
        override fun onRewarded(worker: AdnetworkWorker) = print(worker, "rewarded")
        override fun onFailed(worker: AdnetworkWorker) = print(worker, "failed")
        override fun onDismissed(worker: AdnetworkWorker) = print(worker, "dismissed")
        override fun onClosed(worker: AdnetworkWorker) = print(worker, "closed")
        override fun onError(worker: AdnetworkWorker, code: Int, message: String) =
            print(worker, "error $code $message")
    }

    private fun drive(worker: AdnetworkWorker, adType: Int, vararg settings: Pair<String, String>) {
        // Any type other than reward video is labelled interstitial.
        val mode = if (adType == AD_TYPE_REWARD_VIDEO) "reward video" else "interstitial"
        println("${worker.adnetworkName} (${worker.adnetworkKey}), $mode, ${settings.toMap()}")
        val options = Bundle()
        settings.forEach { (key, value) -> options.putString(key, value) }
        worker.init(activity, "app1", "user1", adType, options, mediator)
        worker.preload()
        // The ad SDKs answer on the main looper.
        shadowOf(Looper.getMainLooper()).idle()
        // Printed before play, so it shows whether the load had finished once the looper ran.
        println("  isPrepared: ${worker.isPrepared()}")
        worker.play()
        shadowOf(Looper.getMainLooper()).idle()
        // Called with the looper already drained, after the show's callbacks have printed.
        worker.destroy()
        println("  isPrepared after destroy: ${worker.isPrepared()}")
    }

    @Test
    fun run() {
        for (adType in listOf(AD_TYPE_REWARD_VIDEO, AD_TYPE_INTERSTITIAL)) {
            drive(AdnetworkWorker_6010(), adType, "sid" to "sid1", "tag" to "tag1")
            drive(AdnetworkWorker_6016(), adType, "placement_id" to "placement1")
            drive(AdnetworkWorker_AppLovin(), adType, "zone_id" to "zone1", "package_name" to "com.example.app")
        }
        // Same settings as the AppLovin worker, but only as reward video.
        drive(AdnetworkWorker_6013(), AD_TYPE_REWARD_VIDEO, "zone_id" to "zone1", "package_name" to "com.example.app")
        // A sid of one space; the 6010 test expects such a worker to report no event at all.
        drive(AdnetworkWorker_6010(), AD_TYPE_REWARD_VIDEO, "sid" to " ", "tag" to "tag1")
    }
}
