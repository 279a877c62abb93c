package com.tormelin.frame.inflate;

import android.content.Context;
import android.view.View;

/**
 * Binds data to a layout that is inflated from its AsyncViewStub on the first valid data:
 * setData(d) inflates (bindView once), shows the view and calls bindData(view, d); data that is
 * not valid (isDataValid) hides it.
 */
public abstract class ViewHolder<D> {
    protected final AsyncViewStub viewStub;
    protected View view;
    private D data;

    public ViewHolder(AsyncViewStub viewStub) {
        this.viewStub = viewStub;
    }

    /** Finds the inflated layout's views, once. */
    public abstract void bindView(View view);

    public abstract void bindData(View view, D data);

    public boolean isDataValid(D data) {
        return data != null;
    }

    public D getData() {
        return data;
    }

    public View getView() {
        return view;
    }

    public Context getContext() {
        return view != null ? view.getContext() : viewStub.getContext();
    }

    public void setData(D data) {
        this.data = data;
        if (!checkShow(data)) {
            if (view != null && shown) {
                shown = false;
                view.setVisibility(View.GONE);
                onVisibilityChanged(View.GONE);
            }
            return;
        }
        if (view == null) {
            if (viewStub == null) {
                return;
            }
            view = viewStub.inflate();
            bindView(view);
        }
        boolean wasShown = shown;
        shown = true;
        view.setVisibility(View.VISIBLE);
        bindData(view, data);
        onThemeChanged();
        if (!wasShown) {
            onVisibilityChanged(View.VISIBLE);
        }
        reportExposure();
    }

    private boolean shown;

    /** Hook a subclass's constructor runs once its own fields are set; the base has nothing to prepare. */
    protected void init() {
    }

    /** Whether data is shown (default: it is valid); otherwise setData hides the view. */
    public boolean checkShow(D data) {
        return isDataValid(data);
    }

    /** Called after each shown setData; a subclass reports the exposure (once per data if it likes). */
    public void reportExposure() {
    }

    public void onVisibilityChanged(int visibility) {
    }

    /** Called after each bind and by the host when day/night mode changes. */
    public void onThemeChanged() {
    }

    /** The inflated layout, or the stub while it is not inflated yet. */
    public View getViewRoot() {
        return view != null ? view : viewStub;
    }

    public android.app.Activity getHostActivity() {
        return com.tormelin.AndroidCompatUtils.findActivity(getContext());
    }

    public boolean isDayMode() {
        return com.tormelin.setting.SettingContent.getInstance().isDayMode();
    }
}
