package fcm.nossdaq.com.comp;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import fcm.nossdaq.com.Const;
import fcm.nossdaq.com.activity.ARBomulActivity;
import fcm.nossdaq.com.activity.BaseActivity;

/**
 * Shows the screen's loading overlay while a page loads. A link whose mode is Const.KUBUN_IMG
 * opens the AR screen with the link's mode and id1..id6; other links load in the view.
 */
public class MyWebViewClient extends WebViewClient {

    public static final String[] AR_PARAMS = {"mode", "id1", "id2", "id3", "id4", "id5", "id6"};

    private BaseActivity activity;

    public MyWebViewClient(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Uri uri = Uri.parse(url);
        if (uri.isHierarchical() && Const.KUBUN_IMG.equals(uri.getQueryParameter("mode"))) {
            Intent intent = new Intent(activity, ARBomulActivity.class);
            for (String param : AR_PARAMS)
                intent.putExtra(param, uri.getQueryParameter(param));
            activity.startActivity(intent);
            return true;
        }
        view.loadUrl(url);
        return true;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        activity.showLoading(true);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        activity.showLoading(false);
    }
}
