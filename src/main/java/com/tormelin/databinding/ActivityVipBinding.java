/*
 * Holds the FrameLayout root of the VIP activity layout and its single ViewPager2. inflate()
 * builds the tree detached and attaches it only with a non-null parent and a true flag. bind()
 * passes the root to the constructor, which casts it and looks up the pager through find(). If the
 * pager is absent, find() throws NullPointerException with its resource name.
 */
package com.tormelin.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager2.widget.ViewPager2;
import com.tormelin.R;

/**
 * View references of R.layout.activity_vip, written by hand like a generated view binding.
 */
public final class ActivityVipBinding {
  @NonNull
  private final FrameLayout rootView;

  /** R.id.view_pager */
  @NonNull
  public final ViewPager2 viewPager;

  private ActivityVipBinding(@NonNull View rootView) {
    // The cast makes bind() fail with ClassCastException for a root that is not a FrameLayout,
    // before the pager lookup runs.
    this.rootView = (FrameLayout) rootView;
    this.viewPager = find(rootView, R.id.view_pager);
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityVipBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityVipBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_vip, parent, false);
    // Thanks to the null check, a true flag with no parent just returns a detached tree instead of
    // failing.
    if (attachToParent && parent != null) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityVipBinding bind(@NonNull View rootView) {
    return new ActivityVipBinding(rootView);
  }

  private static <T extends View> T find(View rootView, int id) {
    T view = rootView.findViewById(id);
    if (view == null) {
      throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
    }
    return view;
  }
}
