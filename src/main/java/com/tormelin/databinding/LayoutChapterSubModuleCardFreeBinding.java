/*
 * Binds the free card layout of the chapter sub-module: a content area, tip, times title,
 * subtitle, action text and a night mask over a FrameLayout root. inflate builds the tree and
 * hands its root to bind. bind checks the six views in order with View.findViewById and throws
 * NullPointerException naming the first that is absent. Only then does it cast the root and call
 * the private constructor.
 */
package com.tormelin.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.tormelin.R;

/** View binding of layout/layout_chapter_sub_module_card_free.xml (written like the generated ones). */
public final class LayoutChapterSubModuleCardFreeBinding implements androidx.viewbinding.ViewBinding {
    /**
     * Also returned by getRoot. It is public, so it can be read directly.
     */
    @NonNull
    public final FrameLayout rootView;
    @NonNull
    public final View content;
    @NonNull
    public final TextView tip;
    @NonNull
    public final TextView timesTitle;
    @NonNull
    public final TextView subTitle;
    @NonNull
    public final TextView action;
    @NonNull
    public final View nightMask;

    /**
     * Only bind calls this, with all six views already found.
     */
    private LayoutChapterSubModuleCardFreeBinding(@NonNull FrameLayout rootView, @NonNull View content, @NonNull TextView tip, @NonNull TextView timesTitle, @NonNull TextView subTitle, @NonNull TextView action, @NonNull View nightMask) {
        this.rootView = rootView;
        this.content = content;
        this.tip = tip;
        this.timesTitle = timesTitle;
        this.subTitle = subTitle;
        this.action = action;
        this.nightMask = nightMask;
    }

    @NonNull
    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static LayoutChapterSubModuleCardFreeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot false makes inflate return the layout root itself. parent only supplies
        // LayoutParams.
        View root = inflater.inflate(R.layout.layout_chapter_sub_module_card_free, parent, false);
        // A null parent with attachToParent true fails at addView.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static LayoutChapterSubModuleCardFreeBinding bind(@NonNull View rootView) {
        // findViewById checks the root itself before its descendants, so a root carrying this id
        // would be returned here.
        View content = rootView.findViewById(R.id.content);
        // The message uses getResourceName, giving the package:type/entry form, for example ending
        // in id/content.
        if (content == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.content));
        }
        // A view with this id that is not a TextView throws ClassCastException at this assignment.
        TextView tip = rootView.findViewById(R.id.tip);
        if (tip == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.tip));
        }
        TextView timesTitle = rootView.findViewById(R.id.times_title);
        if (timesTitle == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.times_title));
        }
        TextView subTitle = rootView.findViewById(R.id.sub_title);
        if (subTitle == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.sub_title));
        }
        TextView action = rootView.findViewById(R.id.action);
        if (action == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.action));
        }
        // Checked last, so if both tip and nightMask are absent, only tip is reported.
        View nightMask = rootView.findViewById(R.id.night_mask);
        if (nightMask == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.night_mask));
        }
        // The root must be a FrameLayout, or this cast throws after all checks have passed.
        return new LayoutChapterSubModuleCardFreeBinding((FrameLayout) rootView, content, tip, timesTitle, subTitle, action, nightMask);
    }
}
