/*
 * Wraps the options row of the exit cards. bind casts the given view to LinearLayout, and the
 * constructor fetches the dislike, read-online and like buttons from it once.
 * ExitReadingLayoutNewBinding creates it for its layout_options child, since this class has no
 * inflate of its own.
 */
package com.tormelin.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import com.tormelin.R;

/** Typed references for R.layout.exit_reading_options (the exit cards' buttons). */
public final class ExitReadingOptionsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout optionsContent;

  @NonNull
  public final TextView btnDislike;

  @NonNull
  public final TextView btnReadOnline;

  @NonNull
  public final TextView btnLike;

  private ExitReadingOptionsBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
    // optionsContent and rootView are the same LinearLayout, and getRoot returns it.
    this.optionsContent = rootView;
    this.btnDislike = rootView.findViewById(R.id.btn_dislike);
    this.btnReadOnline = rootView.findViewById(R.id.btn_read_online);
    this.btnLike = rootView.findViewById(R.id.btn_like);
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ExitReadingOptionsBinding bind(@NonNull View rootView) {
    // Throws ClassCastException when the view is not a LinearLayout.
    return new ExitReadingOptionsBinding((LinearLayout) rootView);
  }
}
