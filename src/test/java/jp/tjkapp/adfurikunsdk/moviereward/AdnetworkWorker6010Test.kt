/*
 * Drives the 6010 worker against the AMoAd stub, which keeps one video per context, sid and tag.
 * That lets video(sid) reach the very object the worker loads and steer its load result, failed
 * shows or repeated callbacks. Each test uses its own sid, and the events are read in order from a
 * RecordingMediator.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import com.amoad.AMoAdInterstitialVideo
import com.amoad.AdResult
import jp.tjkapp.adfurikunsdk.moviereward.AdnetworkWorker.AD_TYPE_INTERSTITIAL
import jp.tjkapp.adfurikunsdk.moviereward.AdnetworkWorker.AD_TYPE_REWARD_VIDEO
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AdnetworkWorker6010Test {
    private val mediator = RecordingMediator()
    private val activity = newActivity()

    private fun video(sid: String) = AMoAdInterstitialVideo.sharedInstance(activity.applicationContext, sid, "tag1")

    private fun worker(adType: Int = AD_TYPE_REWARD_VIDEO, vararg settings: Pair<String, String>) =
        AdnetworkWorker_6010().start(adType, mediator, *settings, activity = activity)

    @Test
    fun loadsPlaysAndDestroysTheSharedVideo() {
        val worker = worker(AD_TYPE_REWARD_VIDEO, "sid" to "s1", "tag" to "tag1")
        // Reward video leaves the shared video non-cancellable; the interstitial test expects the
        // opposite.
        assertFalse(video("s1").isCancellable)
        worker.preload()
        idle()
        assertTrue(worker.isPrepared())
        worker.play()
        idle()
        assertEquals(
            listOf("loadSuccess", "started", "impression", "completed", "rewarded", "dismissed", "closed"),
            mediator.events
        )
        // The second play is cut off by destroy before the looper runs, so after the first 7
        // events only loadSuccess, dismissed and closed are expected.
        worker.preload()
        idle()
        worker.play()
        worker.destroy()
        assertFalse(worker.isPrepared())
        assertEquals(listOf("loadSuccess", "dismissed", "closed"), mediator.events.drop(7))
    }

    @Test
    fun failureAndEmptyAreLoadFailuresAndAFailedShowCloses() {
        val worker = worker(AD_TYPE_INTERSTITIAL, "sid" to "s2", "tag" to "tag1")
        assertTrue(video("s2").isCancellable)
        // Both Failure and Empty are expected to count as load failures and leave nothing
        // prepared.
        for (result in listOf(AdResult.Failure, AdResult.Empty)) {
            video("s2").loadResult = result
            worker.preload()
            idle()
            assertFalse(worker.isPrepared())
        }
        video("s2").loadResult = AdResult.Success
        // The stub then calls onFailed, which is expected to come out as failed followed by
        // closed.
        video("s2").showFails = true
        worker.preload()
        idle()
        worker.play()
        idle()
        assertEquals(listOf("loadFailure", "loadFailure", "loadSuccess", "failed", "closed"), mediator.events)
    }

    @Test
    fun completionAndRewardOnceAPlay() {
        val worker = worker(AD_TYPE_REWARD_VIDEO, "sid" to "s3", "tag" to "tag1")
        // The stub sends start and complete twice: started and impression repeat, but completed
        // and rewarded are expected once per play.
        video("s3").callbacksPerShow = 2
        worker.preload()
        idle()
        worker.play()
        idle()
        assertEquals(
            listOf("loadSuccess", "started", "impression", "started", "impression", "completed", "rewarded",
                "dismissed", "closed"),
            mediator.events
        )
    }

    @Test
    fun aBlankOrMissingSidNeverLoads() {
        // worker() with no settings gives a Bundle with no sid at all.
        for (worker in listOf(worker(AD_TYPE_REWARD_VIDEO, "sid" to " "), worker())) {
            worker.preload()
            idle()
            worker.play()
            idle()
            assertFalse(worker.isPrepared())
        }
        // Not even a load failure is expected.
        assertEquals(emptyList<String>(), mediator.events)
    }
}
