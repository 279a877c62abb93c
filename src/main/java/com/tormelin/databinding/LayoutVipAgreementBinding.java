/*
 * Binds the VIP agreement line: a LinearLayout holding one agreement text view. inflate builds the
 * tree and passes the root to bind. bind finds the text view below the root, casts the root and
 * builds the binding, or throws naming agreement_content when it is absent.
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

/** Typed references for R.layout.layout_vip_agreement (the VIP agreement line). */
public final class LayoutVipAgreementBinding implements ViewBinding {
  @NonNull
  private final LinearLayout root;

  @NonNull
  public final TextView agreementContent;

  private LayoutVipAgreementBinding(@NonNull LinearLayout root, @NonNull TextView agreementContent) {
    this.root = root;
    this.agreementContent = agreementContent;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  @NonNull
  public static LayoutVipAgreementBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root gets no parent LayoutParams and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutVipAgreementBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false makes inflate return the layout root, which bind needs.
    View root = inflater.inflate(R.layout.layout_vip_agreement, parent, false);
    // parent must be non-null when attachToParent is true, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /** Throws NullPointerException naming the first required view that is missing. */
  @NonNull
  public static LayoutVipAgreementBinding bind(@NonNull View rootView) {
    // id records the id being tried, so the message after a break can name it.
    int id;
    missingId: {
      id = R.id.agreement_content;
      // findChildViewById searches below the root, so the root itself never matches.
      TextView agreementContent = ViewBindings.findChildViewById(rootView, id);
      if (agreementContent == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a LinearLayout.
      return new LayoutVipAgreementBinding((LinearLayout) rootView, agreementContent);
    }
    // getResourceName gives the package:type/entry form, so the message ends with
    // id/agreement_content.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
