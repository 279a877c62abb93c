/*
 * Binds welfare_bottom_float_layout to a LinearLayout root and six children, including a
 * CustomCountDowView countdown and a LinearLayout countdown_layout. The constructor does every
 * lookup through find, which throws naming the missing id; bind and both inflate overloads only
 * lead there.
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
import com.tormelin.widgets.CustomCountDowView;

/**
 * View references of R.layout.welfare_bottom_float_layout, written by hand like a generated view binding.
 */
public final class WelfareBottomFloatLayoutBinding {
  @NonNull
  private final LinearLayout rootView;

  /** R.id.icon */
  @NonNull
  public final ImageView icon;

  /** R.id.title */
  @NonNull
  public final TextView title;

  /** R.id.task_button */
  @NonNull
  public final TextView taskButton;

  /** R.id.countdown_layout */
  @NonNull
  public final LinearLayout countdownLayout;

  /** R.id.countdown */
  @NonNull
  public final CustomCountDowView countdown;

  /** R.id.close */
  @NonNull
  public final ImageView close;

  private WelfareBottomFloatLayoutBinding(@NonNull View rootView) {
    this.rootView = (LinearLayout) rootView;
    // Lookups run top to bottom, so when several ids are missing only the first one, starting from
    // icon, is reported.
    this.icon = find(rootView, R.id.icon);
    this.title = find(rootView, R.id.title);
    this.taskButton = find(rootView, R.id.task_button);
    this.countdownLayout = find(rootView, R.id.countdown_layout);
    // A view of another class under R.id.countdown fails with ClassCastException at this
    // assignment, since find's result type is taken from the CustomCountDowView field.
    this.countdown = find(rootView, R.id.countdown);
    this.close = find(rootView, R.id.close);
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WelfareBottomFloatLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WelfareBottomFloatLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.welfare_bottom_float_layout, parent, false);
    // A null parent is skipped silently even when attachToParent is true, leaving the view
    // unattached.
    if (attachToParent && parent != null) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WelfareBottomFloatLayoutBinding bind(@NonNull View rootView) {
    return new WelfareBottomFloatLayoutBinding(rootView);
  }

  private static <T extends View> T find(View rootView, int id) {
    T view = rootView.findViewById(id);
    if (view == null) {
      throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
    }
    return view;
  }
}
