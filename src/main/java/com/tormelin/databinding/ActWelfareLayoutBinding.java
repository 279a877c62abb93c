/*
 * Holds typed references to every required view of the welfare screen layout. This is a
 * CoordinatorLayout tree with a header of coin, gift and point counters, a countdown row, tab and
 * content lists, a sticky tab bar and several stubs. inflate() creates the tree, attaches it only
 * when both a parent and the flag are given, and passes the root to bind(), which delegates to the
 * private constructor. The constructor casts the root and resolves each ID through find(), which
 * throws on the first absent view. So a binding either has all fields set or is never returned.
 */
package com.tormelin.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import com.tormelin.R;
import com.tormelin.widgets.CustomCountDowView;

/**
 * View references of R.layout.act_welfare_layout, written by hand like a generated view binding.
 */
public final class ActWelfareLayoutBinding {
  /**
   * Root of the tree. Because the constructor casts to CoordinatorLayout, bind() throws
   * ClassCastException for any other root type before looking up a single child.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  /** R.id.root_layout */
  @NonNull
  public final CoordinatorLayout rootLayout;

  /** R.id.top_bg_view */
  @NonNull
  public final ImageView topBgView;

  /** R.id.top_background */
  @NonNull
  public final View topBackground;

  /** R.id.top_root_view */
  @NonNull
  public final ConstraintLayout topRootView;

  /** R.id.navigation_bar */
  @NonNull
  public final ConstraintLayout navigationBar;

  /** R.id.back_item_img_top */
  @NonNull
  public final ImageView backItemImgTop;

  /** R.id.title_tv */
  @NonNull
  public final TextView titleTv;

  /** R.id.question_img_top */
  @NonNull
  public final ImageView questionImgTop;

  /** R.id.header_layout */
  @NonNull
  public final LinearLayout headerLayout;

  /** R.id.coin_group */
  @NonNull
  public final LinearLayout coinGroup;

  /** R.id.coin_tv */
  @NonNull
  public final TextView coinTv;

  /** R.id.coin_label */
  @NonNull
  public final TextView coinLabel;

  /** R.id.coin_arrow_im */
  @NonNull
  public final ImageView coinArrowIm;

  /** R.id.gift_group */
  @NonNull
  public final LinearLayout giftGroup;

  /** R.id.gift_tv */
  @NonNull
  public final TextView giftTv;

  /** R.id.gift_label */
  @NonNull
  public final TextView giftLabel;

  /** R.id.gift_arrow_im */
  @NonNull
  public final ImageView giftArrowIm;

  /** R.id.point_group */
  @NonNull
  public final LinearLayout pointGroup;

  /** R.id.point_tv */
  @NonNull
  public final TextView pointTv;

  /** R.id.point_label */
  @NonNull
  public final TextView pointLabel;

  /** R.id.point_arrow_im */
  @NonNull
  public final ImageView pointArrowIm;

  /** R.id.cdv_view_group */
  @NonNull
  public final LinearLayout cdvViewGroup;

  /** R.id.cdv_bg_view */
  @NonNull
  public final LinearLayout cdvBgView;

  /** R.id.point_cdv */
  @NonNull
  public final CustomCountDowView pointCdv;

  /** R.id.point_arrow_cdv_img */
  @NonNull
  public final ImageView pointArrowCdvImg;

  /** R.id.tab_list */
  @NonNull
  public final RecyclerView tabList;

  /** R.id.back_top_item_img */
  @NonNull
  public final ImageView backTopItemImg;

  /** R.id.content_layout */
  @NonNull
  public final ConstraintLayout contentLayout;

  /** R.id.welfare_list */
  @NonNull
  public final RecyclerView welfareList;

  /** R.id.loading_stub */
  @NonNull
  public final com.tormelin.frame.inflate.AsyncViewStub loadingStub;

  /** R.id.sticky_tab_bar */
  @NonNull
  public final LinearLayout stickyTabBar;

  /** R.id.sticky_tab_list */
  @NonNull
  public final RecyclerView stickyTabList;

  /** R.id.sign_reward_list_stub */
  @NonNull
  public final ViewStub signRewardListStub;

