/*
 * Centered popup asking the user to turn on notifications, shown while the permission is off and
 * at most once per 30 days, as one DialogQueue step. showIfNeeded decides: it either shows the
 * dialog, whose onDismiss notifies the queue, or calls DialogQueue.notifyFinished directly. The
 * last show time is kept under "notification_pop_time" in the "setting" store. The holder styles
 * the card and wires close and open-settings buttons.
 */
package com.tormelin.home;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;

import androidx.core.view.ViewCompat;

import com.tormelin.R;
import com.tormelin.common.NotificationPermissionHelper;
import com.tormelin.frame.Utils;
import com.tormelin.frame.window.AbsPopupWindow;
import com.tormelin.frame.window.CenterPopupWindow;
import com.tormelin.resources.ResourceUtils;
import com.tormelin.storage.KVFactory;
import com.tormelin.widgets.GradientDrawableFactory;

import java.lang.ref.WeakReference;

public class PermissionNotificationDialog extends CenterPopupWindow {

    public final static boolean FORCE_SHOW = false;

    public PermissionNotificationDialog(Context context) {
        super(context, null);
    }

    public PermissionNotificationDialog(Context context, View view) {
        super(context, view);
    }

    public static void showIfNeeded(final Activity activity) {

        boolean permissionAllowed = NotificationPermissionHelper.isEnabled();
        // The default 0 means never shown, so the first call with the permission off is always
        // due.
        long lastPopTime = KVFactory.getByName("setting").getLong("notification_pop_time", 0L);
        long currentTempTime = System.currentTimeMillis();
        boolean timeout = false;
        // 万一不小心被修改了系统时间，提前判断一次，避免因此明明没到期但是弹出来了
        if (currentTempTime > lastPopTime) {
            // 2,592,000,000 ms = 30 days; for example, a last show 31 days ago is due.
            timeout = (currentTempTime - lastPopTime) > 2592000000L;
        } else {
            // 万一被修改，就重置一下
            KVFactory.getByName("setting").putLong("notification_pop_time", System.currentTimeMillis());
        }

        // Permission already on, or not yet due: the dialog is skipped and the queue continues.
        if (permissionAllowed || !timeout) {
            DialogQueue.notifyFinished(PermissionNotificationDialog.class, activity);
            return;
        }

        try {
            if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
                DialogQueue.notifyFinished(PermissionNotificationDialog.class, activity);
                return;
            }

            WeakReference<Activity> activityWeakReference = new WeakReference<>(activity);

            // Recorded before the dialog is built, as the step that is about to show.
            DialogConst.record("permission_notification");

            // onDismiss reaches the activity only weakly. If the activity has been collected, the
            // queue is not notified.
            PermissionNotificationDialog dialog = new PermissionNotificationDialog(activity) {
                @Override
                public void onDismiss() {
                    Activity currentActivity = activityWeakReference.get();
                    if (currentActivity == null) {
                        return;
                    }
                    DialogQueue.notifyFinished(PermissionNotificationDialog.class, currentActivity);
                }
            };

            if (Utils.isDestroyed(activity)) {
                DialogQueue.notifyFinished(PermissionNotificationDialog.class, activity);
                return;
            }

            dialog.show();

            // The show time is saved only after show() returns, so a failed show is retried on a
            // later call.
            KVFactory.getByName("setting").putLong("notification_pop_time", System.currentTimeMillis());
        } catch (Exception e) {
            e.printStackTrace();
            DialogQueue.notifyFinished(PermissionNotificationDialog.class, activity);
        }
    }

    @Override
    public View createContentView(Context context) {
        return LayoutInflater.from(context).inflate(R.layout.permission_notification_layout, null);
    }

    @Override
    public AbsPopupWindow.ViewHolder createViewHolder() {
        return new PermissionHolder();
    }

    @Override
    public boolean canAutoDismiss() {
        return false;
    }

    /**
     * An inner class, so its click handlers can call the enclosing dialog's dismiss().
     */
    public class PermissionHolder implements AbsPopupWindow.ViewHolder {

        public View closeButton;
        public View mainView;
        public View openSettingsButton;

        public void initViews(View view) {
            closeButton = view.findViewById(R.id.close);
            mainView = view.findViewById(R.id.main_view);
            openSettingsButton = view.findViewById(R.id.to_open);

            // White card with 7dp corners.
            int radius = Utils.dpToPx(view.getContext(), 7.0F);
            GradientDrawable drawable = GradientDrawableFactory.createDrawable(view.getContext(), Color.WHITE, 0, 0, radius);
            ViewCompat.setBackground(mainView, drawable);

            int[] color = new int[]{ResourceUtils.getColor(R.color.bg_btn_left), ResourceUtils.getColor(R.color.bg_btn_right)};
            // Left-to-right gradient from the two button colours, with 19dp corners.
            GradientDrawable gradientDrawable = GradientDrawableFactory.createGradient(view.getContext(), color, GradientDrawable.Orientation.LEFT_RIGHT, 0, 0, Utils.dpToPx(view.getContext(), 19));

            ViewCompat.setBackground(openSettingsButton, gradientDrawable);

            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });

            openSettingsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Settings open first, then the dialog closes.
                    NotificationPermissionHelper.openSettings();
                    dismiss();
                }
            });
        }

        @Override
        public void bind(View view) {
            this.initViews(view);
        }
    }
}
