/*
 * Shows a full-screen translucent alert from the alert_dialog layout, with a title, a body and one
 * or two buttons. The constructors only store the text, an optional type and the listeners.
 * onCreate, which runs when the dialog is first shown, inflates the views and applies those
 * values. Which listener fields are set decides whether the cancel button shows, and an empty body
 * string swaps the text for a phone input field.
 */
package fcm.nossdaq.com.activity;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import fcm.nossdaq.com.R;

public class CustomDialog extends Dialog {

    private TextView tv_title;
    private TextView tv_content;
    private TextView tv_btn_confirm;
    private TextView tv_btn_cancel;
    private EditText edit_phone;

    private String title;
    private String content;
    private String type;

    private View.OnClickListener confirmClickListener;
    private View.OnClickListener cancelClickListener;

    /**
     * Single-button form: cancelClickListener stays null, so onCreate hides the cancel button.
     */
    public CustomDialog(Context context, String title, String content,
                        View.OnClickListener singleListener) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        this.title = title;
        this.content = content;
        this.confirmClickListener = singleListener;
    }

    /**
     * Single-button form with a type; only "get_bonus" has an effect, recolouring the body text.
     */
    public CustomDialog(Context context, String title, String content,
                        String type, View.OnClickListener singleListener) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        this.title = title;
        this.content = content;
        this.type = type;
        this.confirmClickListener = singleListener;
    }

    /**
     * Two-button form; both listeners must be non-null for onCreate to wire both buttons.
     */
    public CustomDialog(Context context, String title, String content,
                        View.OnClickListener confirmListener,  View.OnClickListener cancelListener) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        this.title = title;
        this.content = content;
        this.confirmClickListener = confirmListener;
        this.cancelClickListener = cancelListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fresh LayoutParams replaces the window attributes, so the area behind the dialog is
        // dimmed at 0.8 before the layout is set.
        WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
        lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lpWindow.dimAmount = 0.8f;
        getWindow().setAttributes(lpWindow);
        setContentView(R.layout.alert_dialog);

        tv_title = findViewById(R.id.alert_head);
        tv_content = findViewById(R.id.alert_body);
        tv_btn_confirm = findViewById(R.id.btn_confirm);
        tv_btn_cancel = findViewById(R.id.btn_cancel);
        edit_phone = findViewById(R.id.edit_phone);

        tv_title.setText(title);
        tv_content.setText(content);

        // Listeners are attached here, not in the constructors, because the buttons exist only
        // after setContentView.
        if (confirmClickListener != null && cancelClickListener != null) {
            tv_btn_confirm.setOnClickListener(confirmClickListener);
            tv_btn_cancel.setOnClickListener(cancelClickListener);

        } else if (confirmClickListener != null && cancelClickListener == null) {
            tv_btn_confirm.setOnClickListener(confirmClickListener);
            tv_btn_cancel.setVisibility(View.GONE);
        }

        // isEmpty is checked first, so a null type from the other constructors skips the equals
        // call.
        if (!TextUtils.isEmpty(type) && type.equals("get_bonus")) {
            tv_content.setTextColor(Color.parseColor("#7dbdee"));
        }

        // An empty body string hides the body text and shows edit_phone in its place.
        if (content.equals("")) {
            tv_content.setVisibility(View.GONE);
            edit_phone.setVisibility(View.VISIBLE);
        }
    }
}
