/*
 * Binds the book detail limited-time badge: a FrameLayout with a frame image, an icon, a text and
 * a CustomCountDowView. bind() checks the four children in order inside a labelled block, keeping
 * the current ID so the first missing one can be named in a NullPointerException. The binding is
 * built only after all four are found. inflate() creates the tree detached and passes its root to
 * bind(), and getRoot() returns that FrameLayout through the ViewBinding interface.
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
import androidx.viewbinding.ViewBindings;
import com.tormelin.R;
import com.tormelin.widgets.CustomCountDowView;

/**
 * Typed references to the views of R.layout.book_detail_limited_time_layout, set once by bind().
 */
public final class BookDetailLimitedTimeLayoutBinding implements ViewBinding {
  @NonNull
  private final FrameLayout root;

  @NonNull
  public final ImageView imgFrame;

  @NonNull
  public final ImageView imgIcon;

  @NonNull
  public final TextView tvTxt;

  @NonNull
  public final CustomCountDowView countDownView;

  /**
   * Stores references that bind() has already checked for null; no lookup happens here.
   */
  private BookDetailLimitedTimeLayoutBinding(@NonNull FrameLayout root, @NonNull ImageView imgFrame, @NonNull ImageView imgIcon, @NonNull TextView tvTxt, @NonNull CustomCountDowView countDownView) {
    this.root = root;
    this.imgFrame = imgFrame;
    this.imgIcon = imgIcon;
    this.tvTxt = tvTxt;
    this.countDownView = countDownView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return root;
  }

  @NonNull
  public static BookDetailLimitedTimeLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BookDetailLimitedTimeLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.book_detail_limited_time_layout, parent, false);
    // Attaching is done by hand after inflating with attach set to false, so bind() receives the
    // layout's own root rather than the parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BookDetailLimitedTimeLayoutBinding bind(@NonNull View rootView) {
    int id;
    // Each break leaves the block with id still set to the view that was not found. A complete
    // pass leaves the block only through the return.
    missingId: {
      id = R.id.img_frame;
      ImageView imgFrame = ViewBindings.findChildViewById(rootView, id);
      if (imgFrame == null) {
        break missingId;
      }
      id = R.id.img_icon;
      ImageView imgIcon = ViewBindings.findChildViewById(rootView, id);
      if (imgIcon == null) {
        break missingId;
      }
      // tv_txt is an ID shared with the SVIP badge layout. Each bind() searches only below its own
      // root, so the two lookups never see each other's views.
      id = R.id.tv_txt;
      TextView tvTxt = ViewBindings.findChildViewById(rootView, id);
      if (tvTxt == null) {
        break missingId;
      }
      id = R.id.count_down_view;
      CustomCountDowView countDownView = ViewBindings.findChildViewById(rootView, id);
      if (countDownView == null) {
        break missingId;
      }
      // The cast to FrameLayout comes last, so a wrong root type is reported only after all four
      // children were found.
      return new BookDetailLimitedTimeLayoutBinding((FrameLayout) rootView, imgFrame, imgIcon, tvTxt, countDownView);
    }
    // For example, if img_frame and img_icon were found but tv_txt was not, id still holds tv_txt
    // and the message names it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
