package com.tormelin;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.tormelin.zone.ndaction.ActionHandler;

/**
 * Opens the link an outside intent carries ("uri", else "changdu_uri": an nd action, a web page or
 * a system link) and closes.
 */
public class OpenFileActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String uri = getIntent().getStringExtra("uri");
        if (TextUtils.isEmpty(uri)) {
            uri = getIntent().getStringExtra("changdu_uri");
        }
        if (getApplication() instanceof ApplicationInit) {
            ApplicationInit.openUrl((ApplicationInit) getApplication(), this, uri, new ActionHandler(this));
        }
        finish();
    }
}
