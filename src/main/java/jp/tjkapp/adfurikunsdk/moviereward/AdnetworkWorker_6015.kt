/*
 * Reuses AdnetworkWorker_AppLovin and only sets its network key to "6015".
 */
package jp.tjkapp.adfurikunsdk.moviereward

internal class AdnetworkWorker_6015: AdnetworkWorker_AppLovin()
{
    init {
        mAdnetworkKey = "6015"
    }
}
