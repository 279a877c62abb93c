/*
 * Binds welfare_sign_gain_item_layout_715 to a LinearLayout root, an icon ImageView and a title
 * TextView. bind calls the constructor, which casts the root and looks up icon, then title,
 * through find, so a missing id halts construction with its name.
 */
package com.tormelin.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.tormelin.R;

/**
 * View references of R.layout.welfare_sign_gain_item_layout_715, written by hand like a generated view binding.
 */
public final class WelfareSignGainItemLayout715Binding {
  @NonNull
  private final LinearLayout rootView;

  /** R.id.icon */
  @NonNull
  public final ImageView icon;

  /** R.id.title */
  @NonNull
  public final TextView title;

  private WelfareSignGainItemLayout715Binding(@NonNull View rootView) {
    this.rootView = (LinearLayout) rootView;
    // Checked in field order: if both icon and title are missing, only icon is reported.
    this.icon = find(rootView, R.id.icon);
    this.title = find(rootView, R.id.title);
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WelfareSignGainItemLayout715Binding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so nothing is attached and no parent supplies layout params for the
    // root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WelfareSignGainItemLayout715Binding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.welfare_sign_gain_item_layout_715, parent, false);
    // A null parent makes attachToParent a no-op rather than an error.
    if (attachToParent && parent != null) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WelfareSignGainItemLayout715Binding bind(@NonNull View rootView) {
    return new WelfareSignGainItemLayout715Binding(rootView);
  }

  private static <T extends View> T find(View rootView, int id) {
    T view = rootView.findViewById(id);
    if (view == null) {
      throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
    }
    return view;
  }
}
