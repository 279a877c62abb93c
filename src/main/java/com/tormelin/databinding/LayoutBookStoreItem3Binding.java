/*
 * Binds the book store item layout, whose FrameLayout root holds two AsyncViewStub placeholders:
 * one for content and one for an error state. inflate builds the tree and hands the root to bind.
 * bind finds both stubs, then casts the root and builds the binding. The first stub not found is
 * named in a NullPointerException.
 */
package com.tormelin.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.tormelin.R;
import com.tormelin.frame.inflate.AsyncViewStub;

/**
 * Typed references to the views of R.layout.layout_book_store_item3, set once by bind().
 */
public final class LayoutBookStoreItem3Binding implements ViewBinding {
  @NonNull
  private final FrameLayout root;

  @NonNull
  public final AsyncViewStub contentStub;

  @NonNull
  public final AsyncViewStub errorStub;

  private LayoutBookStoreItem3Binding(@NonNull FrameLayout root, @NonNull AsyncViewStub contentStub, @NonNull AsyncViewStub errorStub) {
    this.root = root;
    this.contentStub = contentStub;
    this.errorStub = errorStub;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return root;
  }

  @NonNull
  public static LayoutBookStoreItem3Binding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root gets no parent LayoutParams and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutBookStoreItem3Binding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so inflate returns the layout root, which bind requires. parent
    // only supplies LayoutParams.
    View root = inflater.inflate(R.layout.layout_book_store_item3, parent, false);
    // Needs a non-null parent when attachToParent is true, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutBookStoreItem3Binding bind(@NonNull View rootView) {
    int id;
    // id keeps the last id tried, so a break leaves it naming the stub not found. content_stub is
    // checked first, so if both are absent only content_stub is reported.
    missingId: {
      id = R.id.content_stub;
      AsyncViewStub contentStub = ViewBindings.findChildViewById(rootView, id);
      if (contentStub == null) {
        break missingId;
      }
      id = R.id.error_stub;
      AsyncViewStub errorStub = ViewBindings.findChildViewById(rootView, id);
      if (errorStub == null) {
        break missingId;
      }
      // The cast throws ClassCastException if the root is not a FrameLayout.
      return new LayoutBookStoreItem3Binding((FrameLayout) rootView, contentStub, errorStub);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
