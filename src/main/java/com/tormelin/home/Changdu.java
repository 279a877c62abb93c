package com.tormelin.home;

import android.app.ActivityGroup;
import android.os.Bundle;

import com.tormelin.R;

/**
 * The home screen: hosts the main pages as child activities.
 */
public class Changdu extends ActivityGroup {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_home);
    }

    /** Local broadcast: a page started scrolling, so the home screen's floating views hide. */
    public static final String HIDE_ACTION = "com.tormelin.home.HIDE";

    /** Shows or hides the sign-in tip on the welfare tab (@id/home_sign_tip, when the tabs have one). */
    public void setSignTipVisible(boolean visible) {
        android.view.View tip = findViewById(R.id.home_sign_tip);
        if (tip != null) {
            tip.setVisibility(visible ? android.view.View.VISIBLE : android.view.View.GONE);
        }
    }
}
