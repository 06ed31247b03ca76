/*
 * Keeps the application in a static field for getAppContext, which returns null before onCreate
 * runs, and on API 26 or newer calls PushManager.createChannel at startup.
 */
package fcm.nossdaq.com;

import android.app.Application;
import android.content.Context;
import android.os.Build;

import fcm.nossdaq.com.service.PushManager;

public class FckD extends Application {
    private static Context m_Context = null;
    @Override
    public void onCreate() {
        super.onCreate();
        m_Context = this;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            PushManager.createChannel(this);
        }
    }

    public static Context getAppContext() {
        return m_Context;
    }
}
