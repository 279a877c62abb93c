package com.tormelin.frame.interf;

/**
 * Result of a piece of work: success or failure, with its data.
 */
public interface ICallBack {
    void onSuccess(Object data);

    void onFail(Object data);
}
