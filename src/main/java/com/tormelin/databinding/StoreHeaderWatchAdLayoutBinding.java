/*
 * Binds store_header_watch_ad_layout, whose ConstraintLayout root is exposed twice, through
 * getRoot and as the public layout field, beside three text views. bind runs every lookup inside a
 * labeled block and keeps the id being sought in a local, so an early break lets the code after
 * the block name exactly the view that was not found. inflate creates the tree and passes it to
 * bind.
 */
package com.tormelin.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.tormelin.R;

/**
 * Typed references to the views of R.layout.store_header_watch_ad_layout, set once by bind().
 */
public final class StoreHeaderWatchAdLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout root;

  @NonNull
  public final TextView adFreeView;

  @NonNull
  public final TextView freeLabel;

  @NonNull
  public final ConstraintLayout layout;

  @NonNull
  public final TextView watchAdView;

  private StoreHeaderWatchAdLayoutBinding(@NonNull ConstraintLayout root, @NonNull TextView adFreeView, @NonNull TextView freeLabel, @NonNull ConstraintLayout layout, @NonNull TextView watchAdView) {
    this.root = root;
    this.adFreeView = adFreeView;
    this.freeLabel = freeLabel;
    this.layout = layout;
    this.watchAdView = watchAdView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static StoreHeaderWatchAdLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StoreHeaderWatchAdLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.store_header_watch_ad_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StoreHeaderWatchAdLayoutBinding bind(@NonNull View rootView) {
    // Holds the id of the lookup in progress, and its value at the break decides the error text:
    // if ad_free_view is found but free_label is not, id is R.id.free_label and the message names
    // free_label.
    int id;
    missingId: {
      id = R.id.ad_free_view;
      // findChildViewById searches the root's children and their subtrees, never the root itself,
      // and returns null when the root is not a ViewGroup.
      TextView adFreeView = ViewBindings.findChildViewById(rootView, id);
      if (adFreeView == null) {
        break missingId;
      }
      id = R.id.free_label;
      TextView freeLabel = ViewBindings.findChildViewById(rootView, id);
      if (freeLabel == null) {
        break missingId;
      }
      // The layout field is the root itself, cast rather than looked up; a root that is not a
      // ConstraintLayout throws ClassCastException here, after the first two lookups.
      ConstraintLayout layout = (ConstraintLayout) rootView;
      id = R.id.watch_ad_view;
      TextView watchAdView = ViewBindings.findChildViewById(rootView, id);
      if (watchAdView == null) {
        break missingId;
      }
      return new StoreHeaderWatchAdLayoutBinding((ConstraintLayout) rootView, adFreeView, freeLabel, layout, watchAdView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
