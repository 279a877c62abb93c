/*
 * Holds typed references to the four required views of the activity-center layout, whose root is a
 * LinearLayout. Both `inflate` overloads end in `bind`, which hands the root to the private
 * constructor. The constructor fills each field through `find`, which throws NullPointerException
 * naming the resource of the first missing view, so no partly filled binding is returned.
 */
package com.tormelin.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.tormelin.R;
import com.tormelin.common.view.NavigationBar;

/**
 * View references of R.layout.act_activity_center_layout, written by hand like a generated view binding.
 */
public final class ActActivityCenterLayoutBinding {
  @NonNull
  private final LinearLayout rootView;

  /** R.id.navigation_bar */
  @NonNull
  public final NavigationBar navigationBar;

  /** R.id.refresh_layout */
  @NonNull
  public final SmartRefreshLayout refreshLayout;

  /** R.id.activity_list */
  @NonNull
  public final RecyclerView activityList;

  /** R.id.empty_view */
  @NonNull
  public final TextView emptyView;

  private ActActivityCenterLayoutBinding(@NonNull View rootView) {
    // The cast throws ClassCastException if the layout's root is not a LinearLayout.
    this.rootView = (LinearLayout) rootView;
    // The fields are filled in this order, so if several views are missing the exception names
    // navigation_bar first.
    this.navigationBar = find(rootView, R.id.navigation_bar);
    this.refreshLayout = find(rootView, R.id.refresh_layout);
    this.activityList = find(rootView, R.id.activity_list);
    this.emptyView = find(rootView, R.id.empty_view);
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActActivityCenterLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // This overload passes no parent, so the root is returned unattached and the caller adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActActivityCenterLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.act_activity_center_layout, parent, false);
    // The root is attached only when a parent exists, so attachToParent with a null parent returns
    // an unattached view.
    if (attachToParent && parent != null) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActActivityCenterLayoutBinding bind(@NonNull View rootView) {
    return new ActActivityCenterLayoutBinding(rootView);
  }

  private static <T extends View> T find(View rootView, int id) {
    // T is inferred from the field being assigned, so a view of the wrong class fails with
    // ClassCastException at the call site, not here.
    T view = rootView.findViewById(id);
    if (view == null) {
      throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
    }
    return view;
  }
}
