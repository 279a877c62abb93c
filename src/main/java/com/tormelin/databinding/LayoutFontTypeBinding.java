/*
 * Binds the font type layout: a toolbar over a RecyclerView. inflate builds the tree and passes
 * the root to bind, which finds both views with findViewById and throws naming the first absent
 * one. The root is kept as a plain View, so the layout's root may be any view class. The class
 * does not implement ViewBinding.
 */
package com.tormelin.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import com.tormelin.R;

/** View binding of layout/layout_font_type.xml (written like the generated ones). */
public final class LayoutFontTypeBinding {
    @NonNull
    private final View rootView;
    @NonNull
    public final Toolbar titleBar;
    @NonNull
    public final RecyclerView recyclerView;

    private LayoutFontTypeBinding(@NonNull View rootView, @NonNull Toolbar titleBar, @NonNull RecyclerView recyclerView) {
        this.rootView = rootView;
        this.titleBar = titleBar;
        this.recyclerView = recyclerView;
    }

    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static LayoutFontTypeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot false makes inflate return the layout root rather than parent.
        View root = inflater.inflate(R.layout.layout_font_type, parent, false);
        // Needs a non-null parent when attachToParent is true, because addView is called on it.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static LayoutFontTypeBinding bind(@NonNull View rootView) {
        // A view with this id that is not a Toolbar throws ClassCastException here.
        Toolbar titleBar = rootView.findViewById(R.id.title_bar);
        if (titleBar == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.title_bar));
        }
        // Checked after title_bar, so if both are absent the message names title_bar.
        RecyclerView recyclerView = rootView.findViewById(R.id.recycler_view);
        if (recyclerView == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.recycler_view));
        }
        return new LayoutFontTypeBinding((View) rootView, titleBar, recyclerView);
    }
}
