/*
 * Reuses AdnetworkWorker_AppLovin and only sets its network key to "6013".
 */
package jp.tjkapp.adfurikunsdk.moviereward

internal class AdnetworkWorker_6013 : AdnetworkWorker_AppLovin() {
    init {
        mAdnetworkKey = "6013"
    }
}
