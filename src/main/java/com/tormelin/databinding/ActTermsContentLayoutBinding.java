/*
 * Inflates or wraps the terms content layout and holds references to its three grouping views:
 * privacy policy, subscription and terms. inflate() builds the view tree without attaching it,
 * optionally adds it to the parent, then hands the root to bind(). bind() looks up each group by
 * ID and stops at the first one that is absent. All fields are final, so a binding always points
 * at one fixed view tree.
 */
package com.tormelin.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.tormelin.R;

/** View binding of layout/act_terms_content_layout.xml (written like the generated ones). */
public final class ActTermsContentLayoutBinding {
    /**
     * The view the binding was made from; bind() stores exactly the argument it receives, and
     * getRoot() returns it unchanged.
     */
    @NonNull
    private final View rootView;
    @NonNull
    public final View privacyPolicyParentGroup;
    @NonNull
    public final View subscriptionParentGroup;
    @NonNull
    public final View termsParentGroup;

    private ActTermsContentLayoutBinding(@NonNull View rootView, @NonNull View privacyPolicyParentGroup, @NonNull View subscriptionParentGroup, @NonNull View termsParentGroup) {
        this.rootView = rootView;
        this.privacyPolicyParentGroup = privacyPolicyParentGroup;
        this.subscriptionParentGroup = subscriptionParentGroup;
        this.termsParentGroup = termsParentGroup;
    }

    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static ActTermsContentLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with attach set to false returns the layout's own root rather than the parent,
        // and that root is what bind() must search. The parent is still passed so that layout
        // params from the XML are resolved against it.
        View root = inflater.inflate(R.layout.act_terms_content_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActTermsContentLayoutBinding bind(@NonNull View rootView) {
        // Lookups run in the order privacy policy, subscription, terms. If several groups are
        // missing, the exception names the first one in that order, and the later ones are not
        // checked.
        View privacyPolicyParentGroup = rootView.findViewById(R.id.privacy_policy_parent_group);
        if (privacyPolicyParentGroup == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.privacy_policy_parent_group));
        }
        View subscriptionParentGroup = rootView.findViewById(R.id.subscription_parent_group);
        if (subscriptionParentGroup == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.subscription_parent_group));
        }
        View termsParentGroup = rootView.findViewById(R.id.terms_parent_group);
        if (termsParentGroup == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.terms_parent_group));
        }
        return new ActTermsContentLayoutBinding((View) rootView, privacyPolicyParentGroup, subscriptionParentGroup, termsParentGroup);
    }
}
