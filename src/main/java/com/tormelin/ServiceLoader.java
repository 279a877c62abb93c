package com.tormelin;

import android.content.Context;

import com.tormelin.advertise.AdvertiseApi;
import com.tormelin.libutil.AppExecutors;

/**
 * Looks up the app's service providers once off the main thread, so the first real lookup does not
 * read the service files on the main thread.
 */
public class ServiceLoader {
    public static void load(final Context context) {
        AppExecutors.pool.execute(new Runnable() {
            @Override
            public void run() {
                java.util.ServiceLoader.load(AdvertiseApi.class, context.getClassLoader()).iterator().hasNext();
            }
        });
    }
}