  /** R.id.bottom_float_stub */
  @NonNull
  public final ViewStub bottomFloatStub;

  /**
   * Assignments run top to bottom, so when several views are missing the exception names whichever
   * comes first in this list; for example, top_bg_view is reported before welfare_list.
   */
  private ActWelfareLayoutBinding(@NonNull View rootView) {
    this.rootView = (CoordinatorLayout) rootView;
    // root_layout is the root view itself, so no lookup is made for it. rootLayout and getRoot()
    // return the same object.
    this.rootLayout = this.rootView;
    this.topBgView = find(rootView, R.id.top_bg_view);
    this.topBackground = find(rootView, R.id.top_background);
    this.topRootView = find(rootView, R.id.top_root_view);
    this.navigationBar = find(rootView, R.id.navigation_bar);
    this.backItemImgTop = find(rootView, R.id.back_item_img_top);
    this.titleTv = find(rootView, R.id.title_tv);
    this.questionImgTop = find(rootView, R.id.question_img_top);
    this.headerLayout = find(rootView, R.id.header_layout);
    this.coinGroup = find(rootView, R.id.coin_group);
    this.coinTv = find(rootView, R.id.coin_tv);
    this.coinLabel = find(rootView, R.id.coin_label);
    this.coinArrowIm = find(rootView, R.id.coin_arrow_im);
    this.giftGroup = find(rootView, R.id.gift_group);
    this.giftTv = find(rootView, R.id.gift_tv);
    this.giftLabel = find(rootView, R.id.gift_label);
    this.giftArrowIm = find(rootView, R.id.gift_arrow_im);
    this.pointGroup = find(rootView, R.id.point_group);
    this.pointTv = find(rootView, R.id.point_tv);
    this.pointLabel = find(rootView, R.id.point_label);
    this.pointArrowIm = find(rootView, R.id.point_arrow_im);
    this.cdvViewGroup = find(rootView, R.id.cdv_view_group);
    this.cdvBgView = find(rootView, R.id.cdv_bg_view);
    this.pointCdv = find(rootView, R.id.point_cdv);
    this.pointArrowCdvImg = find(rootView, R.id.point_arrow_cdv_img);
    this.tabList = find(rootView, R.id.tab_list);
    this.backTopItemImg = find(rootView, R.id.back_top_item_img);
    this.contentLayout = find(rootView, R.id.content_layout);
    this.welfareList = find(rootView, R.id.welfare_list);
    this.loadingStub = find(rootView, R.id.loading_stub);
    this.stickyTabBar = find(rootView, R.id.sticky_tab_bar);
    this.stickyTabList = find(rootView, R.id.sticky_tab_list);
    // A ViewStub replaces itself in its parent when inflated. After that, these stub fields still
    // reference the detached stub, so callers need the view returned by the stub's inflate() to
    // reach the new content.
    this.signRewardListStub = find(rootView, R.id.sign_reward_list_stub);
    this.bottomFloatStub = find(rootView, R.id.bottom_float_stub);
  }

  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  /**
   * Shorthand for a standalone tree. With no parent, nothing is attached, and the root's layout
   * params from the XML are not applied.
   */
  @NonNull
  public static ActWelfareLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActWelfareLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The tree is always inflated with attach set to false, so the returned view is the layout's
    // own root. The addView below does the attaching, and only when a non-null parent is given; a
    // true flag with a null parent simply yields a detached tree.
    View root = inflater.inflate(R.layout.act_welfare_layout, parent, false);
    if (attachToParent && parent != null) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActWelfareLayoutBinding bind(@NonNull View rootView) {
    // Does no checks itself; all casting and validation happen in the constructor.
    return new ActWelfareLayoutBinding(rootView);
  }

  /**
   * Generic lookup shared by every field assignment. T is inferred from the receiving field, and
   * because of erasure the actual cast happens at that assignment, so a view of the wrong class
   * fails there with ClassCastException rather than here.
   */
  private static <T extends View> T find(View rootView, int id) {
    T view = rootView.findViewById(id);
    if (view == null) {
      // Reached only after the lookup has failed. getResourceName turns the numeric ID into its
      // package:type/name form, so the message identifies the missing view.
      throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
    }
    return view;
  }
}
