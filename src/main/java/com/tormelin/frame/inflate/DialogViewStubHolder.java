/*
 * Base for dialog content that is loaded through an AsyncViewStub, adding an optional close
 * listener that notifyClose invokes when one is set.
 */
package com.tormelin.frame.inflate;

import android.content.Context;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;

/**
 * <PRE>
 *     dialog 加载基类
 * </PRE>
 */
public abstract class DialogViewStubHolder<D> extends AsyncViewStubHolder<D> {

    public interface OnCloseListener {
        void onClose();
    }

    public OnCloseListener closeListener = null;

    public final void notifyClose() {
        if (null != closeListener) {
            closeListener.onClose();
        }
    }

    public void setCloseListener(OnCloseListener closeListener) {
        this.closeListener = closeListener;
    }

    public DialogViewStubHolder(@NonNull Context context, @LayoutRes int resInt) {
        this(new AsyncViewStub(context, resInt));
    }

    public DialogViewStubHolder(AsyncViewStub viewStub) {
        super(viewStub);
        // Attach-watching lets a dialog view that is not yet in a window be bound during
        // initialization; the no-arg constructor does not enable it.
        enableAttachWatch();
    }

    public DialogViewStubHolder() {
        super();
    }

}
