/*
 * Holds the root FrameLayout and four child views of the arrow message layout. inflate inflates
 * without attaching and adds the root to parent itself when asked. bind looks up each child by id
 * in a fixed order and fails on the first one it cannot find.
 */
package com.tormelin.frame.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.tormelin.R;

/**
 * Typed references to the views of R.layout.layout_arrow_message, set once by bind().
 */
public final class LayoutArrowMessageBinding implements ViewBinding {
  @NonNull
  private final FrameLayout root;

  @NonNull
  public final ImageView arrowDown;

  @NonNull
  public final ImageView arrowUp;

  @NonNull
  public final ConstraintLayout tipContainer;

  @NonNull
  public final TextView tvMessage;

  /**
   * Only bind calls this, after every child has been found.
   */
  private LayoutArrowMessageBinding(@NonNull FrameLayout root, @NonNull ImageView arrowDown, @NonNull ImageView arrowUp, @NonNull ConstraintLayout tipContainer, @NonNull TextView tvMessage) {
    this.root = root;
    this.arrowDown = arrowDown;
    this.arrowUp = arrowUp;
    this.tipContainer = tipContainer;
    this.tvMessage = tvMessage;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return root;
  }

  @NonNull
  public static LayoutArrowMessageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutArrowMessageBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false returns the layout's own root rather than parent, so
    // bind gets the view it expects. parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.layout_arrow_message, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutArrowMessageBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup sets id first, so breaking out of the labeled block leaves id naming the first
    // view not found.
    missingId: {
      id = R.id.arrow_down;
      ImageView arrowDown = ViewBindings.findChildViewById(rootView, id);
      if (arrowDown == null) {
        break missingId;
      }
      id = R.id.arrow_up;
      ImageView arrowUp = ViewBindings.findChildViewById(rootView, id);
      if (arrowUp == null) {
        break missingId;
      }
      id = R.id.tip_container;
      ConstraintLayout tipContainer = ViewBindings.findChildViewById(rootView, id);
      if (tipContainer == null) {
        break missingId;
      }
      id = R.id.tv_message;
      TextView tvMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvMessage == null) {
        break missingId;
      }
      // The cast requires the layout's root to be a FrameLayout.
      return new LayoutArrowMessageBinding((FrameLayout) rootView, arrowDown, arrowUp, tipContainer, tvMessage);
    }
    // The id's resource name goes into the message, so a layout without tv_message fails naming
    // that id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
