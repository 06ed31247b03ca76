/*
 * Tests the push service and PushManager. A data message or a notification payload becomes exactly
 * one notification whose tap intent opens IntroActivity with the link as a "url" extra; an image
 * link is downloaded into a big picture, while a short or missing link gives no extra and a failed
 * download still posts. Other tests cover saving a new token, the default channel, and telling
 * whether the app is in the background.
 */
package fcm.nossdaq.com.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.google.firebase.messaging.RemoteMessage;

import fcm.nossdaq.com.Const;
import fcm.nossdaq.com.activity.IntroActivity;
import fcm.nossdaq.com.util.SimpleStore;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = app.getSystemService(NotificationManager.class);
    private final MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
    @Rule
    public final MockWebServer server = new MockWebServer();

    /** Waits for the notification, which an image download delays. */
    private Notification posted(RemoteMessage message) throws InterruptedException {
        service.onMessageReceived(message);
        // Polls up to 500 times at 10 ms, idling the main looper, until a notification appears;
        // the image download is what makes posting late.
        for (int i = 0; i < 500 && shadowOf(notifications).size() == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        List<Notification> all = shadowOf(notifications).getAllNotifications();
        assertEquals(1, all.size());
        return all.get(0);
    }

    /**
     * Title, body and url are all data keys; url may be null.
     */
    private static RemoteMessage data(String url) {
        return new RemoteMessage.Builder("app@fcm.googleapis.com").addData("title", "Treasure")
                .addData("body", "A new hunt").addData("url", url).build();
    }

    private static Intent tapIntent(Notification notification) {
        // Reads back the intent saved in the notification's content PendingIntent.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(IntroActivity.class.getName(), tap.getComponent().getClassName());
        return tap;
    }

    @Test
    public void aDataMessageWithAnImageGetsTheBigPicture() throws Exception {
        // The path is relative to the module directory, where the tests run; any real PNG works as
        // the download.
        byte[] png = Files.readAllBytes(Paths.get("src/main/res/mipmap/ic_launcher_new_round.png"));
        server.enqueue(new MockResponse().setBody(new Buffer().write(png)));
        // The same URL serves the image and becomes the tap link.
        String url = server.url("/uploads/event.png").toString();

        Notification notification = posted(data(url));
        assertEquals("Treasure", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("A new hunt", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(url, tapIntent(notification).getStringExtra("url"));
        assertNotNull(notification.extras.get(Notification.EXTRA_PICTURE));
    }

    @Test
    public void aShortLinkCountsAsNoneAndAFailedDownloadStillPostsWithItsOwnLink() throws Exception {
        // "abc" is too short to count as a link, so the tap intent carries no url.
        Notification shortLink = posted(data("abc"));
        assertNull(tapIntent(shortLink).getStringExtra("url"));
        // Cleared between posts because posted() expects exactly one notification.
        notifications.cancelAll();
        assertNull(tapIntent(posted(data(null))).getStringExtra("url"));

        notifications.cancelAll();
        // A 404 leaves no picture, yet the notification is still posted and keeps its link.
        server.enqueue(new MockResponse().setResponseCode(404));
        String url = server.url("/missing.png").toString();
        Notification failed = posted(data(url));
        assertNull(failed.extras.get(Notification.EXTRA_PICTURE));
        assertEquals(url, tapIntent(failed).getStringExtra("url"));
    }

    @Test
    public void aNotificationPayloadFillsTheMissingDataKeys() throws Exception {
        Bundle bundle = new Bundle();
        // These gcm.n keys form the message's notification part; with no data keys, its title,
        // body and link are used instead.
        bundle.putString("gcm.n.e", "1");
        bundle.putString("gcm.n.title", "Hunt");
        bundle.putString("gcm.n.body", "Starts now");
        bundle.putString("gcm.n.link", "https://arhunt.example/hunt");

        Notification notification = posted(new RemoteMessage(bundle));
        assertEquals("Hunt", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Starts now", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("https://arhunt.example/hunt", tapIntent(notification).getStringExtra("url"));
    }

    @Test
    public void aNewTokenIsSaved() {
        service.onNewToken("token-42");
        assertEquals("token-42", SimpleStore.get(Const.FB_TOKEN));
    }

    @Test
    public void theChannelIsMadeAtStartAndCanBeDeleted() {
        // The channel already exists before this test does anything.
        assertNotNull(notifications.getNotificationChannel("fcm_default_channel"));
        PushManager.deleteChannel(app);
        assertNull(notifications.getNotificationChannel("fcm_default_channel"));
    }

    @Test
    public void itTellsWhetherTheAppIsInTheBackground() {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName(), 1, new String[]{app.getPackageName()});
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(process));
        // The importance is changed on the process object already given to the shadow: foreground
        // reports not in background, cached reports in background.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        assertFalse(PushManager.isAppIsInBackground(app));
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        assertTrue(PushManager.isAppIsInBackground(app));
    }
}
