package fcm.nossdaq.com.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import fcm.nossdaq.com.Const;
import fcm.nossdaq.com.R;
import fcm.nossdaq.com.util.SimpleStore;

/**
 * The main web screen that IntroActivity opens with the URL to load. Opening it registers this
 * device's push token with the server.
 */
public class WebViewActivity extends BaseActivity {
    protected WebView m_WebView;
    private FrameLayout m_flLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subweb);
        m_WebView = findViewById(R.id.webView);
        m_flLoading = findViewById(R.id.fl_loading);

        SubWebActivity.setUpWebView(this, m_WebView);
        m_WebView.loadUrl(getStartUrl());
        registerDevice();
    }

    /** IntroActivity hands on a new URL through here when this screen is already open. */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        m_WebView.loadUrl(getStartUrl());
    }

    protected String getStartUrl() {
        return getParamStr();
    }

    protected void registerDevice() {
        ContentValues values = new ContentValues();
        values.put("token", SimpleStore.get(Const.FB_TOKEN));
        values.put("device_id", SimpleStore.get(Const.DEVICE_ID));
        new NetworkTask(Const.TOKEN_REG_ULR, values, getClass().getSimpleName()).execute();
    }

    @Override
    public void showLoading(boolean bShow) {
        m_flLoading.setVisibility(bShow ? View.VISIBLE : View.GONE);
    }
}
