/*
 * Binds the book detail fans strip: a LinearLayout holding a text label and six user head views.
 * bind() resolves each child in order inside a labelled block, recording the ID being searched
 * before each lookup. The first null breaks out of the block, and the recorded ID becomes the
 * resource name in a NullPointerException. The binding is built only when all seven children are
 * found, so its final fields are never null. The class implements ViewBinding, so code typed
 * against that interface can call getRoot().
 */
package com.tormelin.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.tormelin.R;
import com.tormelin.UserHeadView;

/**
 * Typed references to the views of R.layout.book_detail_fens_layout, set once by bind().
 */
public final class BookDetailFensLayoutBinding implements ViewBinding {
  /**
   * Returned by getRoot(). bind() casts the given view only after every child was found, so a root
   * that is not a LinearLayout fails with ClassCastException at that late point.
   */
  @NonNull
  private final LinearLayout root;

  @NonNull
  public final TextView fansText;

  @NonNull
  public final UserHeadView userHead1;

  @NonNull
  public final UserHeadView userHead2;

  @NonNull
  public final UserHeadView userHead3;

  @NonNull
  public final UserHeadView userHead4;

  @NonNull
  public final UserHeadView userHead5;

  @NonNull
  public final UserHeadView userHead6;

  /**
   * Every reference arrives already checked by bind(); the constructor only stores them.
   */
  private BookDetailFensLayoutBinding(@NonNull LinearLayout root, @NonNull TextView fansText, @NonNull UserHeadView userHead1, @NonNull UserHeadView userHead2, @NonNull UserHeadView userHead3, @NonNull UserHeadView userHead4, @NonNull UserHeadView userHead5, @NonNull UserHeadView userHead6) {
    this.root = root;
    this.fansText = fansText;
    this.userHead1 = userHead1;
    this.userHead2 = userHead2;
    this.userHead3 = userHead3;
    this.userHead4 = userHead4;
    this.userHead5 = userHead5;
    this.userHead6 = userHead6;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  @NonNull
  public static BookDetailFensLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BookDetailFensLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attach set to false, so the view handed to bind() is the layout's own root
    // rather than the parent.
    View root = inflater.inflate(R.layout.book_detail_fens_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BookDetailFensLayoutBinding bind(@NonNull View rootView) {
    // Holds the ID of the lookup in progress. It is set before each lookup so that, after a break,
    // it still names the view that was not found.
    int id;
    // The labelled block replaces a chain of nested ifs. Any break jumps straight to the error
    // path below, while a full pass returns from inside the block.
    missingId: {
      id = R.id.fans_text;
      // ViewBindings.findChildViewById searches the root's descendants for the ID; a null result
      // ends the block.
      TextView fansText = ViewBindings.findChildViewById(rootView, id);
      if (fansText == null) {
        break missingId;
      }
      id = R.id.user_head1;
      UserHeadView userHead1 = ViewBindings.findChildViewById(rootView, id);
      if (userHead1 == null) {
        break missingId;
      }
      id = R.id.user_head2;
      UserHeadView userHead2 = ViewBindings.findChildViewById(rootView, id);
      if (userHead2 == null) {
        break missingId;
      }
      id = R.id.user_head3;
      UserHeadView userHead3 = ViewBindings.findChildViewById(rootView, id);
      if (userHead3 == null) {
        break missingId;
      }
      id = R.id.user_head4;
      UserHeadView userHead4 = ViewBindings.findChildViewById(rootView, id);
      if (userHead4 == null) {
        break missingId;
      }
      id = R.id.user_head5;
      UserHeadView userHead5 = ViewBindings.findChildViewById(rootView, id);
      if (userHead5 == null) {
        break missingId;
      }
      id = R.id.user_head6;
      UserHeadView userHead6 = ViewBindings.findChildViewById(rootView, id);
      if (userHead6 == null) {
        break missingId;
      }
      // The root is cast here, after the text and all six heads were found.
      return new BookDetailFensLayoutBinding((LinearLayout) rootView, fansText, userHead1, userHead2, userHead3, userHead4, userHead5, userHead6);
    }
    // Reached only through a break, so id holds the first missing view. For example, if heads 1 to
    // 3 were found but head 4 was not, the message names user_head4.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
