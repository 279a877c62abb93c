/*
 * Inflates the common dialog layout and fills the title, message and both button labels. Each
 * button's click handler forwards to buttonListener.
 */
package com.tormelin.utils.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.tormelin.R;

/**
 * A two-button message dialog: title (hidden when empty), message, and buttons 1 and 2, whose taps
 * go to buttonListener (the dialog stays open until the listener dismisses it).
 */
public class CommonDialog extends Dialog {

    public interface ButtonListener {
        void doButton1();

        void doButton2();
    }

    /**
     * Read at tap time rather than captured, so it may be set or replaced after construction, as
     * DialogViewUtil does. While it is null, taps do nothing.
     */
    public ButtonListener buttonListener;

    public CommonDialog(Context context, String title, String message, String button1, String button2) {
        super(context);
        // The layout must be set before the findViewById calls below, which would otherwise find
        // nothing.
        setContentView(R.layout.dialog_common);
        TextView titleView = findViewById(R.id.dialog_title);
        titleView.setText(title);
        // An empty or null title hides the title row instead of leaving a blank gap.
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        ((TextView) findViewById(R.id.dialog_message)).setText(message);
        TextView first = findViewById(R.id.dialog_button1);
        first.setText(button1);
        first.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (buttonListener != null) {
                    buttonListener.doButton1();
                }
            }
        });
        TextView second = findViewById(R.id.dialog_button2);
        second.setText(button2);
        second.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (buttonListener != null) {
                    buttonListener.doButton2();
                }
            }
        });
    }
}
