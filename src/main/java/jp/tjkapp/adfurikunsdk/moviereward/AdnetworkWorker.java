/*
 * Holds the state every worker shares and turns each report from a subclass into one mediator
 * callback. init stores the activity, ids, ad type, options and mediator and only then calls
 * initWorker, so the subclass sees every field set. Each notify method skips the call when the
 * mediator is null, and notifyStartPlaying, notifyFinishPlaying, onVideoCompleted,
 * notifyIncompletePlaying and notifyAdClose only forward to one of them. Loading, playing and
 * preparing are left to the subclass through the abstract methods.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

import android.app.Activity;
import android.os.Bundle;

/**
 * Base of every ad-network worker. The owner hands in the activity, app id, user id, ad type,
 * the network's settings and the mediator through init(), which then runs initWorker(). Each
 * event that a worker reports reaches the mediator once, as its own callback.
 */
public abstract class AdnetworkWorker {
    public static final int AD_TYPE_REWARD_VIDEO = 0;
    public static final int AD_TYPE_INTERSTITIAL = 1;

    private static final String TAG = "adfurikun";

    protected Activity mActivity;
    protected String mAppID;
    protected String mUserId;
    protected String mPackageName;
    protected Bundle mOptions;
    protected AdnetworkMediator mMediator;
    protected final LogUtil mLog = new LogUtil();
    /**
     * Read and written only through getLoading and setLoading; nothing in this class changes it.
     */
    protected boolean mIsLoading;
    // Set once completion has been reported for the current show.
    protected boolean completed;
    /**
     * Set only by init, so before init it is 0 and isRewardVideo answers true.
     */
    private int mAdType;
    private boolean mIsPlaying;
    /**
     * Nothing here resets it, so once destroy has run isDestroyed stays true.
     */
    private boolean mIsDestroyed;

    public void init(Activity activity, String appId, String userId, int adType, Bundle options,
                     AdnetworkMediator mediator) {
        mActivity = activity;
        mAppID = appId;
        mUserId = userId;
        mAdType = adType;
        mOptions = options;
        mMediator = mediator;
        // Runs last so that initWorker can read every field assigned above.
        initWorker();
    }

    protected abstract void initWorker();

    public abstract void preload();

    public abstract boolean isPrepared();

    public abstract void play();

    public abstract String getAdnetworkKey();

    public abstract String getAdnetworkName();

    public abstract boolean isEnable();

    public abstract boolean isProvideTestMode();

    public void destroy() {
        // This base version only sets the flag; the mediator, activity and options stay as they
        // were.
        mIsDestroyed = true;
    }

    public boolean isDestroyed() {
        return mIsDestroyed;
    }

    public Activity getActivity() {
        return mActivity;
    }

    public Bundle getParams() {
        return mOptions;
    }

    public LogUtil getLogger() {
        return mLog;
    }

    public boolean getLoading() {
        return mIsLoading;
    }

    public void setLoading(boolean loading) {
        mIsLoading = loading;
    }

    public boolean isRewardVideo() {
        // Compares against 0 alone, so any adType other than 0, not only 1, counts as
        // interstitial.
        return mAdType == AD_TYPE_REWARD_VIDEO;
    }

    public boolean isReward() {
        return isRewardVideo();
    }

    public boolean isInterstitial() {
        return !isRewardVideo();
    }

    public boolean isPlaying() {
        return mIsPlaying;
    }

    public void setPlaying(boolean playing) {
        mIsPlaying = playing;
    }

    protected String getLogPrefix() {
        // For a name N and key 6010 the prefix is N(6010).
        return getAdnetworkName() + "(" + getAdnetworkKey() + ")";
    }

    protected String workerName() {
        return getLogPrefix();
    }

    /**
     * True when the network's SDK class can be loaded.
     */
    protected boolean isEnableAdnetwork(String adnetworkKey, String className) {
        try {
            // Only ClassNotFoundException is caught; an Error thrown while loading or initialising
            // the class passes on to the caller.
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException e) {
            // For example: 6010 : com.amoad.NoSuchClass is not found.
            mLog.debug_w(TAG, adnetworkKey + " : " + className + " is not found");
            return false;
        }
    }

    protected boolean checkAvailable(String adnetworkKey, String className) {
        return isEnableAdnetwork(adnetworkKey, className);
    }

    protected void beforePlay() {
        // Cleared before each show so that show can report completion again.
        completed = false;
    }

    protected void afterAdClose() {
        // Clears only the playing flag; loading and completed keep their values.
        mIsPlaying = false;
    }

    protected void finishInit() {
        mLog.debug(TAG, getLogPrefix() + " : init finished");
    }

    protected void notifyLoadSuccess() {
        // With no mediator, which happens before init or after init with null, the event is
        // dropped.
        if (mMediator != null) mMediator.onLoadSuccess(this);
    }

    protected void notifyLoadFailure() {
        if (mMediator != null) mMediator.onLoadFailure(this);
    }

    protected void notifyStarted() {
        if (mMediator != null) mMediator.onStarted(this);
    }

    protected void notifyStartPlaying() {
        notifyStarted();
    }

    protected void trackImpression() {
        if (mMediator != null) mMediator.onImpression(this);
    }

    protected void notifyCompleted() {
        if (mMediator != null) mMediator.onCompleted(this);
    }

    protected void notifyFinishPlaying() {
        notifyCompleted();
    }

    protected void notifyRewarded() {
        if (mMediator != null) mMediator.onRewarded(this);
    }

    protected void onVideoCompleted() {
        notifyRewarded();
    }

    protected void notifyFailed() {
        if (mMediator != null) mMediator.onFailed(this);
    }

    protected void notifyIncompletePlaying() {
        notifyFailed();
    }

    protected void notifyDismissed() {
        if (mMediator != null) mMediator.onDismissed(this);
    }

    protected void notifyClosed() {
        if (mMediator != null) mMediator.onClosed(this);
    }

    protected void notifyAdClose() {
        notifyClosed();
    }

    protected void notifyError(int code, String message) {
        if (mMediator != null) mMediator.onError(this, code, message);
    }
}
