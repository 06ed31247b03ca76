/*
 * Builds and posts system notifications for pushes. showNotification picks the path. With an image
 * URL, an AsyncTask downloads the picture in the background and onPostExecute calls
 * sendNotification with the bitmap. Without one, sendNotification runs at once and fetches the
 * large icon on the calling thread. On Android O and later every notification goes to one channel
 * that createChannel must have registered. isAppIsInBackground is a separate foreground check.
 */
package fcm.nossdaq.com.service;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;

import fcm.nossdaq.com.R;
import fcm.nossdaq.com.util.Trace;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

public class PushManager {

    /**
     * Channel id given to the builder on O and later; it must match the id createChannel
     * registers, or those notifications are not shown.
     */
    private static final String CHANNEL      = "fcm_default_channel";
    private static final String GROUP_TED_PARK = "System";

    /**
     * 채널을 생성한다.<br>
     * 통지의 중요도와 사운드 ON/OFF를 설정할 수 있으며<br>
     * 설정한 값을 나타내는 UI를 통해 사용자가 직접 변경할 수 있다.
     */
    @TargetApi(Build.VERSION_CODES.O)
    public static void createChannel(Context context) {
        NotificationChannelGroup group = new NotificationChannelGroup(GROUP_TED_PARK, GROUP_TED_PARK);
        // The group is created first so that setGroup on the channel refers to an existing group;
        // calling again with the same ids does not create duplicates.
        getManager(context).createNotificationChannelGroup(group);

        CharSequence name = "팝업알림";
        NotificationChannel channel = new NotificationChannel(CHANNEL, name, NotificationManager.IMPORTANCE_HIGH);
        channel.setGroup(GROUP_TED_PARK);
        channel.setLightColor(Color.GREEN);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        // Importance is already set in the constructor; once a channel exists, the system keeps
        // the importance the user chose.
        channel.setImportance(NotificationManager.IMPORTANCE_HIGH);

        getManager(context).createNotificationChannel(channel);
    }

    private static NotificationManager getManager(Context context) {
        return (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * 채널을 삭제한다.<br>
     * 사용자가 구성한 통지 UI를 리셋하고 싶을 경우 채널을 삭제하면 된다.
     */
    @TargetApi(Build.VERSION_CODES.O)
    public static void deleteChannel(Context context) {
        // After deletion, notifications on O and later need createChannel to run again before they
        // can be posted.
        getManager(context).deleteNotificationChannel(CHANNEL);
    }

    /**
     * 포그라운드 여부 조사
     * @return true 백그라운드, false 포그라운드
     */
    public static boolean isAppIsInBackground(Context context) {
        // Starts as background and becomes false only when a match for this package is found.
        boolean isInBackground = true;
        ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        // Above KITKAT_WATCH, running processes are inspected because getRunningTasks is
        // restricted there; any foreground-importance process whose package list holds this app's
        // package counts.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
            List<ActivityManager.RunningAppProcessInfo> runningProcesses = am.getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo processInfo : runningProcesses) {
                // 포그라운드 에서 실행중
                if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    for (String activeProcess : processInfo.pkgList) {
                        if (activeProcess.equals(context.getPackageName()))
                            isInBackground = false;
                    }
                }
            }
        } else {
            // Older versions compare the package of the top activity of the single most recent
            // task.
            List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
            ComponentName componentInfo = taskInfo.get(0).topActivity;
            if (componentInfo.getPackageName().equals(context.getPackageName())) {
                isInBackground = false;
            }
        }
        return isInBackground;
    }

    private static void sendNotification(Context context, String title, String body, Bitmap bmp, String Bigicon, Intent intent){
        Trace.d(">> sendNotification " + title);
        Notification.Builder builder;
        // O and later require the channel id in the builder; older versions rely on the priority
        // and defaults set below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { builder = new Notification.Builder(context, CHANNEL); }
        else {builder = new Notification.Builder(context);}
        builder.setContentTitle(title).setContentText(body).setSmallIcon(R.mipmap.ic_launcher_new_round)
                .setAutoCancel(true).setDefaults(Notification.DEFAULT_ALL).setPriority(Notification.PRIORITY_HIGH).setOnlyAlertOnce(true).setOngoing(false).setWhen(System.currentTimeMillis());
        // With a bitmap the expanded view shows the picture, with the title and the body as
        // summary; otherwise it stays a plain text notification.
        if (bmp != null)builder.setStyle(new Notification.BigPictureStyle().bigPicture(bmp).setBigContentTitle(title).setSummaryText(body));


        // Blocks the calling thread during the download. A null Bigicon makes new URL throw
        // MalformedURLException, a subclass of IOException, so the icon is skipped. This always
        // happens on the picture path.
        try {
            URL url = new URL(Bigicon);
            InputStream in = url.openConnection().getInputStream();
            Bitmap BigIconBitmap = BitmapFactory.decodeStream(in);
            in.close();
            builder.setLargeIcon(BigIconBitmap);
        }
        catch(IOException e) { e.printStackTrace();}

        // Every notification uses request code 0, so FLAG_UPDATE_CURRENT replaces the extras of
        // that one PendingIntent with the latest intent's. FLAG_IMMUTABLE stops other apps from
        // filling it in.
        PendingIntent pendingIntent= PendingIntent.getActivity(context.getApplicationContext(), 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingIntent);
        Notification notification = builder.build();
        // The id is the current time cast to int. Successive posts normally get distinct ids and
        // do not replace each other. The cast keeps only the low 32 bits, so the id can be
        // negative.
        getManager(context).notify((int)System.currentTimeMillis(), notification);
    }

    public static void showNotification(Context context, String title, String text, String imgUrl, String Bigicon, Intent intent) {
        // Any non-empty imgUrl takes the async path, and there Bigicon is not passed on.
        if (imgUrl != null && imgUrl.length() > 0)
            new generatePictureStyleNotification(context, title, text, imgUrl, intent).execute();
        else{

            sendNotification(context, title, text, null, Bigicon, intent);
        }
    }

    /**
     * Carries its arguments in fields because execute() is called without params.
     */
    private static class generatePictureStyleNotification extends AsyncTask<String, Void, Bitmap> {
        private Context mContext;
        private String title, message, imageUrl;
        private Intent target;

        public generatePictureStyleNotification(Context context, String title, String message, String imageUrl, Intent target) {
            super();
            this.mContext = context;
            this.title = title;
            this.message = message;
            this.imageUrl = imageUrl;
            this.target = target;
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            Trace.d(">> doInBackground "+ imageUrl);
            try {
                URL url = new URL(this.imageUrl);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.connect();

                InputStream in = connection.getInputStream();
                Bitmap myBitmap = BitmapFactory.decodeStream(in);
                in.close();
                connection.disconnect();

                return myBitmap;

            } catch (MalformedURLException e) {
                Trace.e(e);
            } catch (IOException e) {
                Trace.e(e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            Trace.d(">> onPostExecute result = " + result);
            // Runs on the main thread after the download; Bigicon is null here, so no large icon
            // is set.
            sendNotification(mContext, title, message, result, null, target);
        }
    }
}
