/*
 * Gives typed references to the root, the image, the list and the title of the
 * layout_book_store_a1 layout. inflate creates the tree and passes its root to bind. bind looks up
 * the ids bg, books and title in that order and throws on the first one missing. If all are found,
 * it casts the root to ConstraintLayout and builds the instance.
 */
package com.tormelin.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tormelin.R;
import com.tormelin.widgets.AdapterHeightImageView;

public final class LayoutBookStoreA1Binding implements ViewBinding {
  @NonNull
  private final ConstraintLayout root;

  /**
   * Named background, but filled from the view with id bg, so any search for this field's id must
   * use bg.
   */
  @NonNull
  public final AdapterHeightImageView background;

  @NonNull
  public final RecyclerView books;

  @NonNull
  public final TextView title;

  private LayoutBookStoreA1Binding(@NonNull ConstraintLayout root,
      @NonNull AdapterHeightImageView background, @NonNull RecyclerView books,
      @NonNull TextView title) {
    this.root = root;
    this.background = background;
    this.books = books;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static LayoutBookStoreA1Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutBookStoreA1Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the inflater from attaching, so the layout root is returned for bind. A parent,
    // if given, only supplies layout params, and attachToParent true requires it to be non-null.
    View root = inflater.inflate(R.layout.layout_book_store_a1, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutBookStoreA1Binding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      // id is set before each lookup so that a break leaves the failing id in place. For example,
      // with bg and books present but title absent, the message names title.
      id = R.id.bg;
      AdapterHeightImageView background = ViewBindings.findChildViewById(rootView, id);
      if (background == null) {
        break missingId;
      }

      id = R.id.books;
      RecyclerView books = ViewBindings.findChildViewById(rootView, id);
      if (books == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // Reached only after all three views are found. The root cast here throws ClassCastException
      // if the layout root is not a ConstraintLayout.
      return new LayoutBookStoreA1Binding((ConstraintLayout) rootView, background, books, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
