package com.tormelin.zone;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tormelin.frame.activity.BaseActivity;

/**
 * The app's web page screen.
 */
public class CDWebViewActivity extends BaseActivity {
    public static final String KEY_URL = "code_visit_url";

    public static void start(Context context, String url) {
        Intent intent = new Intent(context, CDWebViewActivity.class);
        intent.putExtra(KEY_URL, url);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        String url = getIntent().getStringExtra(KEY_URL);
        if (url != null) {
            webView.loadUrl(url);
        }
    }
}
