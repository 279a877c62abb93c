/*
 * Base activity for screens driven by a single presenter P, acting as its MvpView. onCreate builds
 * the presenter via createPresenter and passes the saved state to it. Content changes and
 * destruction are relayed to the presenter too, while message calls are shown as toasts.
 */
package com.tormelin.mvp;

import android.content.Context;
import android.os.Bundle;

import com.tormelin.frame.activity.BaseActivity;
import com.tormelin.common.ToastUtil;

/**
 *单参展现层的activity基类
 *
 * @param <P> presenter
 */
public abstract class BaseMvpActivity<P extends IPresent> extends BaseActivity implements MvpView {

    P presenter;

    @Override
    public void ndActionExecute(String ndAction) {
        // 不要在此添加代码，添加到 executeNdAction 方法
        executeNdAction(ndAction);
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        // Runs during setContentView, which subclasses must call after super.onCreate so that the
        // presenter is already assigned.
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
            // The presenter is told first, while the activity is still alive.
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

    protected abstract P createPresenter();

    public P getPresenter() {
        return presenter;
    }
}
