/*
 * Binds setting_item_layout, exposing its title and value text views next to the root. inflate
 * creates the row and passes it to bind, which checks that both ids exist before building the
 * object, so getRoot and both fields are non-null afterwards.
 */
package com.tormelin.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.tormelin.R;

/** View binding of layout/setting_item_layout.xml (written like the generated ones). */
public final class SettingItemLayoutBinding {
    @NonNull
    private final View rootView;
    @NonNull
    public final TextView title;
    @NonNull
    public final TextView value;

    private SettingItemLayoutBinding(@NonNull View rootView, @NonNull TextView title, @NonNull TextView value) {
        this.rootView = rootView;
        this.title = title;
        this.value = value;
    }

    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static SettingItemLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with attach false keeps the returned view the layout's own root; the optional
        // attach happens next and needs a non-null parent.
        View root = inflater.inflate(R.layout.setting_item_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static SettingItemLayoutBinding bind(@NonNull View rootView) {
        // title is checked before value, so when both are absent the exception names title.
        TextView title = rootView.findViewById(R.id.title);
        if (title == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.title));
        }
        TextView value = rootView.findViewById(R.id.value);
        if (value == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.value));
        }
        return new SettingItemLayoutBinding((View) rootView, title, value);
    }
}
