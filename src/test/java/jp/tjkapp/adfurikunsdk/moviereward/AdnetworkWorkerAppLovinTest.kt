/*
 * Tests the AppLovin worker and the 6011 to 6015 workers, which playsThrough accepts as
 * AdnetworkWorker_AppLovin, against the AppLovin stub. The stub is steered through the ad service
 * from AppLovinSdk.getInstance on host's application context. The local start overload ties every
 * worker to host, and resetConsent clears the app-wide consent option after each test. played is
 * the event order expected from one full show.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.os.Looper
import com.applovin.sdk.AppLovinPrivacySettings
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkSettings
import jp.tjkapp.adfurikunsdk.moviereward.AdnetworkWorker.AD_TYPE_INTERSTITIAL
import jp.tjkapp.adfurikunsdk.moviereward.AdnetworkWorker.AD_TYPE_REWARD_VIDEO
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AdnetworkWorkerAppLovinTest {
    private val host = newActivity()
    private val service =
        AppLovinSdk.getInstance("YOUR_APPLOVIN_SDK_KEY", AppLovinSdkSettings(), host.applicationContext).adService
    private val mediator = RecordingMediator()
    private val played = listOf("loadSuccess", "started", "rewarded", "completed", "closed")

    /**
     * The mediator default is written with this@ because the parameter of the same name hides the
     * class's own field.
     */
    private fun <T : AdnetworkWorker_AppLovin> T.start(adType: Int, vararg settings: Pair<String, String>,
                                                      mediator: RecordingMediator = this@AdnetworkWorkerAppLovinTest.mediator) =
        start(adType, mediator, *settings, activity = host)

    private fun worker(adType: Int, vararg settings: Pair<String, String>) =
        AdnetworkWorker_AppLovin().start(adType, *settings)

    @After
    fun resetConsent() = AdfurikunMovieOptions.setHasUserConsent(false)

    private fun playsThrough(worker: AdnetworkWorker_AppLovin, adType: Int): RecordingMediator {
        val mediator = RecordingMediator()
        // A mixed-case package name; the consent test expects it to be stored in lower case.
        worker.start(adType, "zone_id" to "z1", "package_name" to "Com.Example.App", mediator = mediator)
        worker.preload()
        idle()
        assertTrue(worker.isPrepared())
        worker.play()
        idle()
        assertEquals(played, mediator.events)
        // After the show the loaded ad has been used, so nothing is prepared.
        assertFalse(worker.isPrepared())
        worker.destroy()
        assertFalse(worker.isPrepared())
        return mediator
    }

    @Test
    fun rewardVideoTakesTheConsentLoadsPlaysAndDestroys() {
        AdfurikunMovieOptions.setHasUserConsent(true)
        val worker = AdnetworkWorker_AppLovin()
        playsThrough(worker, AD_TYPE_REWARD_VIDEO)
        // The app's consent is expected to reach the AppLovin privacy settings.
        assertTrue(AppLovinPrivacySettings.hasUserConsent(host))
        assertEquals("com.example.app", worker.mPackageName)
    }

    @Test
    fun interstitialLoadsPlaysAndDestroys() {
        playsThrough(AdnetworkWorker_AppLovin(), AD_TYPE_INTERSTITIAL)
    }

    @Test
    fun workers6011To6015ReportUnderTheirOwnKeys() {
        val workers = listOf(AdnetworkWorker_6011(), AdnetworkWorker_6012(), AdnetworkWorker_6013(),
            AdnetworkWorker_6014(), AdnetworkWorker_6015())
        // i runs from 0 to 4, so each worker in turn, with a mediator of its own, must report
        // under the keys 6011 to 6015 alone.
        workers.forEachIndexed { i, worker ->
            assertEquals(setOf("601${i + 1}"), playsThrough(worker, AD_TYPE_REWARD_VIDEO).keys)
        }
    }

    @Test
    fun anAdForAnotherZoneIsDroppedByTheInterstitialAndKeptByTheRewardVideo() {
        // The service now answers for zone other while the workers ask for z1.
        service.servedZoneId = "other"
        val interstitial = worker(AD_TYPE_INTERSTITIAL, "zone_id" to "z1")
        interstitial.preload()
        idle()
        assertFalse(interstitial.isPrepared())
        val reward = worker(AD_TYPE_REWARD_VIDEO, "zone_id" to "z1")
        reward.preload()
        idle()
        assertTrue(reward.isPrepared())
        // Only the reward video reports; the interstitial drops the ad without sending any event.
        assertEquals(listOf("loadSuccess"), mediator.events)
    }

    @Test
    fun withoutAZoneTheInterstitialLoadsBySizeAndStaysPreparedAfterAShow() {
        // No zone_id: the interstitial is still expected to load, and to stay prepared after its
        // show.
        val worker = worker(AD_TYPE_INTERSTITIAL)
        worker.preload()
        idle()
        worker.play()
        idle()
        assertTrue(worker.isPrepared())
        assertEquals(played, mediator.events)
    }

    @Test
    fun aFailedLoadOnlyClearsLoading() {
        val worker = worker(AD_TYPE_REWARD_VIDEO, "zone_id" to "z1")
        worker.preload()
        idle()
        // Code 204 on the second load gives no event, and the ad from the first load stays
        // prepared.
        service.errorCode = 204
        worker.preload()
        idle()
        assertTrue(worker.isPrepared())
        service.errorCode = 0
        worker.preload()
        idle()
        assertEquals(listOf("loadSuccess", "loadSuccess"), mediator.events)
    }

    @Test
    fun noLoadIsAskedForWhileLoadingOrWhileAnAdIsShownButOneIsAfterIt() {
        val worker = worker(AD_TYPE_REWARD_VIDEO, "zone_id" to "z1")
        worker.preload()
        worker.preload()
        idle()
        worker.play()
        // runOneTask runs only the first posted task, so the ad is still showing when preload is
        // called. That preload must ask for nothing, and idle then finishes the show.
        shadowOf(Looper.getMainLooper()).runOneTask()
        worker.preload()
        idle()
        assertEquals(played, mediator.events)
        // The show has ended, so this preload loads again.
        worker.preload()
        idle()
        assertEquals(played + "loadSuccess", mediator.events)
    }

    @Test
    fun aFullyWatchedViewCompletesUnder100PercentAndOneNotFullyWatchedIsIncomplete() {
        val worker = worker(AD_TYPE_REWARD_VIDEO, "zone_id" to "z1")
        worker.preload()
        idle()
        // 99.9 percent but fully watched is expected to count as complete; next, 100 percent but
        // not fully watched gives started, failed and closed.
        service.percentPlayed = 99.9
        worker.play()
        idle()
        service.percentPlayed = 100.0
        service.fullyWatched = false
        worker.play()
        idle()
        assertEquals(played + listOf("started", "failed", "closed"), mediator.events)
    }

    @Test
    fun loadMode1LoadsAgainAfterTheAdIsHidden() {
        // Load mode 1 makes the worker load again after the ad closes, so it is prepared without
        // another preload.
        val worker = AdnetworkWorker_AppLovin().start(AD_TYPE_REWARD_VIDEO, "zone_id" to "z1", mediator = RecordingMediator(1))
        worker.preload()
        idle()
        worker.play()
        idle()
        assertTrue(worker.isPrepared())
    }

    @Test
    fun aBlankOrMissingPackageNameIsTheFixedLabel() {
        for (worker in listOf(worker(AD_TYPE_REWARD_VIDEO, "package_name" to " "), worker(AD_TYPE_REWARD_VIDEO))) {
            // A blank value and an absent key are both expected to give the same fixed label.
            assertEquals("パッケージ名が未設定", worker.mPackageName)
        }
    }
}
