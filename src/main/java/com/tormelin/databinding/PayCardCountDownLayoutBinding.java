/*
 * Binds the pay card countdown: three pairs of a background view and a text view, for hours,
 * minutes and seconds, in a LinearLayout root. inflate builds the tree and passes its root to
 * bind. bind looks the six views up in hour, minute, second order, each background before its
 * text, and builds the binding only when all are found. This class only holds the references;
 * filling in the digits is left to callers.
 */
package com.tormelin.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.tormelin.R;

/** Typed references for R.layout.pay_card_count_down_layout: hours (hourBg behind hour), minutes (minuteBg behind minute), seconds (secondBg behind second). */
public final class PayCardCountDownLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout root;

  @NonNull
  public final View hourBg;

  @NonNull
  public final TextView hour;

  @NonNull
  public final View minuteBg;

  @NonNull
  public final TextView minute;

  @NonNull
  public final View secondBg;

  @NonNull
  public final TextView second;

  /**
   * Called only from bind, after all six views have been found.
   */
  private PayCardCountDownLayoutBinding(@NonNull LinearLayout root, @NonNull View hourBg, @NonNull TextView hour, @NonNull View minuteBg, @NonNull TextView minute, @NonNull View secondBg, @NonNull TextView second) {
    this.root = root;
    this.hourBg = hourBg;
    this.hour = hour;
    this.minuteBg = minuteBg;
    this.minute = minute;
    this.secondBg = secondBg;
    this.second = second;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  @NonNull
  public static PayCardCountDownLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root gets no parent LayoutParams and stays unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PayCardCountDownLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false makes inflate return the layout root rather than parent.
    View root = inflater.inflate(R.layout.pay_card_count_down_layout, parent, false);
    // Needs a non-null parent when attachToParent is true, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /** Throws NullPointerException naming the first required view that is missing. */
  @NonNull
  public static PayCardCountDownLayoutBinding bind(@NonNull View rootView) {
    // id always holds the id under test, so the code after the block can name the view that caused
    // the break.
    int id;
    missingId: {
      id = R.id.hour_bg;
      // findChildViewById searches the subtree below the root, so the root never matches.
      View hourBg = ViewBindings.findChildViewById(rootView, id);
      if (hourBg == null) {
        break missingId;
      }

      // The text view is typed, so a view with this id of another class throws ClassCastException
      // here.
      id = R.id.hour;
      TextView hour = ViewBindings.findChildViewById(rootView, id);
      if (hour == null) {
        break missingId;
      }

      id = R.id.minute_bg;
      View minuteBg = ViewBindings.findChildViewById(rootView, id);
      if (minuteBg == null) {
        break missingId;
      }

      id = R.id.minute;
      TextView minute = ViewBindings.findChildViewById(rootView, id);
      if (minute == null) {
        break missingId;
      }

      id = R.id.second_bg;
      View secondBg = ViewBindings.findChildViewById(rootView, id);
      if (secondBg == null) {
        break missingId;
      }

      // Last check. For example, with minute and second both absent, the block stops at minute and
      // only minute is named.
      id = R.id.second;
      TextView second = ViewBindings.findChildViewById(rootView, id);
      if (second == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or this cast throws ClassCastException.
      return new PayCardCountDownLayoutBinding((LinearLayout) rootView, hourBg, hour, minuteBg, minute, secondBg, second);
    }
    // getResourceName yields the package:type/entry form, for example a message ending in
    // id/second_bg.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
