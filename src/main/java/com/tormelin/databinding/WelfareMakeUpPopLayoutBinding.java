/*
 * Binds welfare_make_up_pop_layout to a LinearLayout root and seven children, among them a
 * ConstraintLayout reward_list_group and a Flow helper. Construction casts the root and fetches
 * each child with find in field order, so a missing id stops it with the first absent name; bind
 * and the inflate overloads only supply that root.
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
import androidx.constraintlayout.helper.widget.Flow;
import androidx.constraintlayout.widget.ConstraintLayout;
import com.tormelin.R;

/**
 * View references of R.layout.welfare_make_up_pop_layout, written by hand like a generated view binding.
 */
public final class WelfareMakeUpPopLayoutBinding {
  @NonNull
  private final LinearLayout rootView;

  /** R.id.close */
  @NonNull
  public final ImageView close;

  /** R.id.title */
  @NonNull
  public final TextView title;

  /** R.id.sub_title */
  @NonNull
  public final TextView subTitle;

  /** R.id.desc */
  @NonNull
  public final TextView desc;

  /** R.id.reward_list_group */
  @NonNull
  public final ConstraintLayout rewardListGroup;

  /** R.id.reward_list_flow */
  @NonNull
  public final Flow rewardListFlow;

  /** R.id.ok_btn */
  @NonNull
  public final TextView okBtn;

  private WelfareMakeUpPopLayoutBinding(@NonNull View rootView) {
    this.rootView = (LinearLayout) rootView;
    this.close = find(rootView, R.id.close);
    this.title = find(rootView, R.id.title);
    this.subTitle = find(rootView, R.id.sub_title);
    this.desc = find(rootView, R.id.desc);
    // reward_list_group must be a ConstraintLayout in the layout, or this assignment throws
    // ClassCastException.
    this.rewardListGroup = find(rootView, R.id.reward_list_group);
    // Flow is a ConstraintLayout helper that is itself a View, which is why find can return it
    // like any other child.
    this.rewardListFlow = find(rootView, R.id.reward_list_flow);
    this.okBtn = find(rootView, R.id.ok_btn);
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WelfareMakeUpPopLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WelfareMakeUpPopLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.welfare_make_up_pop_layout, parent, false);
    // Attachment needs both the flag and a parent; with a null parent the flag is ignored.
    if (attachToParent && parent != null) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WelfareMakeUpPopLayoutBinding bind(@NonNull View rootView) {
    return new WelfareMakeUpPopLayoutBinding(rootView);
  }

  private static <T extends View> T find(View rootView, int id) {
    T view = rootView.findViewById(id);
    if (view == null) {
      throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
    }
    return view;
  }
}
