/*
 * Binds welfare_gift_money_auto_exchange_dialog to a LinearLayout root and seven children: a close
 * image, an inner content_background LinearLayout, a CustomCountDowView and four text views. The
 * constructor casts the root and then fills every field through find, so construction either
 * completes with all seven references or throws on the first missing id; bind and both inflate
 * overloads only feed it the root.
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
import com.tormelin.R;
import com.tormelin.widgets.CustomCountDowView;

/**
 * View references of R.layout.welfare_gift_money_auto_exchange_dialog, written by hand like a generated view binding.
 */
public final class WelfareGiftMoneyAutoExchangeDialogBinding {
  @NonNull
  private final LinearLayout rootView;

  /** R.id.btn_close */
  @NonNull
  public final ImageView btnClose;

  /** R.id.content_background */
  @NonNull
  public final LinearLayout contentBackground;

  /** R.id.count_down_view */
  @NonNull
  public final CustomCountDowView countDownView;

  /** R.id.tv_last_exchange */
  @NonNull
  public final TextView tvLastExchange;

  /** R.id.tv_next_exchange */
  @NonNull
  public final TextView tvNextExchange;

  /** R.id.tv_content */
  @NonNull
  public final TextView tvContent;

  /** R.id.btn_exchange */
  @NonNull
  public final TextView btnExchange;

  private WelfareGiftMoneyAutoExchangeDialogBinding(@NonNull View rootView) {
    // The cast comes first, so a root of the wrong class fails before any child lookup runs.
    this.rootView = (LinearLayout) rootView;
    this.btnClose = find(rootView, R.id.btn_close);
    // content_background is typed as LinearLayout; if the layout declares another class under that
    // id, the assignment throws ClassCastException.
    this.contentBackground = find(rootView, R.id.content_background);
    this.countDownView = find(rootView, R.id.count_down_view);
    this.tvLastExchange = find(rootView, R.id.tv_last_exchange);
    this.tvNextExchange = find(rootView, R.id.tv_next_exchange);
    this.tvContent = find(rootView, R.id.tv_content);
    this.btnExchange = find(rootView, R.id.btn_exchange);
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WelfareGiftMoneyAutoExchangeDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WelfareGiftMoneyAutoExchangeDialogBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is forced to false so that inflate returns the layout root rather than the parent,
    // which bind needs.
    View root = inflater.inflate(R.layout.welfare_gift_money_auto_exchange_dialog, parent, false);
    if (attachToParent && parent != null) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WelfareGiftMoneyAutoExchangeDialogBinding bind(@NonNull View rootView) {
    return new WelfareGiftMoneyAutoExchangeDialogBinding(rootView);
  }

  private static <T extends View> T find(View rootView, int id) {
    // Shared by every field; the null check turns a missing id into a NullPointerException
    // carrying the id's resource name.
    T view = rootView.findViewById(id);
    if (view == null) {
      throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
    }
    return view;
  }
}
