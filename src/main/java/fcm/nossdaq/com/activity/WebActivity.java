package fcm.nossdaq.com.activity;

import android.net.Uri;

import fcm.nossdaq.com.Const;
import fcm.nossdaq.com.comp.MyWebViewClient;

/**
 * A web screen over the main one: the page of startWebActivity's URL, or, opened by the AR screen
 * after a find, the quiz for that treasure. When it is not the root, back closes it.
 */
public class WebActivity extends WebViewActivity {

    @Override
    protected String getStartUrl() {
        String url = getIntent().getStringExtra(Const.EXTRA_URL);
        if (url != null)
            return url;
        Uri.Builder builder = Uri.parse(Const.WEB_URL).buildUpon();
        for (String extra : MyWebViewClient.AR_PARAMS) {
            String value = getIntent().getStringExtra(extra);
            if (value != null)
                builder.appendQueryParameter(extra, value);
        }
        return builder.build().toString();
    }

    @Override
    protected void registerDevice() {
        // The main screen has registered this device already.
    }

    @Override
    public void onBackPressed() {
        if (getIntent().getBooleanExtra(Const.EXTRA_IS_ROOT, false))
            super.onBackPressed();
        else
            finish();
    }
}
