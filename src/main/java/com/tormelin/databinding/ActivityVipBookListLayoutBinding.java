/*
 * Holds references to the VIP book list screen, a LinearLayout tree. It contains a top bar with
 * back, title and search controls, a tab list, a SmartRefreshLayout pull-to-refresh container, a
 * book list and an empty-state text. inflate() creates the tree detached, attaches it only with
 * both a parent and a true flag, and bind() hands the root to the constructor. The constructor
 * resolves each ID through find(). A missing view aborts construction with a NullPointerException
 * naming it, so no partly filled binding is ever returned.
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
import androidx.recyclerview.widget.RecyclerView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.tormelin.R;

/**
 * View references of R.layout.activity_vip_book_list_layout, written by hand like a generated view binding.
 */
public final class ActivityVipBookListLayoutBinding {
  @NonNull
  private final LinearLayout rootView;

  /** R.id.top_bar */
  @NonNull
  public final LinearLayout topBar;

  /** R.id.back */
  @NonNull
  public final ImageView back;

  /** R.id.title */
  @NonNull
  public final TextView title;

  /** R.id.search */
  @NonNull
  public final ImageView search;

  /** R.id.tab_list */
  @NonNull
  public final RecyclerView tabList;

  /** R.id.refresh_layout */
  @NonNull
  public final SmartRefreshLayout refreshLayout;

  /** R.id.book_list */
  @NonNull
  public final RecyclerView bookList;

  /** R.id.empty_view */
  @NonNull
  public final TextView emptyView;

  private ActivityVipBookListLayoutBinding(@NonNull View rootView) {
    // The root must be a LinearLayout, or this cast throws before any child is looked up.
    this.rootView = (LinearLayout) rootView;
    // Lookups follow field order, so with several views missing the message names the earliest;
    // for example, top_bar is reported before book_list.
    this.topBar = find(rootView, R.id.top_bar);
    this.back = find(rootView, R.id.back);
    this.title = find(rootView, R.id.title);
    this.search = find(rootView, R.id.search);
    this.tabList = find(rootView, R.id.tab_list);
    // findViewById searches the whole subtree. The book list is therefore found at any depth under
    // the root, including inside the refresh container.
    this.refreshLayout = find(rootView, R.id.refresh_layout);
    this.bookList = find(rootView, R.id.book_list);
    this.emptyView = find(rootView, R.id.empty_view);
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityVipBookListLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityVipBookListLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_vip_book_list_layout, parent, false);
    if (attachToParent && parent != null) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityVipBookListLayoutBinding bind(@NonNull View rootView) {
    return new ActivityVipBookListLayoutBinding(rootView);
  }

  /**
   * T is inferred from the receiving field, and the cast happens at that assignment. A view of the
   * wrong class therefore fails there with ClassCastException, not in this method.
   */
  private static <T extends View> T find(View rootView, int id) {
    T view = rootView.findViewById(id);
    if (view == null) {
      throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
    }
    return view;
  }
}
