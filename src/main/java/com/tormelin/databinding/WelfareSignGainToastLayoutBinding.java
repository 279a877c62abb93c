/*
 * Binds welfare_sign_gain_toast_layout, a ConstraintLayout that holds five item views and two Flow
 * helpers that arrange them. Each item view is wrapped in its own
 * WelfareSignGainItemLayoutBinding. inflate builds the view tree and hands its root to bind. The
 * constructor resolves every id once, so a missing view fails at bind time rather than at first
 * use.
 */
package com.tormelin.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.helper.widget.Flow;
import androidx.constraintlayout.widget.ConstraintLayout;
import com.tormelin.R;

/**
 * View references of R.layout.welfare_sign_gain_toast_layout, written by hand like a generated view binding.
 */
public final class WelfareSignGainToastLayoutBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /** R.id.num1 */
  @NonNull
  public final WelfareSignGainItemLayoutBinding num1;

  /** R.id.num2 */
  @NonNull
  public final WelfareSignGainItemLayoutBinding num2;

  /** R.id.num3 */
  @NonNull
  public final WelfareSignGainItemLayoutBinding num3;

  /** R.id.num4 */
  @NonNull
  public final WelfareSignGainItemLayoutBinding num4;

  /** R.id.num5 */
  @NonNull
  public final WelfareSignGainItemLayoutBinding num5;

  /** R.id.flow_top */
  @NonNull
  public final Flow flowTop;

  /** R.id.flow_bottom */
  @NonNull
  public final Flow flowBottom;

  private WelfareSignGainToastLayoutBinding(@NonNull View rootView) {
    this.rootView = (ConstraintLayout) rootView;
    // Each numbered view found here must itself be a LinearLayout containing icon and title,
    // because the item binding casts it and searches inside it; otherwise bind throws.
    this.num1 = WelfareSignGainItemLayoutBinding.bind(find(rootView, R.id.num1));
    this.num2 = WelfareSignGainItemLayoutBinding.bind(find(rootView, R.id.num2));
    this.num3 = WelfareSignGainItemLayoutBinding.bind(find(rootView, R.id.num3));
    this.num4 = WelfareSignGainItemLayoutBinding.bind(find(rootView, R.id.num4));
    this.num5 = WelfareSignGainItemLayoutBinding.bind(find(rootView, R.id.num5));
    // The two Flow fields are ConstraintLayout helpers that position the views they reference;
    // they are looked up like any other child.
    this.flowTop = find(rootView, R.id.flow_top);
    this.flowBottom = find(rootView, R.id.flow_bottom);
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WelfareSignGainToastLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WelfareSignGainToastLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.welfare_sign_gain_toast_layout, parent, false);
    if (attachToParent && parent != null) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WelfareSignGainToastLayoutBinding bind(@NonNull View rootView) {
    return new WelfareSignGainToastLayoutBinding(rootView);
  }

  /**
   * The result type is inferred from the field being assigned, so a view of the wrong class
   * surfaces as ClassCastException at that assignment. A missing id throws NullPointerException
   * naming the resource.
   */
  private static <T extends View> T find(View rootView, int id) {
    T view = rootView.findViewById(id);
    if (view == null) {
      throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
    }
    return view;
  }
}
