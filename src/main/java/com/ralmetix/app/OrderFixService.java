package com.ralmetix.app;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

/**
 * A bound service that finishes a pay way's unfinished orders. A screen binds it, sets a
 * completion listener on its binder and starts a fix; the subclass does the pay way's steps and
 * says when they are done, and the listener then hears it on the main thread.
 */
public abstract class OrderFixService extends Service {

    public interface OrderFixCompleteListener {
        void onComplete();
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final OrderFixBinder binder = new OrderFixBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /** The pay way's fix steps; done.run() when they have all ended (or failed). */
    protected abstract void fix(Runnable done);

    public class OrderFixBinder extends Binder {
        private volatile OrderFixCompleteListener completeListener;

        public void setCompleteListener(OrderFixCompleteListener listener) {
            completeListener = listener;
        }

        public void startFix() {
            fix(() -> mainHandler.post(() -> {
                OrderFixCompleteListener listener = completeListener;
                if (listener != null) {
                    listener.onComplete();
                }
            }));
        }
    }
}
