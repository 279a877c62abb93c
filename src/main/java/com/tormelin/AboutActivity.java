package com.tormelin;

import android.os.Bundle;
import android.widget.TextView;

import com.tormelin.frame.activity.BaseActivity;

/**
 * About the app: its name and version.
 */
public class AboutActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_plain_screen);
        ((TextView) findViewById(R.id.screen_title)).setText(R.string.app_name);
        String version;
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (Exception e) {
            version = "";
        }
        ((TextView) findViewById(R.id.screen_text)).setText(getString(R.string.about_version, version));
    }
}
