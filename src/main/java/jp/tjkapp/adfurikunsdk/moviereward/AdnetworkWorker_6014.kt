/*
 * Reuses AdnetworkWorker_AppLovin and only sets its network key to "6014".
 */
package jp.tjkapp.adfurikunsdk.moviereward

internal class AdnetworkWorker_6014 : AdnetworkWorker_AppLovin() {
    init {
        mAdnetworkKey = "6014"
    }
}
