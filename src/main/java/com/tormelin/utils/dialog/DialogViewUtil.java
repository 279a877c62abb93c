/*
 * Builds a CommonDialog from string resource ids and puts the caller's view where the message text
 * was. It installs a button listener that reports cancel as 0 and confirm as 1 before closing.
 */
package com.tormelin.utils.dialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.tormelin.R;

/** A CommonDialog whose message is a given view; cancel/confirm go to clickListener, then close. */
public class DialogViewUtil extends CommonDialog {
    public interface ClickListenerInterface {
        void onCancel(int which);

        void onConfirm(int which);
    }

    public ClickListenerInterface clickListener;

    public DialogViewUtil(Context context, int title, View content, int cancel, int confirm, ClickListenerInterface listener) {
        // The empty message is never shown, since the message view is swapped out below.
        super(context, context.getString(title), "", context.getString(cancel), context.getString(confirm));
        clickListener = listener;
        View message = findViewById(R.id.dialog_message);
        ViewGroup parent = (ViewGroup) message.getParent();
        int index = parent.indexOfChild(message);
        parent.removeView(message);
        // The same index and layout params keep the content in the message's place. The content
        // must not already have a parent, or addView throws.
        parent.addView(content, index, message.getLayoutParams());
        buttonListener = new ButtonListener() {
            @Override
            public void doButton1() {
                if (clickListener != null) {
                    clickListener.onCancel(0);
                }
                // Dismisses even when no clickListener is set.
                dismiss();
            }

            @Override
            public void doButton2() {
                if (clickListener != null) {
                    clickListener.onConfirm(1);
                }
                dismiss();
            }
        };
    }
}
