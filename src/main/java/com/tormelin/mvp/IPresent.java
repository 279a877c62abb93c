package com.tormelin.mvp;

import android.os.Bundle;

/**
 * A screen's presenter, driven by its activity's lifecycle (BaseMvpActivity, BaseMvp2Activity).
 */
public interface IPresent {
    void onCreate(Bundle savedInstanceState);

    /** The activity's content view was set or changed. */
    void onContentChanged();

    void onDestroy();
}
