package com.tormelin.frame.inflate;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tormelin.AndroidCompatUtils;

/**
 * An empty placeholder (like ViewStub, read from android:layout and android:inflatedId) that
 * inflates its layout when first needed, off the main thread when its activity provides an
 * AsyncLayoutInflater, and then takes its place in the parent with its layout params.
 */
public class AsyncViewStub extends View {

    public interface CallBack<T extends View> {
        /** The inflated view, before it is placed; may run off the main thread. */
        void onViewCreated(T view);

        /** On the main thread, once the view stands in the stub's place. */
        void onViewReady(T view);
    }

    private final int layoutRes;
    private final int inflatedId;

    public AsyncViewStub(Context context, @LayoutRes int layoutRes) {
        super(context);
        this.layoutRes = layoutRes;
        this.inflatedId = NO_ID;
        setWillNotDraw(true);
    }

    public AsyncViewStub(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.layout, android.R.attr.inflatedId});
        layoutRes = a.getResourceId(0, 0);
        inflatedId = a.getResourceId(1, NO_ID);
        a.recycle();
        setWillNotDraw(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(0, 0);
    }

    public int getLayoutResource() {
        return layoutRes;
    }

    /** Inflates the layout; async only on the main thread of an activity that offers it. */
    public void asyncInflate(@NonNull final CallBack<View> callBack, boolean async) {
        final ViewGroup parent = getParent() instanceof ViewGroup ? (ViewGroup) getParent() : null;
        Activity activity = AndroidCompatUtils.findActivity(this);
        if (async && activity instanceof AsyncLayoutInflater.Provider) {
            ((AsyncLayoutInflater.Provider) activity).getAsyncLayoutInflater().inflate(layoutRes, parent,
                    new AsyncLayoutInflater.OnInflateFinishedListener() {
                        @Override
                        public void onInflateFinished(@NonNull View view, int resid, @Nullable ViewGroup p) {
                            callBack.onViewCreated(view);
                            replaceWith(view);
                            callBack.onViewReady(view);
                        }

                        @Override
                        public void onInflateInBackground(@NonNull View view, int resid, @Nullable ViewGroup p) {
                            callBack.onViewCreated(view);
                        }
                    });
            return;
        }
        View view = LayoutInflater.from(getContext()).inflate(layoutRes, parent, false);
        callBack.onViewCreated(view);
        replaceWith(view);
        callBack.onViewReady(view);
    }

    /** Puts the view where this stub stands, with the stub's id (or inflatedId) and params. */
    private void replaceWith(View view) {
        if (inflatedId != NO_ID) {
            view.setId(inflatedId);
        } else if (getId() != NO_ID && view.getId() == NO_ID) {
            view.setId(getId());
        }
        if (!(getParent() instanceof ViewGroup) || view.getParent() != null) {
            return;
        }
        ViewGroup parent = (ViewGroup) getParent();
        int index = parent.indexOfChild(this);
        parent.removeViewInLayout(this);
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params != null) {
            parent.addView(view, index, params);
        } else {
            parent.addView(view, index);
        }
    }

    /** Inflates the layout now, on this thread, and puts it in the stub's place. */
    public View inflate() {
        ViewGroup parent = getParent() instanceof ViewGroup ? (ViewGroup) getParent() : null;
        View view = LayoutInflater.from(getContext()).inflate(layoutRes, parent, false);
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
