/*
 * Static wrappers over android.util.Log that do nothing when the flag is off. The Throwable form
 * logs its toString with the stack trace.
 */
package fcm.nossdaq.com.util;

import android.util.Log;

import fcm.nossdaq.com.Const;

/**
 * Logs under Const.TAG, only while Const.SHOW_LOG is on.
 */
public class Trace {

    public static void d(String msg) {
        if (Const.SHOW_LOG)
            Log.d(Const.TAG, msg);
    }

    public static void e(String msg) {
        if (Const.SHOW_LOG)
            Log.e(Const.TAG, msg);
    }

    public static void e(Throwable e) {
        if (Const.SHOW_LOG)
            Log.e(Const.TAG, e.toString(), e);
    }
}
