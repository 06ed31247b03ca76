/*
 * Tests the four CustomDialog constructors and MessagePopup, recording in clicked which listener
 * ran, in order. A one-listener dialog hides the cancel button, a two-listener dialog routes
 * cancel to the second listener, a fourth "get_bonus" argument colours the body and an empty body
 * swaps the body text for a phone field. MessagePopup shows a non-cancelable AlertDialog with the
 * given message and two labelled buttons.
 */
package fcm.nossdaq.com.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import fcm.nossdaq.com.R;
import fcm.nossdaq.com.util.MessagePopup;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> clicked = new ArrayList<>();

    /**
     * Returns the same dialog after show() so a test can build, show and inspect it in one
     * expression.
     */
    private CustomDialog shown(CustomDialog dialog) {
        dialog.show();
        return dialog;
    }

    @Test
    public void customDialogWithOneOrTwoButtonsBonusColourAndPhoneField() {
        // The single-listener form shows only the confirm button, which runs that listener.
        CustomDialog one = shown(new CustomDialog(app, "Title", "Body", v -> clicked.add("ok")));
        assertEquals("Title", ((TextView) one.findViewById(R.id.alert_head)).getText().toString());
        assertEquals(View.GONE, one.findViewById(R.id.btn_cancel).getVisibility());
        one.findViewById(R.id.btn_confirm).performClick();

        CustomDialog two = shown(new CustomDialog(app, "Title", "Body", v -> clicked.add("yes"), v -> clicked.add("no")));
        two.findViewById(R.id.btn_cancel).performClick();
        assertEquals(List.of("ok", "no"), clicked);

        // With "get_bonus" as the extra argument the body text turns #7dbdee.
        CustomDialog bonus = shown(new CustomDialog(app, "Bonus", "100", "get_bonus", v -> { }));
        assertEquals(Color.parseColor("#7dbdee"), ((TextView) bonus.findViewById(R.id.alert_body)).getCurrentTextColor());

        // An empty body hides the body view and shows the phone input instead.
        CustomDialog phone = shown(new CustomDialog(app, "Phone", "", v -> { }));
        assertEquals(View.GONE, phone.findViewById(R.id.alert_body).getVisibility());
        assertEquals(View.VISIBLE, phone.findViewById(R.id.edit_phone).getVisibility());
    }

    @Test
    public void messagePopupAnswersYesOrNo() {
        DialogInterface.OnClickListener yes = (d, w) -> clicked.add("yes");
        DialogInterface.OnClickListener no = (d, w) -> clicked.add("no");
        MessagePopup.show(app, "Quit?", "Yes", yes, "No", no);
        AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Quit?", shadowOf(popup).getMessage().toString());
        assertFalse(shadowOf(popup).isCancelable());
        // AlertDialog buttons deliver clicks as handler messages, so neither listener runs until
        // the main looper is idled below; both then run in click order.
        popup.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        MessagePopup.show(app, "Quit?", "Yes", yes, "No", no);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("yes", "no"), clicked);
    }
}
