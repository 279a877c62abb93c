/*
 * Gives typed access to the book detail bottom bar: the download tip row with its text, image and
 * countdown, the download and add-to-shelf areas, and the read button. inflate builds the tree and
 * passes the root to bind, which looks each view up in a fixed order. bind either builds the
 * binding with all seven views found or throws naming the first id it could not find. Fields are
 * final, so a binding keeps pointing at the views of the tree it was bound to.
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
import com.tormelin.widgets.CustomCountDowView;

/**
 * Typed references to the views of R.layout.layout_book_detail_bottom_nav, set once by bind().
 */
public final class LayoutBookDetailBottomNavBinding implements ViewBinding {
  @NonNull
  private final LinearLayout root;

  @NonNull
  public final LinearLayout layoutDownloadTip;

  @NonNull
  public final TextView tvDownloadTip;

  @NonNull
  public final ImageView svDownloadTip;

  @NonNull
  public final CustomCountDowView countDownViewDownloadTip;

  @NonNull
  public final LinearLayout downloadParent;

  @NonNull
  public final LinearLayout addShelfParent;

  @NonNull
  public final TextView readBtn;

  /**
   * Only bind calls this, after every view has been found, so no argument is null here.
   */
  private LayoutBookDetailBottomNavBinding(@NonNull LinearLayout root, @NonNull LinearLayout layoutDownloadTip, @NonNull TextView tvDownloadTip, @NonNull ImageView svDownloadTip, @NonNull CustomCountDowView countDownViewDownloadTip, @NonNull LinearLayout downloadParent, @NonNull LinearLayout addShelfParent, @NonNull TextView readBtn) {
    this.root = root;
    this.layoutDownloadTip = layoutDownloadTip;
    this.tvDownloadTip = tvDownloadTip;
    this.svDownloadTip = svDownloadTip;
    this.countDownViewDownloadTip = countDownViewDownloadTip;
    this.downloadParent = downloadParent;
    this.addShelfParent = addShelfParent;
    this.readBtn = readBtn;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  @NonNull
  public static LayoutBookDetailBottomNavBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root's layout_* attributes get no parent LayoutParams and
    // the root is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutBookDetailBottomNavBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the root's layout attributes resolve against it. attachToRoot false
    // makes inflate return the layout root rather than parent.
    View root = inflater.inflate(R.layout.layout_book_detail_bottom_nav, parent, false);
    // parent must be non-null when attachToParent is true, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutBookDetailBottomNavBinding bind(@NonNull View rootView) {
    // id always holds the last id tried, so after a break it names the view that was not found.
    int id;
    // Each lookup breaks out of this labeled block on null, and only a full pass reaches the
    // return inside it.
    missingId: {
      id = R.id.layout_download_tip;
      // ViewBindings.findChildViewById searches the root's children and their subtrees, not the
      // root view itself.
      LinearLayout layoutDownloadTip = ViewBindings.findChildViewById(rootView, id);
      if (layoutDownloadTip == null) {
        break missingId;
      }
      id = R.id.tv_download_tip;
      TextView tvDownloadTip = ViewBindings.findChildViewById(rootView, id);
      if (tvDownloadTip == null) {
        break missingId;
      }
      id = R.id.sv_download_tip;
      ImageView svDownloadTip = ViewBindings.findChildViewById(rootView, id);
      if (svDownloadTip == null) {
        break missingId;
      }
      id = R.id.count_down_view_download_tip;
      CustomCountDowView countDownViewDownloadTip = ViewBindings.findChildViewById(rootView, id);
      if (countDownViewDownloadTip == null) {
        break missingId;
      }
      id = R.id.download_parent;
      LinearLayout downloadParent = ViewBindings.findChildViewById(rootView, id);
      if (downloadParent == null) {
        break missingId;
      }
      id = R.id.add_shelf_parent;
      LinearLayout addShelfParent = ViewBindings.findChildViewById(rootView, id);
      if (addShelfParent == null) {
        break missingId;
      }
      id = R.id.read_btn;
      TextView readBtn = ViewBindings.findChildViewById(rootView, id);
      if (readBtn == null) {
        break missingId;
      }
      // The root cast throws ClassCastException if the layout's root is not a LinearLayout.
      return new LayoutBookDetailBottomNavBinding((LinearLayout) rootView, layoutDownloadTip, tvDownloadTip, svDownloadTip, countDownViewDownloadTip, downloadParent, addShelfParent, readBtn);
    }
    // getResourceName gives the package:type/entry form. For example, if tv_download_tip is
    // absent, the checks stop there and the message ends with id/tv_download_tip, even if later
    // views are also absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
