/*
 * Reuses AdnetworkWorker_AppLovin and only sets its network key to "6011".
 */
package jp.tjkapp.adfurikunsdk.moviereward

internal class AdnetworkWorker_6011 : AdnetworkWorker_AppLovin() {
    init {
        mAdnetworkKey = "6011"
    }
}
