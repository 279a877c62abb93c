/*
 * Opens a URL passed in an Intent extra in a WebView that fills the screen. Each link the page
 * navigates to is checked against the action prefix: a matching one goes to the activity's action
 * dispatcher and is not loaded, any other loads in the view.
 */
package com.tormelin.zone;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tormelin.frame.activity.BaseActivity;
import com.tormelin.zone.ndaction.ActionDispatcher;
import com.tormelin.zone.ndaction.ActionHandler;

/**
 * The app's web page screen; the "ndaction:" links of its pages run through the app's actions.
 */
public class CDWebViewActivity extends BaseActivity {
    public static final String KEY_URL = "code_visit_url";

    public static void start(Context context, String url) {
        Intent intent = new Intent(context, CDWebViewActivity.class);
        intent.putExtra(KEY_URL, url);
        // Starting from a context that is not an Activity, such as the application context, needs
        // a new task, or startActivity fails.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.setWebViewClient(new WebViewClient() {
            /** An "ndaction:" link runs through the app's actions; other addresses load in the view. */
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url != null && url.startsWith(ActionDispatcher.PREFIX)) {
                    ActionDispatcher.forActivity(CDWebViewActivity.this).dispatch(view, url, null, new ActionHandler(CDWebViewActivity.this));
                    // Returning true keeps the WebView from also trying to load the action link
                    // itself.
                    return true;
                }
                return false;
            }
        });
        setContentView(webView);
        String url = getIntent().getStringExtra(KEY_URL);
        // Without the extra the screen stays an empty web view.
        if (url != null) {
            webView.loadUrl(url);
        }
    }
}
