package fcm.nossdaq.com;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import fcm.nossdaq.com.activity.IntroActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start, not a test: Robolectric stands for the phone. It creates the application from the
 * manifest, starts the launcher activity (with -Durl=... as a push's url extra), hands each
 * started activity on as Android would, and prints the screens and the URL their WebView loaded.
 * Run: mvn -q test -Dtest=AppLauncher [-Durl=https://...]
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void start() {
        Application app = RuntimeEnvironment.getApplication();
        // The user allows what the app asks for.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.CAMERA);
        Intent intent = new Intent(app, IntroActivity.class).setAction(Intent.ACTION_MAIN);
        if (System.getProperty("url") != null)
            intent.putExtra("url", System.getProperty("url"));
        while (intent != null) {
            Activity activity = Robolectric.buildActivity(activityClass(intent), intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            WebView webView = activity.findViewById(R.id.webView);
            System.out.println("screen: " + activity.getClass().getSimpleName()
                    + (activity.isFinishing() ? " (closed)" : " (shows)")
                    + (webView != null ? ", WebView loaded " + shadowOf(webView).getLastLoadedUrl() : ""));
            intent = shadowOf(app).getNextStartedActivity();
        }
    }

    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
