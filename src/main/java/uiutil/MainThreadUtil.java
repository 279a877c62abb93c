package uiutil;

import android.view.View;

import com.tormelin.R;
import com.tormelin.frame.activity.ViewReadyListener;

import java.util.HashMap;
import java.util.Map;

/** Runs work on the main thread once a view is ready: attached to a window and laid out. */
public class MainThreadUtil {

    /**
     * Tells the listener once, on the main thread, when the view is attached and laid out (at its
     * next turn if it already is); removeReadyListener before then cancels it.
     */
    public static void addReadyListener(final View view, final ViewReadyListener listener) {
        final Map<ViewReadyListener, Runnable> pending = pending(view);
        Runnable ready = new Runnable() {
            @Override
            public void run() {
                if (pending.get(listener) != this) {
                    return;
                }
                if (!view.isAttachedToWindow() || !view.isLaidOut()) {
                    view.post(this);
                    return;
                }
                pending.remove(listener);
                listener.onReady();
            }
        };
        pending.put(listener, ready);
        view.post(ready);
    }

    public static void removeReadyListener(View view, ViewReadyListener listener) {
        Runnable ready = pending(view).remove(listener);
        if (ready != null) {
            view.removeCallbacks(ready);
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<ViewReadyListener, Runnable> pending(View view) {
        Object tag = view.getTag(R.id.view_ready_listeners);
        if (tag == null) {
            tag = new HashMap<ViewReadyListener, Runnable>();
            view.setTag(R.id.view_ready_listeners, tag);
        }
        return (Map<ViewReadyListener, Runnable>) tag;
    }
}
