package com.tormelin.zone.style;

import android.os.Bundle;
import android.view.View;

import com.tormelin.AndroidCompatUtils;
import com.tormelin.ApplicationInit;
import com.tormelin.R;
import com.tormelin.frame.activity.BaseActivity;
import com.tormelin.netprotocol.NdDataConst;
import com.tormelin.zone.style.view.StyleLayout;
import com.tormelin.zone.style.view.SuperStyleView;

/**
 * A server-driven page (protocol 8001, or a search 5001/5002 with the "searchkey" extra) at the
 * link in the "code_visit_url" extra. Links to other server pages ("?actionid=...") open in the
 * same screen, with its history; others go where the app opens links.
 */
public class StyleActivity extends BaseActivity {
    public static final String KEY_URL = "code_visit_url";

    public StyleLayout styleLayout;
    private boolean waitingCancelable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_style);
        styleLayout = findViewById(R.id.style_layout);
        styleLayout.setDataPullover(ApplicationInit.mainLooperExecutor);
        styleLayout.setModelCode(getIntent().getIntExtra(StyleLayout.PARAM_MODEL_CODE, StyleLayout.MODE_DEFAULT));
        styleLayout.setArguments(getIntent().getExtras());
        styleLayout.setOnStyleClickListener(new SuperStyleView.StyleClickListener() {
            @Override
            public void onStyleClick(NdDataConst.FormStyle formStyle, String action, View sender, Bundle params) {
                if (action.startsWith("?")) {
                    styleLayout.pushUrl(action, true);
                } else {
                    ApplicationInit.openUrl((ApplicationInit) getApplicationContext(), AndroidCompatUtils.findActivity(sender), action, null);
                }
            }
        });
        String url = getIntent().getStringExtra(KEY_URL);
        styleLayout.setLoadTimePosition(StyleLayout.getLoadTime(url));
        styleLayout.pushUrl(url, false);
    }

    public boolean isActive() {
        return isActivityResumed();
    }

    /** The click id the page was opened with (0 for none). */
    public int getCurrentClickId() {
        try {
            return Integer.parseInt(getIntent().getStringExtra("clickId"));
        } catch (Exception e) {
            return 0;
        }
    }

    /** Shows the loading spinner; a cancelable one goes away on Back. */
    public void showWaiting(boolean cancelable, boolean immediately, int style) {
        waitingCancelable = cancelable;
        getLoadingView().start();
    }

    public void hideWaiting() {
        getLoadingView().finish();
    }

    @Override
    public void onBackPressed() {
        if (waitingCancelable && getLoadingView().isShowing()) {
            hideWaiting();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        styleLayout.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        styleLayout.resume();
    }

    @Override
    protected void onDestroy() {
        styleLayout.destroy();
        super.onDestroy();
    }
}
