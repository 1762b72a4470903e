/*
 * Reuses AdnetworkWorker_AppLovin and only sets its network key to "6012".
 */
package jp.tjkapp.adfurikunsdk.moviereward

internal class AdnetworkWorker_6012 : AdnetworkWorker_AppLovin() {
    init {
        mAdnetworkKey = "6012"
    }
}
