/*
 * Turns each incoming Firebase Cloud Messaging push into a system notification. Title, body, link,
 * picture URL and large icon come from the data payload, with the notification payload as
 * fallback. The values go, with an intent that opens IntroActivity, to
 * PushManager.showNotification. A new registration token is stored under "token" in SimpleStore.
 */
package fcm.nossdaq.com.service;

import android.content.Intent;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import fcm.nossdaq.com.activity.IntroActivity;
import fcm.nossdaq.com.util.SimpleStore;
import fcm.nossdaq.com.util.Trace;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> map = remoteMessage.getData();

        if (map.isEmpty() && remoteMessage.getNotification() == null)
            return; // PUSH 가 아니라면 SKIP

        // Data keys win; a notification field is used only when its data key is absent, so title
        // or msg can still end up null.
        String title = map.get("title");
        if (title == null && remoteMessage.getNotification() != null) {
            title = remoteMessage.getNotification().getTitle();
        }
        String msg = map.get("body");
        if (msg == null && remoteMessage.getNotification() != null) {
            msg = remoteMessage.getNotification().getBody();
        }
        Log.d("evento", "1.onMessageReceived:title["+title+"],body["+msg+"]");


        String link = map.get("url");
        if (link == null && remoteMessage.getNotification() != null && remoteMessage.getNotification().getLink() != null)
            link = remoteMessage.getNotification().getLink().toString();

        // Values shorter than five characters are dropped, for example "abc" (length 3) becomes
        // null, so no url extra is attached.
        if (link !=null && link.length() < 5)
            link = null;
        Log.d("evento", "2.onMessageReceived Url:" + link);


        // Reads the same "url" data key as the link, so a data push carrying a url also has that
        // address fetched as the picture.
        String imgUrl = map.get("url");
        if (imgUrl == null && remoteMessage.getNotification() != null && remoteMessage.getNotification().getImageUrl() != null)
            imgUrl = remoteMessage.getNotification().getImageUrl().toString();

        if (imgUrl != null && imgUrl.length() < 5)
            imgUrl = null;
        Log.d("eventoimgurl", "2.onMessageReceived imageUrl:" + imgUrl);


        String icon = null;

        // Any exception here is printed and leaves icon at whatever it last held, so the
        // notification is still shown.
        try {

            icon = map.get("largeIcon");

            if (icon == null && remoteMessage.getNotification() != null && remoteMessage.getNotification().getIcon() != null)
                icon = remoteMessage.getNotification().getIcon();

            if (icon != null && icon.length() < 5)
                icon = null;
        }catch (Exception e){ e.printStackTrace(); }


        Intent it = new Intent(this, IntroActivity.class);
        // With CLEAR_TOP and SINGLE_TOP, an IntroActivity already in the task has the activities
        // above it cleared and receives this intent through onNewIntent instead of being
        // recreated.
        it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (link != null) {       it.putExtra("url", link);}

        PushManager.showNotification(this, title, msg, imgUrl,icon,it);
    }

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        Trace.e("NEW_TOKEN : " + s);
        // commit writes synchronously under the key "token"; UserPref's token entry is not touched
        // here.
        SimpleStore.save("token", s);
    }


}
