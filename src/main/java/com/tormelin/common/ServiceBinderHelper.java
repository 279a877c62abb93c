/*
 * Binds an activity to a service class with BIND_AUTO_CREATE, forwarding connect and disconnect to
 * the caller's listener. The connection is kept only when the bind succeeds, and the result is
 * always reported through onBindResult. unbindService releases the kept connection and clears it,
 * so a new bind may follow.
 */
package com.tormelin.common;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds an activity to one of the app's services and tells a listener of the connection; one
 * binding at a time.
 */
public class ServiceBinderHelper {

    public interface BindResultListener {
        void onServiceConnected(ComponentName name, IBinder service);

        void onServiceDisconnected(ComponentName name);

        /** Whether the bind request was taken (false: the service cannot be bound). */
        void onBindResult(boolean result);
    }

    private final Activity activity;
    private final Class<?> serviceClass;
    private ServiceConnection connection;

    public ServiceBinderHelper(Activity activity, Class<?> serviceClass) {
        this.activity = activity;
        this.serviceClass = serviceClass;
    }

    public void bindService(final BindResultListener listener) {
        boolean bound = false;
        // A null activity or class, or an existing binding, skips the bind and reports false, even
        // while the earlier binding is still live.
        if (activity != null && serviceClass != null && connection == null) {
            ServiceConnection c = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    listener.onServiceConnected(name, service);
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    listener.onServiceDisconnected(name);
                }
            };
            // A SecurityException from the system is treated as a failed bind.
            try {
                bound = activity.bindService(new Intent(activity, serviceClass), c, Context.BIND_AUTO_CREATE);
            } catch (SecurityException ignored) {
            }
            // Stored only on success, so after a failure unbindService does nothing and a retry is
            // allowed.
            if (bound) {
                connection = c;
            }
        }
        // Reached on every path, so the listener must not be null.
        listener.onBindResult(bound);
    }

    public void unbindService() {
        if (connection != null) {
            try {
                // An IllegalArgumentException, thrown when the system no longer knows the
                // connection, is swallowed, and the field is cleared either way.
                activity.unbindService(connection);
            } catch (IllegalArgumentException ignored) {
            }
            connection = null;
        }
    }
}
