/*
 * Binds the book detail SVIP badge: a LinearLayout with a wing image, a text and a tag text.
 * bind() looks up the three children in order, storing each ID before its lookup. A null result
 * breaks out with that ID and ends in a NullPointerException naming it; otherwise bind() casts the
 * root and builds the binding. inflate() creates a detached tree, attaches it by hand when asked,
 * and passes the root to bind().
 */
package com.tormelin.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.tormelin.R;

/**
 * Typed references to the views of R.layout.book_detail_svip_layout, set once by bind().
 */
public final class BookDetailSvipLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout root;

  @NonNull
  public final ImageView imgWing;

  @NonNull
  public final TextView tvTxt;

  @NonNull
  public final TextView tvTag;

  /**
   * Only bind() calls this constructor, so every argument has already passed its null check.
   */
  private BookDetailSvipLayoutBinding(@NonNull LinearLayout root, @NonNull ImageView imgWing, @NonNull TextView tvTxt, @NonNull TextView tvTag) {
    this.root = root;
    this.imgWing = imgWing;
    this.tvTxt = tvTxt;
    this.tvTag = tvTag;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  @NonNull
  public static BookDetailSvipLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BookDetailSvipLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.book_detail_svip_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BookDetailSvipLayoutBinding bind(@NonNull View rootView) {
    // The ID of the lookup in progress. After a break it identifies the missing view; for example,
    // tv_tag when the wing image and the text were found.
    int id;
    missingId: {
      id = R.id.img_wing;
      ImageView imgWing = ViewBindings.findChildViewById(rootView, id);
      if (imgWing == null) {
        break missingId;
      }
      id = R.id.tv_txt;
      TextView tvTxt = ViewBindings.findChildViewById(rootView, id);
      if (tvTxt == null) {
        break missingId;
      }
      id = R.id.tv_tag;
      TextView tvTag = ViewBindings.findChildViewById(rootView, id);
      if (tvTag == null) {
        break missingId;
      }
      // The root is cast only after the children are found, so a root that is not a LinearLayout
      // fails with ClassCastException here.
      return new BookDetailSvipLayoutBinding((LinearLayout) rootView, imgWing, tvTxt, tvTag);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
