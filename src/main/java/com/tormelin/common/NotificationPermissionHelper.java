package com.tormelin.common;

import android.content.Intent;
import android.provider.Settings;

import androidx.core.app.NotificationManagerCompat;

import com.tormelin.ApplicationInit;

/**
 * Whether the app may post notifications, and the system screen where the user turns them on.
 */
public class NotificationPermissionHelper {
    public static boolean isEnabled() {
        return NotificationManagerCompat.from(ApplicationInit.appContext).areNotificationsEnabled();
    }

    /** Opens the app's notification settings. */
    public static void openSettings() {
        Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, ApplicationInit.appContext.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            ApplicationInit.appContext.startActivity(intent);
        } catch (Exception e) {
            // No settings screen for this: fall back to the app's details screen.
            Intent details = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    android.net.Uri.fromParts("package", ApplicationInit.appContext.getPackageName(), null));
            details.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ApplicationInit.appContext.startActivity(details);
        }
    }
}
