/*
 * Makes back a two-press exit: a press more than 2000 ms after the recorded one records its time
 * and shows a toast, while one inside that window closes the task's activities and ends the
 * process.
 */
package fcm.nossdaq.com.activity;

import android.app.Activity;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

public class BackKeyClickHandler {
    private Activity activity;
    private long backKeyClickTime = 0;

    public BackKeyClickHandler(Activity activity) {

        this.activity = activity;
    }

    public void onBackPressed() {

        // Presses at 0 and 1500 ms exit; presses at 0 and 2500 ms both only show the toast.
        if (System.currentTimeMillis() > backKeyClickTime + 2000) {
            backKeyClickTime = System.currentTimeMillis();
            showToast();
            return;
        }

        if (System.currentTimeMillis() <= backKeyClickTime + 2000) {
            ActivityCompat.finishAffinity(activity);
            System.exit(0);
            activity.finish();
        }
    }

    public void showToast() {

        Toast.makeText(activity, "뒤로 가기 버튼을 한 번 더 누르면 종료됩니다.", Toast.LENGTH_SHORT).show();
    }
}
