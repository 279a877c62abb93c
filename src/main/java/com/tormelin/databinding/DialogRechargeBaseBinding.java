/*
 * Binds the recharge dialog layout, whose FrameLayout root is also root_layout. It covers a top
 * background, a close icon, card and charge item panels, a countdown, a discount panel with text,
 * and a payment list. It also covers a minimum-limit tip, a price panel with rolling and original
 * prices, a gradient gift text, and SVIP and VIP panels. inflate() creates the tree detached,
 * attaches it when the flag is set, and passes the root to bind(). bind() casts the root, then
 * finds the fifteen children in order inside a labelled block, recording each ID first so the
 * first missing one is named in a NullPointerException.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.tormelin.R;
import com.tormelin.widgets.CustomCountDowView;
import com.tormelin.widgets.GradientTextView;
import com.tormelin.widgets.RollingTextView;

/** Typed references for R.layout.dialog_recharge_base (the recharge dialog); the root is root_layout. */
public final class DialogRechargeBaseBinding implements ViewBinding {
  /**
   * Returned by getRoot(); it is the same object as rootLayout.
   */
  @NonNull
  private final FrameLayout root;

  /**
   * Not looked up by ID. bind() takes it from the root by cast, so it is always identical to root.
   */
  @NonNull
  public final FrameLayout rootLayout;

  @NonNull
  public final View topBg;

  @NonNull
  public final ImageView closeIm;

  @NonNull
  public final TextView cardPanel;

  @NonNull
  public final CustomCountDowView countdown;

  @NonNull
  public final TextView chargeItemPanel;

  @NonNull
  public final LinearLayout discountPanel;

  @NonNull
  public final TextView discountText;

  @NonNull
  public final RecyclerView payList;

  @NonNull
  public final TextView minLimitTip;

  @NonNull
  public final LinearLayout panelPrice;

  @NonNull
  public final RollingTextView rollingPrice;

  @NonNull
  public final TextView originPrice;

  @NonNull
  public final GradientTextView giftText;

  @NonNull
  public final TextView svipPanel;

  @NonNull
  public final TextView vipPanel;

  /**
   * Takes root and rootLayout as separate parameters even though bind() passes the same
   * FrameLayout for both.
   */
  private DialogRechargeBaseBinding(@NonNull FrameLayout root, @NonNull FrameLayout rootLayout, @NonNull View topBg, @NonNull ImageView closeIm, @NonNull TextView cardPanel, @NonNull CustomCountDowView countdown, @NonNull TextView chargeItemPanel, @NonNull LinearLayout discountPanel, @NonNull TextView discountText, @NonNull RecyclerView payList, @NonNull TextView minLimitTip, @NonNull LinearLayout panelPrice, @NonNull RollingTextView rollingPrice, @NonNull TextView originPrice, @NonNull GradientTextView giftText, @NonNull TextView svipPanel, @NonNull TextView vipPanel) {
    this.root = root;
    this.rootLayout = rootLayout;
    this.topBg = topBg;
    this.closeIm = closeIm;
    this.cardPanel = cardPanel;
    this.countdown = countdown;
    this.chargeItemPanel = chargeItemPanel;
    this.discountPanel = discountPanel;
    this.discountText = discountText;
    this.payList = payList;
    this.minLimitTip = minLimitTip;
    this.panelPrice = panelPrice;
    this.rollingPrice = rollingPrice;
    this.originPrice = originPrice;
    this.giftText = giftText;
    this.svipPanel = svipPanel;
    this.vipPanel = vipPanel;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return root;
  }

  @NonNull
  public static DialogRechargeBaseBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogRechargeBaseBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_recharge_base, parent, false);
    // Added by hand after inflating detached, so bind() always gets the layout root and never the
    // parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /** Throws NullPointerException naming the first required view that is missing. */
  @NonNull
  public static DialogRechargeBaseBinding bind(@NonNull View rootView) {
    // Set before each lookup so that, after a break, it names the view that could not be found.
    int id;
    missingId: {
      // The cast happens before any lookup. A root that is not a FrameLayout therefore fails at
      // once with ClassCastException, before any missing child is reported.
      FrameLayout rootLayout = (FrameLayout) rootView;

      id = R.id.top_bg;
      // findChildViewById searches the root's descendants, so each child may sit at any depth
      // under the root.
      View topBg = ViewBindings.findChildViewById(rootView, id);
      if (topBg == null) {
        break missingId;
      }

      id = R.id.close_im;
      ImageView closeIm = ViewBindings.findChildViewById(rootView, id);
      if (closeIm == null) {
        break missingId;
      }

      id = R.id.card_panel;
      TextView cardPanel = ViewBindings.findChildViewById(rootView, id);
      if (cardPanel == null) {
        break missingId;
      }

      id = R.id.countdown;
      // The local's type fixes the expected widget class. A view with this ID but another class
      // fails with ClassCastException at this assignment instead of reaching the null check.
      CustomCountDowView countdown = ViewBindings.findChildViewById(rootView, id);
      if (countdown == null) {
        break missingId;
      }

      id = R.id.charge_item_panel;
      TextView chargeItemPanel = ViewBindings.findChildViewById(rootView, id);
      if (chargeItemPanel == null) {
        break missingId;
      }

      id = R.id.discount_panel;
      LinearLayout discountPanel = ViewBindings.findChildViewById(rootView, id);
      if (discountPanel == null) {
        break missingId;
      }

      id = R.id.discount_text;
      TextView discountText = ViewBindings.findChildViewById(rootView, id);
      if (discountText == null) {
        break missingId;
      }

      id = R.id.pay_list;
      RecyclerView payList = ViewBindings.findChildViewById(rootView, id);
      if (payList == null) {
        break missingId;
      }

      id = R.id.min_limit_tip;
      TextView minLimitTip = ViewBindings.findChildViewById(rootView, id);
      if (minLimitTip == null) {
        break missingId;
      }

      id = R.id.panel_price;
      LinearLayout panelPrice = ViewBindings.findChildViewById(rootView, id);
      if (panelPrice == null) {
        break missingId;
      }

      id = R.id.rolling_price;
      // rolling_price and gift_text must be a RollingTextView and a GradientTextView in the
      // layout, or their assignments throw ClassCastException.
      RollingTextView rollingPrice = ViewBindings.findChildViewById(rootView, id);
      if (rollingPrice == null) {
        break missingId;
      }

      id = R.id.origin_price;
      TextView originPrice = ViewBindings.findChildViewById(rootView, id);
      if (originPrice == null) {
        break missingId;
      }

      id = R.id.gift_text;
      GradientTextView giftText = ViewBindings.findChildViewById(rootView, id);
      if (giftText == null) {
        break missingId;
      }

      id = R.id.svip_panel;
      TextView svipPanel = ViewBindings.findChildViewById(rootView, id);
      if (svipPanel == null) {
        break missingId;
      }

      id = R.id.vip_panel;
      TextView vipPanel = ViewBindings.findChildViewById(rootView, id);
      if (vipPanel == null) {
        break missingId;
      }

      // The cast repeats the one done for rootLayout, so the first two arguments are the same
      // object.
      return new DialogRechargeBaseBinding((FrameLayout) rootView, rootLayout, topBg, closeIm, cardPanel, countdown, chargeItemPanel, discountPanel, discountText, payList, minLimitTip, panelPrice, rollingPrice, originPrice, giftText, svipPanel, vipPanel);
    }
    // Reached only through a break. For example, if everything through pay_list was found but
    // min_limit_tip was not, id still holds min_limit_tip and the message names it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
