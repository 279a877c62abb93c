/*
 * Holds typed references into the exit-reading layout. inflate builds the view tree and hands its
 * root to bind, which casts it to FrameLayout and lets the constructor look up each child once.
 * The options row is wrapped in its own ExitReadingOptionsBinding, built from the view with id
 * layout_options, so its buttons are reached through layoutOptions.
 */
package com.tormelin.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.tormelin.R;
import com.yuyakaido.android.cardstackview.CardStackView;

/** Typed references for R.layout.exit_reading_layout_new (the exit-reading cards). */
public final class ExitReadingLayoutNewBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout rootLayout;

  @NonNull
  public final CardStackView cardStackViewBooks;

  @NonNull
  public final ExitReadingOptionsBinding layoutOptions;

  @NonNull
  public final ImageView btnClose;

  @NonNull
  public final ViewStub guideStub;

  private ExitReadingLayoutNewBinding(@NonNull FrameLayout rootView) {
    this.rootView = rootView;
    // rootLayout and rootView are the same FrameLayout object, and getRoot returns it too.
    this.rootLayout = rootView;
    // View.findViewById checks the root itself first, then searches its descendants.
    this.cardStackViewBooks = rootView.findViewById(R.id.card_stack_view_books);
    // The view found under layout_options must be a LinearLayout, because
    // ExitReadingOptionsBinding.bind casts it.
    this.layoutOptions = ExitReadingOptionsBinding.bind(rootView.findViewById(R.id.layout_options));
    this.btnClose = rootView.findViewById(R.id.btn_close);
    this.guideStub = rootView.findViewById(R.id.guide_stub);
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ExitReadingLayoutNewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the root's layout attributes resolve to the parent's LayoutParams.
    // attachToRoot false makes inflate return the layout root instead of parent, which is what
    // bind needs.
    View root = inflater.inflate(R.layout.exit_reading_layout_new, parent, false);
    // With attachToParent true, parent must be non-null, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ExitReadingLayoutNewBinding bind(@NonNull View rootView) {
    // A root that is not a FrameLayout throws ClassCastException here.
    return new ExitReadingLayoutNewBinding((FrameLayout) rootView);
  }
}
