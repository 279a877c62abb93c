package com.tormelin.frame.window;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * A popup window built from a content view and a view holder bound to it. When canAutoDismiss()
 * is false, neither an outside tap nor the back key closes it.
 */
public abstract class AbsPopupWindow<VH extends AbsPopupWindow.ViewHolder> extends PopupWindow {

    public interface ViewHolder {
        void bind(View view);
    }

    protected final Context mContext;
    protected final View anchor;
    private final VH viewHolder;

    public AbsPopupWindow(Context context, View anchor) {
        super(context);
        this.mContext = context;
        this.anchor = anchor;
        View content = createContentView(context);
        setContentView(content);
        viewHolder = createViewHolder();
        viewHolder.bind(content);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setBackgroundDrawable(new ColorDrawable(getAlpha() << 24));
        boolean auto = canAutoDismiss();
        setOutsideTouchable(auto);
        setFocusable(auto);
        super.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                AbsPopupWindow.this.onDismiss();
            }
        });
    }

    public abstract View createContentView(Context context);

    public abstract VH createViewHolder();

    public VH getViewHolder() {
        return viewHolder;
    }

    public boolean canAutoDismiss() {
        return true;
    }

    /** Called after the window closed, however it closed. */
    public void onDismiss() {
    }

    public abstract void show();

    /** The alpha (0-255) of the black shade behind the popup. */
    public int getAlpha() {
        return 0x80;
    }
}
