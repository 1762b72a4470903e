package jp.tjkapp.adfurikunsdk.moviereward

/**
 * Takes the events of the workers that it drives. Whoever drives the workers (an app, the
 * example, a test) implements it and hands it to AdnetworkWorker.init.
 */
interface AdnetworkMediator {
    /** 1: a worker loads its next ad as soon as the shown one is closed. */
    val mLoadMode: Int

    fun onLoadSuccess(worker: AdnetworkWorker)
    fun onLoadFailure(worker: AdnetworkWorker)
    fun onStarted(worker: AdnetworkWorker)
    fun onImpression(worker: AdnetworkWorker)
    fun onCompleted(worker: AdnetworkWorker)
    fun onRewarded(worker: AdnetworkWorker)
    fun onFailed(worker: AdnetworkWorker)
    fun onDismissed(worker: AdnetworkWorker)
    fun onClosed(worker: AdnetworkWorker)
    fun onError(worker: AdnetworkWorker, code: Int, message: String)
}
