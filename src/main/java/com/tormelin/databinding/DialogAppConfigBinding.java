/*
 * Binds the app configuration dialog: a spinner, two switches, and close and confirm text views.
 * inflate() builds the tree detached, adds it to the parent when the flag is set, and passes the
 * root to bind(). bind() looks up each view with findViewById and throws NullPointerException with
 * the resource name at the first one missing. The root is kept as a plain View, so any root type
 * is accepted. The class does not implement ViewBinding, so callers use its own getRoot().
 */
package com.tormelin.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import com.tormelin.R;

/** View binding of layout/dialog_app_config.xml (written like the generated ones). */
public final class DialogAppConfigBinding {
    /**
     * Declared as View rather than a layout class, so bind() performs no root cast and getRoot()
     * exposes only View methods.
     */
    @NonNull
    private final View rootView;
    @NonNull
    public final Spinner spinnerEnv;
    @NonNull
    public final SwitchCompat switchOpenBall;
    @NonNull
    public final SwitchCompat switchRetry;
    @NonNull
    public final TextView btnClose;
    @NonNull
    public final TextView btnConfirm;

    private DialogAppConfigBinding(@NonNull View rootView, @NonNull Spinner spinnerEnv, @NonNull SwitchCompat switchOpenBall, @NonNull SwitchCompat switchRetry, @NonNull TextView btnClose, @NonNull TextView btnConfirm) {
        this.rootView = rootView;
        this.spinnerEnv = spinnerEnv;
        this.switchOpenBall = switchOpenBall;
        this.switchRetry = switchRetry;
        this.btnClose = btnClose;
        this.btnConfirm = btnConfirm;
    }

    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogAppConfigBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated detached so that the returned view is the layout root itself, which bind() then
        // searches.
        View root = inflater.inflate(R.layout.dialog_app_config, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DialogAppConfigBinding bind(@NonNull View rootView) {
        // Views are checked in the order spinner, open-ball switch, retry switch, close, confirm.
        // The first absent one stops bind() with its name, and later ones are not checked.
        Spinner spinnerEnv = rootView.findViewById(R.id.spinner_env);
        if (spinnerEnv == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.spinner_env));
        }
        // The typed local fixes the expected class. A view with this ID that is not a SwitchCompat
        // fails with ClassCastException at this assignment instead of reaching the null check.
        SwitchCompat switchOpenBall = rootView.findViewById(R.id.switch_open_ball);
        if (switchOpenBall == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.switch_open_ball));
        }
        SwitchCompat switchRetry = rootView.findViewById(R.id.switch_retry);
        if (switchRetry == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.switch_retry));
        }
        TextView btnClose = rootView.findViewById(R.id.btn_close);
        if (btnClose == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.btn_close));
        }
        TextView btnConfirm = rootView.findViewById(R.id.btn_confirm);
        if (btnConfirm == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.btn_confirm));
        }
        // The cast to View changes nothing. All five children were found by this point, so the
        // binding is complete.
        return new DialogAppConfigBinding((View) rootView, spinnerEnv, switchOpenBall, switchRetry, btnClose, btnConfirm);
    }
}
