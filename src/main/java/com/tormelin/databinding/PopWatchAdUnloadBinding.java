/*
 * Wraps an inflated pop_watch_ad_unload tree in an object whose final fields point at its
 * FrameLayout root and six child views, so callers reach them without repeated lookups. inflate
 * builds the tree and hands it to bind, which resolves each child id under the given root once.
 * getRoot returns the same FrameLayout that the public root field holds.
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

/** Typed references for R.layout.pop_watch_ad_unload (the watch-ad-to-unlock dialog). */
public final class PopWatchAdUnloadBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout root;

  @NonNull
  public final View panel;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView subTitle;

  @NonNull
  public final TextView content;

  @NonNull
  public final TextView btnView;

  @NonNull
  public final ImageView close;

  private PopWatchAdUnloadBinding(@NonNull FrameLayout rootView, @NonNull View panel, @NonNull TextView title,
      @NonNull TextView subTitle, @NonNull TextView content, @NonNull TextView btnView, @NonNull ImageView close) {
    this.rootView = rootView;
    this.root = rootView;
    this.panel = panel;
    this.title = title;
    this.subTitle = subTitle;
    this.content = content;
    this.btnView = btnView;
    this.close = close;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PopWatchAdUnloadBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while forcing false lets the inflater build the root's layout params from
    // parent without attaching it, and keeps the returned view the layout's own root; attaching is
    // done by hand just below.
    View root = inflater.inflate(R.layout.pop_watch_ad_unload, parent, false);
    // With attachToParent true the parent must be non-null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopWatchAdUnloadBinding bind(@NonNull View rootView) {
    // The root must be a FrameLayout or the cast throws ClassCastException; each child is found by
    // findViewById across the whole subtree.
    return new PopWatchAdUnloadBinding((FrameLayout) rootView, rootView.findViewById(R.id.panel),
        rootView.findViewById(R.id.title), rootView.findViewById(R.id.sub_title), rootView.findViewById(R.id.content),
        rootView.findViewById(R.id.btn_view), rootView.findViewById(R.id.close));
  }
}
