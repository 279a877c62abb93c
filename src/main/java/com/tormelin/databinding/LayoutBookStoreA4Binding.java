/*
 * Gives typed references to the root, the list and the header stub of the layout_book_store_a4
 * layout. It works like the a3 binding, except the list is looked up under book_list. bind checks
 * book_list and then header, and either builds the instance or throws naming the first id not
 * found.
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

public final class LayoutBookStoreA4Binding implements ViewBinding {
  @NonNull
  private final ConstraintLayout root;

  @NonNull
  public final RecyclerView bookList;

  /**
   * Holds the ViewStub found at bind time. After ViewStub.inflate the stub has left the tree, so
   * this field does not reach the inflated content.
   */
  @NonNull
  public final ViewStub header;

  private LayoutBookStoreA4Binding(@NonNull ConstraintLayout root,
      @NonNull RecyclerView bookList, @NonNull ViewStub header) {
    this.root = root;
    this.bookList = bookList;
    this.header = header;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static LayoutBookStoreA4Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutBookStoreA4Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Returns the layout's own root for bind because attaching is deferred to the addView call
    // below, which needs a non-null parent.
    View root = inflater.inflate(R.layout.layout_book_store_a4, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutBookStoreA4Binding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      // id is stored first so that a break reports it. For example, a layout with header but no
      // book_list yields a message naming book_list, and header is never searched.
      id = R.id.book_list;
      RecyclerView bookList = ViewBindings.findChildViewById(rootView, id);
      if (bookList == null) {
        break missingId;
      }

      id = R.id.header;
      ViewStub header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      // Reached only when both lookups succeed. A root that is not a ConstraintLayout throws
      // ClassCastException here.
      return new LayoutBookStoreA4Binding((ConstraintLayout) rootView, bookList, header);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
