/*
 * Holds typed references to the coin-shop layout, whose root is itself the scroll view. `bind`
 * checks the required child ids in a fixed order inside a labeled block. Before each lookup it
 * records the id, and a missing view breaks out of the block, so the code after it can name that
 * id in a NullPointerException. The vip_agreement child is wrapped in its own
 * LayoutVipAgreementBinding. `inflate` creates the tree unattached, adds it to the parent when
 * asked, and binds it.
 */
package com.tormelin.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;
import com.tormelin.R;

/** Typed references for R.layout.act_old_coin_shop_layout (the coin shop); the root is scroll_view. */
public final class ActOldCoinShopLayoutBinding implements ViewBinding {
  /**
   * Holds the same object as scrollView, because bind passes the root view for both.
   */
  @NonNull
  private final NestedScrollView root;

  @NonNull
  public final NestedScrollView scrollView;

  @NonNull
  public final TextView countDown;

  @NonNull
  public final LinearLayout voucherGroup;

  @NonNull
  public final TextView couponNum;

  @NonNull
  public final RecyclerView coinList;

  @NonNull
  public final RecyclerView payWayList;

  @NonNull
  public final ViewPager2 dailyBonusPager;

  @NonNull
  public final RecyclerView bonusIndicator;

  @NonNull
  public final LinearLayout actRechargeStub;

  @NonNull
  public final TextView chargeTip;

  /**
   * A nested binding for the vip_agreement child, built from that child view rather than from this
   * root.
   */
  @NonNull
  public final LayoutVipAgreementBinding vipAgreement;

  private ActOldCoinShopLayoutBinding(@NonNull NestedScrollView root, @NonNull NestedScrollView scrollView, @NonNull TextView countDown, @NonNull LinearLayout voucherGroup, @NonNull TextView couponNum, @NonNull RecyclerView coinList, @NonNull RecyclerView payWayList, @NonNull ViewPager2 dailyBonusPager, @NonNull RecyclerView bonusIndicator, @NonNull LinearLayout actRechargeStub, @NonNull TextView chargeTip, @NonNull LayoutVipAgreementBinding vipAgreement) {
    this.root = root;
    this.scrollView = scrollView;
    this.countDown = countDown;
    this.voucherGroup = voucherGroup;
    this.couponNum = couponNum;
    this.coinList = coinList;
    this.payWayList = payWayList;
    this.dailyBonusPager = dailyBonusPager;
    this.bonusIndicator = bonusIndicator;
    this.actRechargeStub = actRechargeStub;
    this.chargeTip = chargeTip;
    this.vipAgreement = vipAgreement;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return root;
  }

  @NonNull
  public static ActOldCoinShopLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root comes back unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActOldCoinShopLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.act_old_coin_shop_layout, parent, false);
    // The root is added to the parent only when asked, after inflating without attaching.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /** Throws NullPointerException naming the first required view that is missing. */
  @NonNull
  public static ActOldCoinShopLayoutBinding bind(@NonNull View rootView) {
    // Always holds the id of the last lookup tried, so after a break it names the view that was
    // not found.
    int id;
    missingId: {
      // scroll_view is the root itself, so it needs no lookup; a root of another type fails here
      // with ClassCastException.
      NestedScrollView scrollView = (NestedScrollView) rootView;

      id = R.id.count_down;
      // ViewBindings.findChildViewById searches the root's descendants, not the root itself.
      TextView countDown = ViewBindings.findChildViewById(rootView, id);
      if (countDown == null) {
        break missingId;
      }

      id = R.id.voucher_group;
      LinearLayout voucherGroup = ViewBindings.findChildViewById(rootView, id);
      if (voucherGroup == null) {
        break missingId;
      }

      // Example: if coupon_num is missing, id is already R.id.coupon_num when the break runs, so
      // the message names coupon_num. countDown and voucherGroup, found earlier, are dropped.
      id = R.id.coupon_num;
      TextView couponNum = ViewBindings.findChildViewById(rootView, id);
      if (couponNum == null) {
        break missingId;
      }

      id = R.id.coin_list;
      RecyclerView coinList = ViewBindings.findChildViewById(rootView, id);
      if (coinList == null) {
        break missingId;
      }

      id = R.id.pay_way_list;
      RecyclerView payWayList = ViewBindings.findChildViewById(rootView, id);
      if (payWayList == null) {
        break missingId;
      }

      id = R.id.daily_bonus_pager;
      ViewPager2 dailyBonusPager = ViewBindings.findChildViewById(rootView, id);
      if (dailyBonusPager == null) {
        break missingId;
      }

      id = R.id.bonus_indicator;
      RecyclerView bonusIndicator = ViewBindings.findChildViewById(rootView, id);
      if (bonusIndicator == null) {
        break missingId;
      }

      id = R.id.act_recharge_stub;
      LinearLayout actRechargeStub = ViewBindings.findChildViewById(rootView, id);
      if (actRechargeStub == null) {
        break missingId;
      }

      id = R.id.charge_tip;
      TextView chargeTip = ViewBindings.findChildViewById(rootView, id);
      if (chargeTip == null) {
        break missingId;
      }

      id = R.id.vip_agreement;
      // Looked up as a plain View because the nested binding types that layout's own children.
      View vipAgreementView = ViewBindings.findChildViewById(rootView, id);
      if (vipAgreementView == null) {
        break missingId;
      }
      // The nested binding is built only after the child view is confirmed to exist.
      LayoutVipAgreementBinding vipAgreement = LayoutVipAgreementBinding.bind(vipAgreementView);

      // This return leaves the method, so the throw below is reached only through a break.
      return new ActOldCoinShopLayoutBinding((NestedScrollView) rootView, scrollView, countDown, voucherGroup, couponNum, coinList, payWayList, dailyBonusPager, bonusIndicator, actRechargeStub, chargeTip, vipAgreement);
    }
    // getResourceName turns the recorded id into its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
