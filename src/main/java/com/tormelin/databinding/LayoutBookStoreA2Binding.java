/*
 * Wraps the layout_book_store_a2 layout, whose root is itself a RecyclerView, so this binding
 * exposes no child views and bind performs no id lookups.
 */
package com.tormelin.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.tormelin.R;

import java.util.Objects;

public final class LayoutBookStoreA2Binding implements ViewBinding {
  @NonNull
  private final RecyclerView root;

  private LayoutBookStoreA2Binding(@NonNull RecyclerView root) {
    this.root = root;
  }

  @Override
  @NonNull
  public RecyclerView getRoot() {
    return root;
  }

  @NonNull
  public static LayoutBookStoreA2Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutBookStoreA2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_book_store_a2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutBookStoreA2Binding bind(@NonNull View rootView) {
    // The only check made: a null view fails here with the message "rootView".
    Objects.requireNonNull(rootView, "rootView");

    // A non-null root that is not a RecyclerView fails with ClassCastException.
    return new LayoutBookStoreA2Binding((RecyclerView) rootView);
  }
}
