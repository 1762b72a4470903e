/*
 * Tests the 6016 worker against the com.facebook.ads stub, which is steered through shared fields
 * on Ad and AdSettings. Those fields outlive a test, so resetNetwork puts each back to its default
 * after every test. The tests trace the event order for both ad types, completion once per show,
 * an ad for the wrong placement, errors while loading, a missing placement id and test-device
 * registration.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdSettings
import jp.tjkapp.adfurikunsdk.moviereward.AdnetworkWorker.AD_TYPE_INTERSTITIAL
import jp.tjkapp.adfurikunsdk.moviereward.AdnetworkWorker.AD_TYPE_REWARD_VIDEO
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AdnetworkWorker6016Test {
    private val mediator = RecordingMediator()

    private fun worker(adType: Int, vararg settings: Pair<String, String>) =
        AdnetworkWorker_6016().start(adType, mediator, *settings)

    @After
    fun resetNetwork() {
        Ad.nextError = null
        Ad.servedPlacementId = null
        Ad.callbacksPerShow = 1
        AdSettings.testMode = false
        AdSettings.testDevices.clear()
    }

    private fun playsThrough(adType: Int) {
        val worker = worker(adType, "placement_id" to "p1")
        worker.preload()
        idle()
        assertTrue(worker.isPrepared())
        worker.play()
        idle()
        // Impression comes before started here, unlike the order expected from 6010.
        assertEquals(
            listOf("loadSuccess", "impression", "started", "completed", "rewarded", "dismissed", "closed"),
            mediator.events
        )
        // A fresh load followed by destroy must still leave nothing prepared.
        worker.preload()
        idle()
        worker.destroy()
        assertFalse(worker.isPrepared())
    }

    @Test
    fun rewardVideoLoadsPlaysAndDestroys() = playsThrough(AD_TYPE_REWARD_VIDEO)

    @Test
    fun interstitialLoadsPlaysAndDestroys() = playsThrough(AD_TYPE_INTERSTITIAL)

    @Test
    fun completionOnceAShowAndInterstitialImpressionsAfterTheFirstIgnored() {
        // The stub sends every playback callback twice per show.
        Ad.callbacksPerShow = 2
        for (adType in listOf(AD_TYPE_REWARD_VIDEO, AD_TYPE_INTERSTITIAL)) {
            val worker = worker(adType, "placement_id" to "p1")
            worker.preload()
            idle()
            worker.play()
            idle()
        }
        // Reward video repeats impression and started, giving 9 events; the interstitial is
        // expected to drop the repeats, giving 7, so 16 in all.
        assertEquals(
            listOf("loadSuccess", "impression", "started", "impression", "started", "completed", "rewarded",
                "dismissed", "closed", "loadSuccess", "impression", "started", "completed", "rewarded", "dismissed",
                "closed"),
            mediator.events
        )
    }

    @Test
    fun anAdForAnotherPlacementIsALoadFailure() {
        // The stub serves an ad for placement other while the worker asks for p1.
        Ad.servedPlacementId = "other"
        val worker = worker(AD_TYPE_REWARD_VIDEO, "placement_id" to "p1")
        worker.preload()
        idle()
        assertFalse(worker.isPrepared())
        assertEquals(listOf("loadFailure"), mediator.events)
    }

    @Test
    fun oneLoadAtATimeAndAnErrorIsReportedAndClearsLoading() {
        for (adType in listOf(AD_TYPE_REWARD_VIDEO, AD_TYPE_INTERSTITIAL)) {
            val worker = worker(adType, "placement_id" to "p1")
            Ad.nextError = AdError(1001, "no fill")
            // Two preloads with one still pending: only one load is expected, so the error shows
            // up once.
            worker.preload()
            worker.preload()
            idle()
            Ad.nextError = null
            worker.preload()
            worker.preload()
            idle()
        }
        // For each ad type: the error, then closed, then one loadSuccess from the two later
        // preloads.
        val loop = listOf("error 1001 no fill", "closed", "loadSuccess")
        assertEquals(loop + loop, mediator.events)
    }

    @Test
    fun anEmptyOrMissingPlacementIdNeverLoads() {
        // An empty value and an absent key are both expected to send no event.
        for (worker in listOf(worker(AD_TYPE_REWARD_VIDEO, "placement_id" to ""), worker(AD_TYPE_REWARD_VIDEO))) {
            worker.preload()
            idle()
            assertFalse(worker.isPrepared())
        }
        assertEquals(emptyList<String>(), mediator.events)
    }

    @Test
    fun inTestModeTheFanHashIsTheTestDevice() {
        TestModeInfo.fanHash = "hash1"
        // Test mode is off, so no test device is expected to be added.
        worker(AD_TYPE_REWARD_VIDEO, "placement_id" to "p1")
        assertEquals(emptyList<String>(), AdSettings.testDevices)
        AdSettings.testMode = true
        // With test mode on, fanHash is expected as the only test device, along with that test ad
        // type.
        worker(AD_TYPE_REWARD_VIDEO, "placement_id" to "p1")
        assertEquals(listOf("hash1"), AdSettings.testDevices)
        assertEquals(AdSettings.TestAdType.VIDEO_HD_16_9_46S_APP_INSTALL, AdSettings.testAdType)
    }
}
