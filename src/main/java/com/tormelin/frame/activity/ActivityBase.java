/*
 * Builds the Context an activity should run with: the activity is first registered with the
 * application's lifecycle controller when the application context provides one, then the language
 * context is applied, and payAble callers get a context wrapped by DynamicResource.
 */
package com.tormelin.frame.activity;

import android.app.Activity;
import android.content.Context;

import com.tormelin.changdulib.LanguageUtils;
import com.tormelin.resource.dynamic.DynamicResource;

public class ActivityBase {


    public static Context resolveContext(Activity activity, Context context, boolean payAble) {
        if (context.getApplicationContext() instanceof CdActivityLifeControllerProvider) {
            com.tormelin.ActivityLifeController controller = ((CdActivityLifeControllerProvider) context.getApplicationContext()).getActivityLifeController();
            if (controller != null) {
                controller.attachActivity(activity);
            }
        }

        context = LanguageUtils.attachLanguage(context);

        if (payAble) {
            Context c = DynamicResource.wrap(context);
            // A null result from the wrap falls back to the language-attached context.
            if (c != null) {
                return c;
            }
        }
        return context;
    }
}
