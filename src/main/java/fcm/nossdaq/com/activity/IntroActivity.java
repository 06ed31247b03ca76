/*
 * Launch screen that picks the first web address, checks connectivity and permissions, then hands
 * off to WebViewActivity and closes itself. The address starts as a fixed default, is replaced by
 * a "url" extra, and a deep link carrying tx_address overrides both. With no Wi-Fi or mobile
 * connection it shows a toast and finishes. Otherwise it asks for the phone and camera
 * permissions, and goMain runs either at once or from onRequestPermissionsResult.
 */
package fcm.nossdaq.com.activity;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.Toast;

import fcm.nossdaq.com.R;
import fcm.nossdaq.com.util.PermissionUtil;
import fcm.nossdaq.com.util.SimpleStore;

public class IntroActivity extends BaseActivity {
    String paramUrl = null;
    private String webUrl = null;
    private String txAddress = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);

        // Stores the device's ANDROID_ID through SimpleStore.
        SimpleStore.save("", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));

        // URL 생성
        webUrl = "https://app.example/";
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.getStringExtra("url") != null)
                webUrl = intent.getStringExtra("url");
            Uri uriData = intent.getData();
            // txAddress is assigned inside the condition. For example, tx_address "a b" yields
            // ...transfer.php?tx_address=a%20b, because Uri.encode escapes the value before it is
            // appended.
            if (uriData != null && !TextUtils.isEmpty(txAddress = uriData.getQueryParameter("tx_address"))) {
                webUrl = "https://transfer.example/theme/squid/645co/wallet/transfer.php?tx_address=" + Uri.encode(txAddress);
            }
        }

        // 데이터를 사용 할 수 없는 경우
        if (!isOnline()) {
            Toast.makeText(this, R.string.need_internet_connection, Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        // When checkAndRequestPermissions returns true, the web screen opens at once; otherwise
        // this screen waits for onRequestPermissionsResult.
        if (requestPermissions()) {
            goMain();
        }
    }

    private boolean requestPermissions() {
        return PermissionUtil.checkAndRequestPermissions(this,
                new String[]{"android.permission.CALL_PHONE", "android.permission.CAMERA"});
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        int result = PermissionUtil.onRequestPermissionsResult(this, requestCode, permissions,
                grantResults);
        // Only result 0 continues to the web screen; 1 and 2 both close the activity.
        if (result == 0) {
            goMain();
        } else if (result == 1) {
            finish();
        } else if (result == 2) {
            finish();
        }
    }

    private void goMain() {
        // Calling finish after startPage removes this screen, so Back from the web screen does not
        // return here.
        startPage(WebViewActivity.class, webUrl);
        finish();
    }

    public boolean isOnline() {
        try {
            ConnectivityManager conMan = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            //wifi 데이터 체크
            NetworkInfo.State wifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
            // CONNECTING counts as online too. A null NetworkInfo for either type throws inside
            // the try and is reported as offline.
            if (wifi == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTING) {
                return true;
            }
            //mobile 데이터 체크
            NetworkInfo.State mobile = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
            if (mobile == NetworkInfo.State.CONNECTED || mobile == NetworkInfo.State.CONNECTING) {
                return true;
            }
        } catch (NullPointerException e) {
            return false;
        }
        return false;
    }
}
