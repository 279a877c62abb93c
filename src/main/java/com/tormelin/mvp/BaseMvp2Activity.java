/*
 * Base activity that pairs an Android screen with a presenter of type P and acts as the MvpView
 * for it. The presenter is built through createPresenter during onCreate, then receives onCreate,
 * onContentChanged and onDestroy in step with the activity. Action strings go to the
 * activity-scoped ActionDispatcher, and message calls become toasts.
 */
package com.tormelin.mvp;

import android.content.Context;
import android.os.Bundle;

import com.tormelin.common.ToastUtil;
import com.tormelin.frame.activity.BaseActivity;
import com.tormelin.zone.ndaction.ActionDispatcher;

public  abstract class BaseMvp2Activity<P extends IPresent> extends BaseActivity implements MvpView {

    P presenter;

    @Override
    public void ndActionExecute(String ndAction) {
        ActionDispatcher.forActivity(this).dispatch(null, ndAction, null, null);
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        // The presenter exists only once onCreate has run, so subclasses must set their content
        // views after super.onCreate returns.
        presenter.onContentChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.presenter =createPresenter();
        presenter.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {

        if(presenter!=null) {
            presenter.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void showWaiting() {
        showWaiting(0);
    }

    @Override
    public void showMessage(String msg) {
        ToastUtil.showToast(msg);
    }

    @Override
    public void showMessage(int resId) {
        ToastUtil.showToast(resId);
    }

    @Override
    public void showErrorMessage(int errorCode) {
        // For code 404 the toast reads errorCode:404.
        ToastUtil.showToast("errorCode:"+errorCode);
    }

    protected abstract P createPresenter();

    public P getPresenter() {
        return presenter;
    }
}
