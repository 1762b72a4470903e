/*
 * Maps the workers' four log levels onto android.util.Log: debug to d, detail to v, debug_w to w
 * and debug_e to e, each under the caller's tag.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

import android.util.Log;

/**
 * The workers' log, written to android.util.Log.
 */
public class LogUtil {
    public void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public void detail(String tag, String message) {
        Log.v(tag, message);
    }

    public void debug_w(String tag, String message) {
        Log.w(tag, message);
    }

    public void debug_e(String tag, String message) {
        Log.e(tag, message);
    }
}
