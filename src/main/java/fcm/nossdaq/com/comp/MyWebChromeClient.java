package fcm.nossdaq.com.comp;

import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;

import fcm.nossdaq.com.activity.BaseActivity;

/**
 * Grants a page's geolocation request; the web screens turn geolocation on.
 */
public class MyWebChromeClient extends WebChromeClient {

    public MyWebChromeClient(BaseActivity activity) {
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        callback.invoke(origin, true, false);
    }
}
