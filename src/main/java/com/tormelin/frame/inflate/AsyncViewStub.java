package com.tormelin.frame.inflate;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A placeholder for a layout (android:layout) that is inflated only when needed: inflate() puts
 * the layout in the stub's place, with the stub's id (android:inflatedId if given) and layout
 * params. It takes no space until then.
 */
public class AsyncViewStub extends View {
    private int layoutResource;
    private int inflatedId;

    public AsyncViewStub(Context context, int layoutResource) {
        super(context);
        this.layoutResource = layoutResource;
        this.inflatedId = NO_ID;
        setVisibility(GONE);
    }

    public AsyncViewStub(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.layout, android.R.attr.inflatedId});
        layoutResource = a.getResourceId(0, 0);
        inflatedId = a.getResourceId(1, NO_ID);
        a.recycle();
        setVisibility(GONE);
        setWillNotDraw(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(0, 0);
    }

    /** The inflated layout, now in the stub's place (in no parent if the stub had none). */
    public View inflate() {
        ViewGroup parent = getParent() instanceof ViewGroup ? (ViewGroup) getParent() : null;
        View view = LayoutInflater.from(getContext()).inflate(layoutResource, parent, false);
        int id = inflatedId != NO_ID ? inflatedId : getId();
        if (id != NO_ID) {
            view.setId(id);
        }
        if (parent != null) {
            int index = parent.indexOfChild(this);
            parent.removeViewInLayout(this);
            ViewGroup.LayoutParams params = getLayoutParams();
            if (params != null) {
                parent.addView(view, index, params);
            } else {
                parent.addView(view, index);
            }
        }
        return view;
    }
}
