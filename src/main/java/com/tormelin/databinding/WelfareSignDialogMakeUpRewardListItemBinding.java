/*
 * Binds welfare_sign_dialog_make_up_reward_list_item to its LinearLayout root, an icon image and a
 * reward text. The constructor casts the root and resolves iv_icon, then tv_reward, through find;
 * bind and both inflate overloads lead only to that constructor.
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

/**
 * View references of R.layout.welfare_sign_dialog_make_up_reward_list_item, written by hand like a generated view binding.
 */
public final class WelfareSignDialogMakeUpRewardListItemBinding {
  @NonNull
  private final LinearLayout rootView;

  /** R.id.iv_icon */
  @NonNull
  public final ImageView ivIcon;

  /** R.id.tv_reward */
  @NonNull
  public final TextView tvReward;

  private WelfareSignDialogMakeUpRewardListItemBinding(@NonNull View rootView) {
    // Cast before the lookups, so a root of the wrong class throws ClassCastException instead of a
    // missing-id error.
    this.rootView = (LinearLayout) rootView;
    this.ivIcon = find(rootView, R.id.iv_icon);
    this.tvReward = find(rootView, R.id.tv_reward);
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WelfareSignDialogMakeUpRewardListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WelfareSignDialogMakeUpRewardListItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Forcing false makes inflate return the item root itself, which bind requires; with attach
    // true, inflate would hand back the parent instead.
    View root = inflater.inflate(R.layout.welfare_sign_dialog_make_up_reward_list_item, parent, false);
    if (attachToParent && parent != null) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WelfareSignDialogMakeUpRewardListItemBinding bind(@NonNull View rootView) {
    return new WelfareSignDialogMakeUpRewardListItemBinding(rootView);
  }

  private static <T extends View> T find(View rootView, int id) {
    T view = rootView.findViewById(id);
    // The message uses the id's resource name, so a missing tv_reward is named rather than shown
    // as a number.
    if (view == null) {
      throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
    }
    return view;
  }
}
