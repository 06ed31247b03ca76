/*
 * Secondary web screen that loads one URL in a WebView with a loading overlay. startNewWebActivity
 * packs the title and URL into an array that onCreate reads back by position, so the order must
 * stay title first and URL second. setUpWebView configures any BaseActivity's WebView. Back walks
 * the page history before leaving.
 */
package fcm.nossdaq.com.activity;

import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import fcm.nossdaq.com.R;
import fcm.nossdaq.com.comp.MyWebChromeClient;
import fcm.nossdaq.com.comp.MyWebViewClient;

public class SubWebActivity extends BaseActivity implements View.OnClickListener {

    public static void startNewWebActivity(BaseActivity activity, String title, String url) {
        activity.startPage(SubWebActivity.class, 0, new String[]{title, url});
    }
    private WebView m_WebView;
    private FrameLayout m_flLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subweb);
        m_WebView = findViewById(R.id.webView);
        m_flLoading = findViewById(R.id.fl_loading);

        String[] params = getParamArray();
        String title = params[0];
        String url = params[1];

        setUpWebView(this, m_WebView);
        m_WebView.loadUrl(url);
    }

    /** The settings and clients of every web screen. */
    static void setUpWebView(BaseActivity activity, WebView webView) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Remote debugging of web contents is on only in debuggable builds; the call needs API
            // 19.
            WebView.setWebContentsDebuggingEnabled((activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        }

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setGeolocationEnabled(true);
        // Geolocation data is kept in the app's files directory.
        webView.getSettings().setGeolocationDatabasePath(activity.getFilesDir().getPath());
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

        webView.setWebChromeClient(new MyWebChromeClient(activity));
        webView.setWebViewClient(new MyWebViewClient(activity));
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void showLoading(boolean bShow) {
        // Switches fl_loading between VISIBLE and GONE; GONE also frees its layout space.
        if (bShow) {
            m_flLoading.setVisibility(View.VISIBLE);
        } else {
            m_flLoading.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the WebView has history, Back goes one page back and is consumed. At the first
        // page, the key falls through to the superclass handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && m_WebView.canGoBack()) {
            m_WebView.goBack();
            return false;
        }

        return super.onKeyDown(keyCode, event);
    }
}
