/*
 * Binds an activity to an OrderFixService through ServiceBinderHelper and starts an order fix,
 * reporting the result back through an OrderFixCompleteListener. The bind callbacks set the bound
 * flag and binder, and unbindService clears them after removing the listener and unbinding.
 * Calling bindAndFix again while bound reuses the binder and reruns the fix with the newer
 * listener.
 */
package com.ralmetix.business;

import android.app.Activity;
import android.content.ComponentName;
import android.os.IBinder;

import com.tormelin.common.ServiceBinderHelper;
import com.ralmetix.app.OrderFixService;

public class OrderServiceFixHelper {

    /**
     * OrderFixService的binder用来设置补单完成时的监听
     */
    public OrderFixService.OrderFixBinder binder;

    /**
     * 是否绑定了OrderFixService
     */
    public boolean bound = false;
    public ServiceBinderHelper binderHelper;
    public Class<OrderFixService> fixServiceClass;

    public OrderServiceFixHelper(Activity activity, Class<OrderFixService> fixServiceClass) {
        this.fixServiceClass = fixServiceClass;

        binderHelper = new ServiceBinderHelper(activity, fixServiceClass);
    }

    /**
     * Drops the listener while keeping the service bound.
     */
    public void clearCompleteListener() {
        if (binder != null) {
            binder.setCompleteListener(null);
        }
    }

    public void unbindService() {
        // 未绑定时退出
        if (fixServiceClass == null || !bound)
            return;

        // 绑定了service则退出时移除监听器并解绑
        if (binder != null) {
            binder.setCompleteListener(null);
        }

        if (bound) {
            binderHelper.unbindService();
        }
        // Both values are reset so that a later bindAndFix binds again from scratch.
        bound = false;
        binder = null;
    }

    /**
     * A null service class makes this a no-op, and the listener is never called.
     */
    public void bindAndFix(final OrderFixService.OrderFixCompleteListener completeListener) {
        if (fixServiceClass == null) {
            return;
        }

        if (!bound) {
            binderHelper.bindService(new ServiceBinderHelper.BindResultListener() {
                @Override
                public void onServiceConnected(ComponentName className,
                                               IBinder service) {
                    // 获得binder对象并设置补单结果监听器。
                    binder = (OrderFixService.OrderFixBinder) service;
                    binder.setCompleteListener(completeListener);
                    // 每次绑定后都需要重新执行一下补单。
                    binder.startFix();
                }

                @Override
                public void onServiceDisconnected(ComponentName arg0) {
                }

                @Override
                public void onBindResult(boolean result) {
                    // A failed bind calls the listener straight away, so the caller is not left
                    // waiting for a fix that will not run.
                    bound = result;
                    if (!bound && completeListener != null) {
                        completeListener.onComplete();
                    }
                }
            });
        } else {
            // 已绑定则重新运行补单并设置最新的监听器
            if (binder != null) {
                binder.setCompleteListener(completeListener);

                // 注意每次绑定后都需要重新执行一下补单。
                binder.startFix();
            } else if (completeListener != null) {
                // Bound but not yet connected: the listener is completed at once instead of being
                // attached to a binder.
                completeListener.onComplete();
            }
        }
    }
}
