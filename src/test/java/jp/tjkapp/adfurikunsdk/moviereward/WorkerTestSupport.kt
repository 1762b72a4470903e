package jp.tjkapp.adfurikunsdk.moviereward

import android.app.Activity
import android.os.Bundle
import android.os.Looper
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * Takes the workers' events as the owner's mediator would, and records each by name, with the key
 * of the worker that sent it.
 */
class RecordingMediator(override val mLoadMode: Int = 0) : AdnetworkMediator {
    val events = mutableListOf<String>()
    val keys = mutableSetOf<String>()

    private fun record(worker: AdnetworkWorker, event: String) {
        events.add(event)
        keys.add(worker.adnetworkKey)
    }

    override fun onLoadSuccess(worker: AdnetworkWorker) = record(worker, "loadSuccess")
    override fun onLoadFailure(worker: AdnetworkWorker) = record(worker, "loadFailure")
    override fun onStarted(worker: AdnetworkWorker) = record(worker, "started")
    override fun onImpression(worker: AdnetworkWorker) = record(worker, "impression")
    override fun onCompleted(worker: AdnetworkWorker) = record(worker, "completed")
    override fun onRewarded(worker: AdnetworkWorker) = record(worker, "rewarded")
    override fun onFailed(worker: AdnetworkWorker) = record(worker, "failed")
    override fun onDismissed(worker: AdnetworkWorker) = record(worker, "dismissed")
    override fun onClosed(worker: AdnetworkWorker) = record(worker, "closed")
    override fun onError(worker: AdnetworkWorker, code: Int, message: String) =
        record(worker, "error $code $message")
}

/** Runs what the ad SDKs have posted to the main looper. */
fun idle() = shadowOf(Looper.getMainLooper()).idle()

fun newActivity(): Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

/** Inits the worker as its owner does, with the given settings. */
fun <T : AdnetworkWorker> T.start(
    adType: Int,
    mediator: AdnetworkMediator,
    vararg settings: Pair<String, String>,
    activity: Activity = newActivity()
): T {
    val options = Bundle()
    settings.forEach { (key, value) -> options.putString(key, value) }
    init(activity, "app1", "user1", adType, options, mediator)
    return this
}
