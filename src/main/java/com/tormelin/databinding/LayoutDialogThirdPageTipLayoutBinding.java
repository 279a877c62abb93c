/*
 * Binds the third page tip dialog layout: background views, a highlight image, a close icon, title
 * and content text, and a browse button. inflate builds the tree and calls bind, which passes the
 * root straight to the constructor. The constructor casts the root to FrameLayout and fills each
 * field through find, which throws on the first id not found. The class does not implement
 * ViewBinding, though its getRoot, inflate and bind follow that shape.
 */
package com.tormelin.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.tormelin.R;

/**
 * View references of R.layout.layout_dialog_third_page_tip_layout, written by hand like a generated view binding.
 */
public final class LayoutDialogThirdPageTipLayoutBinding {
  @NonNull
  private final FrameLayout rootView;

  /** R.id.bg_view */
  @NonNull
  public final View bgView;

  /** R.id.bg_top_view */
  @NonNull
  public final View bgTopView;

  /** R.id.bg_high_light */
  @NonNull
  public final ImageView bgHighLight;

  /** R.id.iv_close */
  @NonNull
  public final ImageView ivClose;

  /** R.id.tv_title */
  @NonNull
  public final TextView tvTitle;

  /** R.id.tv_content */
  @NonNull
  public final TextView tvContent;

  /** R.id.btn_browse */
  @NonNull
  public final TextView btnBrowse;

  private LayoutDialogThirdPageTipLayoutBinding(@NonNull View rootView) {
    // The cast runs before any lookup, so a non-FrameLayout root fails with ClassCastException
    // before any absent view is reported.
    this.rootView = (FrameLayout) rootView;
    // Lookups run in field order. If both bg_view and iv_close are absent, only bg_view is named.
    this.bgView = find(rootView, R.id.bg_view);
    this.bgTopView = find(rootView, R.id.bg_top_view);
    this.bgHighLight = find(rootView, R.id.bg_high_light);
    this.ivClose = find(rootView, R.id.iv_close);
    this.tvTitle = find(rootView, R.id.tv_title);
    this.tvContent = find(rootView, R.id.tv_content);
    this.btnBrowse = find(rootView, R.id.btn_browse);
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutDialogThirdPageTipLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutDialogThirdPageTipLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_dialog_third_page_tip_layout, parent, false);
    // A null parent is skipped silently here, so the view is inflated but left unattached.
    if (attachToParent && parent != null) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutDialogThirdPageTipLayoutBinding bind(@NonNull View rootView) {
    return new LayoutDialogThirdPageTipLayoutBinding(rootView);
  }

  /**
   * T is inferred from the assigned field, so a view of the wrong class throws ClassCastException
   * at the caller's assignment, not inside find.
   */
  private static <T extends View> T find(View rootView, int id) {
    T view = rootView.findViewById(id);
    if (view == null) {
      // getResourceName yields the package:type/entry form, for example a message ending in
      // id/tv_title.
      throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
    }
    return view;
  }
}
