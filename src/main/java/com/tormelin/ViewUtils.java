package com.tormelin;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;

/** View helpers: the activity behind a context, visibility by condition. */
public class ViewUtils {

    /** The activity a context is or wraps; null when there is none. */
    public static Activity getActivity(Context context) {
        while (context != null) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = context instanceof ContextWrapper ? ((ContextWrapper) context).getBaseContext() : null;
        }
        return null;
    }

    public static void setVisible(View view, boolean visible) {
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /** True when the activity the view lives in is finishing or destroyed. */
    public static boolean isDestroyed(View view) {
        Activity activity = getActivity(view.getContext());
        return activity != null && (activity.isFinishing() || activity.isDestroyed());
    }
}
