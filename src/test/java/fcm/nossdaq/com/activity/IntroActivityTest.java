/*
 * Tests the entry screen, which checks the network, asks for two permissions, copies the device's
 * Android ID into SimpleStore and hands a URL to WebViewActivity under EX_PARAM_STR before
 * finishing. The URL is the default app address, the "url" extra of a push tap, or a transfer page
 * built from a deep link's tx_address. Without a network it toasts and closes; a refused
 * permission closes it without starting anything.
 */
package fcm.nossdaq.com.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;

import fcm.nossdaq.com.Const;
import fcm.nossdaq.com.R;
import fcm.nossdaq.com.util.SimpleStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Builds the screen through setup, expects it to have finished and started WebViewActivity,
     * and returns the URL it passed on.
     */
    private String urlHandedOn(Intent start) {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, start).setup().get();
        assertTrue(intro.isFinishing());
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
        return next.getStringExtra(BaseActivity.EX_PARAM_STR);
    }

    @Test
    public void handsOnTheDefaultThePushAndTheTransferUrl() {
        // This ID is what the screen stores under DEVICE_ID.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-7");
        // Both permissions are granted up front, so no request is made and the screen goes
        // straight on.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.CAMERA);

        assertEquals("https://app.example/", urlHandedOn(new Intent(Intent.ACTION_MAIN)));
        assertEquals("device-7", SimpleStore.get(Const.DEVICE_ID));
        assertEquals("https://arhunt.example/e", urlHandedOn(new Intent().putExtra("url", "https://arhunt.example/e")));
        // The deep link's tx_address value is carried over still percent-encoded: 0x1%20A stays
        // 0x1%20A.
        assertEquals("https://transfer.example/theme/squid/645co/wallet/transfer.php?tx_address=0x1%20A",
                urlHandedOn(new Intent(Intent.ACTION_VIEW, Uri.parse("arhunt://pay?tx_address=0x1%20A"))));
    }

    @Test
    public void offlineItToastsAndCloses() {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // Both Wi-Fi and mobile report disconnected, so no network counts as available.
        for (int type : new int[]{ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
            shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    type, 0, true, NetworkInfo.State.DISCONNECTED));
        }
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();

        assertEquals(app.getString(R.string.need_internet_connection), ShadowToast.getTextOfLatestToast());
        assertTrue(intro.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void itAsksForThePermissionsAndClosesOnARefusal() {
        // No permissions are granted here, so the screen asks for both and stays open.
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(intro).getLastRequestedPermission();
        assertEquals(2, request.requestedPermissions.length);
        assertFalse(intro.isFinishing());
        // Drained so the later assertNull sees only activities started after the permission
        // result.
        shadowOf(app).getNextStartedActivity(); // the system's permission dialog

        // One denial among the two results is enough to close the screen without going on.
        intro.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertTrue(intro.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());

        IntroActivity granted = Robolectric.buildActivity(IntroActivity.class).setup().get();
        shadowOf(app).getNextStartedActivity();
        // Reuses the first request's code and permissions; with both granted the screen starts
        // WebViewActivity.
        granted.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(WebViewActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
