/*
 * Binds welfare_gift_rule_dialog to a LinearLayout root, a close ImageView and a content TextView.
 * Both inflate overloads reach bind, which calls the constructor; it resolves close, then content,
 * through find, which throws naming the first id it cannot find.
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
 * View references of R.layout.welfare_gift_rule_dialog, written by hand like a generated view binding.
 */
public final class WelfareGiftRuleDialogBinding {
  @NonNull
  private final LinearLayout rootView;

  /** R.id.close */
  @NonNull
  public final ImageView close;

  /** R.id.content */
  @NonNull
  public final TextView content;

  private WelfareGiftRuleDialogBinding(@NonNull View rootView) {
    this.rootView = (LinearLayout) rootView;
    this.close = find(rootView, R.id.close);
    this.content = find(rootView, R.id.content);
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WelfareGiftRuleDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the root is inflated without parent-based layout params and is never
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WelfareGiftRuleDialogBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.welfare_gift_rule_dialog, parent, false);
    // attachToParent is honored only with a non-null parent; otherwise the root is returned
    // detached.
    if (attachToParent && parent != null) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WelfareGiftRuleDialogBinding bind(@NonNull View rootView) {
    return new WelfareGiftRuleDialogBinding(rootView);
  }

  private static <T extends View> T find(View rootView, int id) {
    // T is inferred from the field being set, so this lookup performs no type check of its own.
    T view = rootView.findViewById(id);
    if (view == null) {
      throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
    }
    return view;
  }
}
