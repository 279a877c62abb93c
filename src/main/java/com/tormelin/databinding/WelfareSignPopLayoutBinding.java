/*
 * Binds the welfare_sign_pop_layout view tree: a LinearLayout with a close button, two titles, a
 * sign-in list arranged by a Flow, a reward pack group, and a sign button with a highlight view.
 * inflate creates the tree and passes its root to bind. The constructor resolves all ten child
 * views in one pass, so code using the fields never sees a null.
 */
package com.tormelin.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.helper.widget.Flow;
import androidx.constraintlayout.widget.ConstraintLayout;
import com.tormelin.R;

/**
 * View references of R.layout.welfare_sign_pop_layout, written by hand like a generated view binding.
 */
public final class WelfareSignPopLayoutBinding {
  @NonNull
  private final LinearLayout rootView;

  /** R.id.close_btn */
  @NonNull
  public final ImageView closeBtn;

  /** R.id.title */
  @NonNull
  public final TextView title;

  /** R.id.sub_title */
  @NonNull
  public final TextView subTitle;

  /** R.id.sign_list */
  @NonNull
  public final ConstraintLayout signList;

  /** R.id.list_flow */
  @NonNull
  public final Flow listFlow;

  /** R.id.reward_pack_group */
  @NonNull
  public final LinearLayout rewardPackGroup;

  /** R.id.reward_pack_list */
  @NonNull
  public final LinearLayout rewardPackList;

  /** R.id.btn_group */
  @NonNull
  public final FrameLayout btnGroup;

  /** R.id.sign_btn */
  @NonNull
  public final TextView signBtn;

  /** R.id.btn_high_light */
  @NonNull
  public final View btnHighLight;

  private WelfareSignPopLayoutBinding(@NonNull View rootView) {
    // Every lookup runs against this same root. The first absent id aborts construction with a
    // NullPointerException naming that id, so no partly filled binding is ever returned.
    this.rootView = (LinearLayout) rootView;
    this.closeBtn = find(rootView, R.id.close_btn);
    this.title = find(rootView, R.id.title);
    this.subTitle = find(rootView, R.id.sub_title);
    this.signList = find(rootView, R.id.sign_list);
    this.listFlow = find(rootView, R.id.list_flow);
    this.rewardPackGroup = find(rootView, R.id.reward_pack_group);
    this.rewardPackList = find(rootView, R.id.reward_pack_list);
    this.btnGroup = find(rootView, R.id.btn_group);
    this.signBtn = find(rootView, R.id.sign_btn);
    this.btnHighLight = find(rootView, R.id.btn_high_light);
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WelfareSignPopLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout_ attributes in the XML do not become layout params, and
    // the view is not attached anywhere; the caller must add it to a hierarchy.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WelfareSignPopLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.welfare_sign_pop_layout, parent, false);
    if (attachToParent && parent != null) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WelfareSignPopLayoutBinding bind(@NonNull View rootView) {
    return new WelfareSignPopLayoutBinding(rootView);
  }

  /**
   * getResourceName turns the int id into its package:type/name form for the error message.
   */
  private static <T extends View> T find(View rootView, int id) {
    T view = rootView.findViewById(id);
    if (view == null) {
      throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
    }
    return view;
  }
}
