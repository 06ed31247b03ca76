/*
 * Tests server calls and stores: the main web screen posts the stored push token and device ID to
 * the token registration script over HTTPS, NetworkTask reaches FINISHED even when nothing
 * answers, and SimpleStore and UserPref return what was saved. The HTTPS test uses a self-signed
 * certificate trusted by the default HttpsURLConnection socket factory and a MockWebServer
 * listening on port 443.
 */
package fcm.nossdaq.com.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;

import fcm.nossdaq.com.Const;
import fcm.nossdaq.com.comp.UserPref;
import fcm.nossdaq.com.util.SimpleStore;

import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class ServerCallsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** The test's hosts file points the server's name at this machine, where it listens on 443. */
    @Test
    public void theMainScreenRegistersTheTokenAndTheDeviceId() throws Exception {
        // The certificate names arhunt.example so hostname checks pass; its socket factory becomes
        // the default before the activity starts so the app's HTTPS connection trusts the mock
        // server.
        HeldCertificate certificate = new HeldCertificate.Builder().addSubjectAlternativeName("arhunt.example").build();
        HttpsURLConnection.setDefaultSSLSocketFactory(new HandshakeCertificates.Builder()
                .addTrustedCertificate(certificate.certificate()).build().sslSocketFactory());
        MockWebServer server = new MockWebServer();
        // false serves HTTPS directly rather than as a tunnelling proxy.
        server.useHttps(new HandshakeCertificates.Builder().heldCertificate(certificate).build().sslSocketFactory(), false);
        server.enqueue(new MockResponse().setBody("{\"code\":200,\"msg\":\"ok\"}"));
        server.start(443);
        try {
            SimpleStore.save(Const.FB_TOKEN, "tok-1");
            SimpleStore.save(Const.DEVICE_ID, "dev-1");
            // Starting the main screen with WEB_URL is what triggers the registration request.
            Robolectric.buildActivity(WebViewActivity.class, new Intent(app, WebViewActivity.class)
                    .putExtra(BaseActivity.EX_PARAM_STR, Const.WEB_URL)).setup();

            // Waits at most ten seconds for the request to arrive.
            RecordedRequest request = server.takeRequest(10, TimeUnit.SECONDS);
            assertEquals("POST /api/api_token_reg_new.php HTTP/1.1", request.getRequestLine());
            String body = request.getBody().readUtf8();
            // The body is form-encoded, so the check looks for each field pair rather than a fixed
            // order.
            assertTrue(body, body.contains("token=tok-1") && body.contains("device_id=dev-1"));
        } finally {
            server.shutdown();
        }
    }

    @Test
    public void networkTaskSurvivesAServerThatIsDown() throws Exception {
        // Nothing is expected to listen on port 9 of the loopback address, so the connection
        // fails.
        NetworkTask task = new NetworkTask("http://127.0.0.1:9/down.php", new ContentValues(), "test");
        task.execute();
        // Polls up to 500 times at 10 ms, idling the main looper so the task's completion on the
        // main thread can run and set FINISHED.
        for (int i = 0; i < 500 && task.getStatus() != AsyncTask.Status.FINISHED; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(AsyncTask.Status.FINISHED, task.getStatus());
    }

    @Test
    public void theStoresKeepWhatIsSaved() {
        SimpleStore.save("nick", "finder");
        assertEquals("finder", SimpleStore.get("nick"));
        // A key never saved reads back as an empty string.
        assertEquals("", SimpleStore.get("never-saved"));

        UserPref.init(app);
        UserPref.putToken("tok-2");
        UserPref.putAlramId(3);
        assertEquals("tok-2", UserPref.getToken());
        // putAlramId stores an int under "key.alarm" in the "smartorder.nanoomstore" preferences;
        // -1 would mean the key was missing.
        assertEquals(3, app.getSharedPreferences("smartorder.nanoomstore", 0).getInt("key.alarm", -1));
    }
}
