/*
 * Expects isEnable to be true for each of the eight workers, with each failure labelled by its
 * key, and checkAvailable to be false for a class that does not exist.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class IsEnableTest {
    @Test
    fun enabledWhenTheAdSdkClassLoads() {
        val workers = listOf(AdnetworkWorker_6010(), AdnetworkWorker_6016(), AdnetworkWorker_AppLovin(),
            AdnetworkWorker_6011(), AdnetworkWorker_6012(), AdnetworkWorker_6013(), AdnetworkWorker_6014(),
            AdnetworkWorker_6015())
        workers.forEach { assertTrue(it.adnetworkKey, it.isEnable()) }
        assertFalse(AdnetworkWorker_6010().checkAvailable("6010", "com.amoad.NoSuchClass"))
    }
}
