/*
 * Holds typed references into the reading banner: a panel, cover image, title, subtitle, action
 * button and close icon inside a FrameLayout root. inflate builds the tree and passes its root to
 * bind. bind casts the root and lets the constructor look up each view once with findViewById.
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
import androidx.viewbinding.ViewBinding;
import com.tormelin.R;

/** Typed references for R.layout.layout_reading_banner_active (the reading page's banner). */
public final class LayoutReadingBannerActiveBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout bannerLayout;

  @NonNull
  public final View panel;

  @NonNull
  public final ImageView cover;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView subTitle;

  @NonNull
  public final TextView actionButton;

  @NonNull
  public final ImageView close;

  private LayoutReadingBannerActiveBinding(@NonNull FrameLayout rootView) {
    this.rootView = rootView;
    // bannerLayout, rootView and getRoot all give the same FrameLayout.
    this.bannerLayout = rootView;
    // findViewById matches the root itself first, then searches its descendants.
    this.panel = rootView.findViewById(R.id.panel);
    this.cover = rootView.findViewById(R.id.cover);
    // Each result takes the field's type, so a view of another class with this id throws
    // ClassCastException.
    this.title = rootView.findViewById(R.id.title);
    this.subTitle = rootView.findViewById(R.id.sub_title);
    this.actionButton = rootView.findViewById(R.id.action_button);
    this.close = rootView.findViewById(R.id.close);
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutReadingBannerActiveBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false makes inflate return the banner root rather than parent. parent only
    // supplies LayoutParams.
    View root = inflater.inflate(R.layout.layout_reading_banner_active, parent, false);
    // parent must be non-null when attachToParent is true, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutReadingBannerActiveBinding bind(@NonNull View rootView) {
    // A root that is not a FrameLayout throws ClassCastException.
    return new LayoutReadingBannerActiveBinding((FrameLayout) rootView);
  }
}
