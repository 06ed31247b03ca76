/*
 * Shows a modal yes/no AlertDialog with a message, wiring each button's label to the listener
 * passed for it.
 */
package fcm.nossdaq.com.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class MessagePopup {

    public static void show(Context ctx, String msg, String yes, DialogInterface.OnClickListener oc_yes, String no, DialogInterface.OnClickListener oc_no) {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ctx);
        // Because it is not cancelable, back press and outside taps do not close it; it closes
        // only through a button, which dismisses it even when that button's listener is null.
        alertDialogBuilder
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton(yes, oc_yes)
                .setNegativeButton(no, oc_no);

        // 다이얼로그 생성
        AlertDialog alertDialog = alertDialogBuilder.create();
        // 다이얼로그 보여주기
        alertDialog.show();
    }
}
