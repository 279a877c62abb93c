/*
 * Gives typed references to the root, the image and the title of the layout_book_store_a1_head
 * layout. It is built the same way as the other bindings: inflate produces the tree, and bind
 * finds bg and then title beneath the root, either constructing the instance or throwing for the
 * first id not found.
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
import com.tormelin.widgets.AdapterHeightImageView;

public final class LayoutBookStoreA1HeadBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout root;

  /**
   * Filled from the view with id bg, not an id named background.
   */
  @NonNull
  public final AdapterHeightImageView background;

  @NonNull
  public final TextView title;

  private LayoutBookStoreA1HeadBinding(@NonNull ConstraintLayout root,
      @NonNull AdapterHeightImageView background, @NonNull TextView title) {
    this.root = root;
    this.background = background;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static LayoutBookStoreA1HeadBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutBookStoreA1HeadBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The tree is never attached during inflation, so the inflater returns the layout's own root
    // for bind. With attachToParent true, parent must be non-null for addView.
    View root = inflater.inflate(R.layout.layout_book_store_a1_head, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutBookStoreA1HeadBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      // Storing id before each lookup lets the code after the block name the missing view. For
      // example, if bg is absent, the message names bg and title is never searched.
      id = R.id.bg;
      AdapterHeightImageView background = ViewBindings.findChildViewById(rootView, id);
      if (background == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The ConstraintLayout cast runs only once both lookups have succeeded.
      return new LayoutBookStoreA1HeadBinding((ConstraintLayout) rootView, background, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
