/*
 * Binds sign_reward_pack_item to a LinearLayout root and its icon, num and unit views. Both
 * inflate overloads end in bind, which just calls the constructor; the constructor casts the root
 * and resolves each id through find, which throws with the resource name when an id is missing.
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
 * View references of R.layout.sign_reward_pack_item, written by hand like a generated view binding.
 */
public final class SignRewardPackItemBinding {
  @NonNull
  private final LinearLayout rootView;

  /** R.id.icon */
  @NonNull
  public final ImageView icon;

  /** R.id.num */
  @NonNull
  public final TextView num;

  /** R.id.unit */
  @NonNull
  public final TextView unit;

  private SignRewardPackItemBinding(@NonNull View rootView) {
    // A root that is not a LinearLayout throws ClassCastException here, before any child is looked
    // up.
    this.rootView = (LinearLayout) rootView;
    this.icon = find(rootView, R.id.icon);
    this.num = find(rootView, R.id.num);
    this.unit = find(rootView, R.id.unit);
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SignRewardPackItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SignRewardPackItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.sign_reward_pack_item, parent, false);
    // A null parent is tolerated: the view is then returned unattached even when attachToParent is
    // true.
    if (attachToParent && parent != null) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SignRewardPackItemBinding bind(@NonNull View rootView) {
    return new SignRewardPackItemBinding(rootView);
  }

  /**
   * The element type comes from the assignment target; if the view under the id has another class,
   * the ClassCastException surfaces at the caller's field assignment.
   */
  private static <T extends View> T find(View rootView, int id) {
    T view = rootView.findViewById(id);
    if (view == null) {
      throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
    }
    return view;
  }
}
