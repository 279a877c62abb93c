/*
 * Gives typed references to the root, the list and the header stub of the layout_book_store_a3
 * layout. inflate creates the tree and passes its root to bind. bind looks up books and then
 * header beneath the root and throws on the first one missing, otherwise casting the root to
 * ConstraintLayout.
 */
package com.tormelin.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tormelin.R;

public final class LayoutBookStoreA3Binding implements ViewBinding {
  @NonNull
  private final ConstraintLayout root;

  @NonNull
  public final RecyclerView books;

  /**
   * Holds the ViewStub exactly as found at bind time. ViewStub.inflate removes the stub from its
   * parent, so this field never points at the inflated header content.
   */
  @NonNull
  public final ViewStub header;

  private LayoutBookStoreA3Binding(@NonNull ConstraintLayout root,
      @NonNull RecyclerView books, @NonNull ViewStub header) {
    this.root = root;
    this.books = books;
    this.header = header;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static LayoutBookStoreA3Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutBookStoreA3Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // No attaching during inflation, so the layout root itself reaches bind.
    View root = inflater.inflate(R.layout.layout_book_store_a3, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutBookStoreA3Binding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.books;
      RecyclerView books = ViewBindings.findChildViewById(rootView, id);
      if (books == null) {
        break missingId;
      }

      // bind must run before the stub is inflated. Once inflated, the stub is no longer in the
      // tree and this lookup would not find it under header.
      id = R.id.header;
      ViewStub header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      // The cast to ConstraintLayout happens only after both views are found.
      return new LayoutBookStoreA3Binding((ConstraintLayout) rootView, books, header);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
