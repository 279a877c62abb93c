package com.tormelin.mvp;

import android.content.Context;

/**
 * The activity side of a screen (BaseMvpActivity, BaseMvp2Activity): its context and messages.
 */
public interface MvpView extends IView {
    Context getContext();

    void ndActionExecute(String ndAction);

    void showMessage(String msg);

    void showMessage(int resId);

    default void showErrorMessage(int errorCode) {
        showMessage("errorCode:" + errorCode);
    }
}
