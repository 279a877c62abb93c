/*
 * Holds typed references to nine child views of recommend_dialog_fragment_layout and to its root.
 * inflate creates the tree and passes it to bind, which looks up every id and builds the object
 * only when all nine are found, so no field is null after construction. The class does not
 * implement ViewBinding, and getRoot returns the root as a plain View with no cast applied.
 */
package com.tormelin.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.tormelin.R;

/** View binding of layout/recommend_dialog_fragment_layout.xml (written like the generated ones). */
public final class RecommendDialogFragmentLayoutBinding {
    /**
     * Stored as a plain View with no cast, so bind accepts a root of any layout type.
     */
    @NonNull
    private final View rootView;
    @NonNull
    public final ConstraintLayout contentLayout;
    @NonNull
    public final View headerBg;
    @NonNull
    public final View bottomMask;
    @NonNull
    public final TextView tvTitle;
    @NonNull
    public final TextView tvChange;
    @NonNull
    public final NestedScrollView singleBook;
    @NonNull
    public final RecyclerView mulitBook;
    @NonNull
    public final TextView txContent;
    @NonNull
    public final TextView btnRead;

    private RecommendDialogFragmentLayoutBinding(@NonNull View rootView, @NonNull ConstraintLayout contentLayout, @NonNull View headerBg, @NonNull View bottomMask, @NonNull TextView tvTitle, @NonNull TextView tvChange, @NonNull NestedScrollView singleBook, @NonNull RecyclerView mulitBook, @NonNull TextView txContent, @NonNull TextView btnRead) {
        this.rootView = rootView;
        this.contentLayout = contentLayout;
        this.headerBg = headerBg;
        this.bottomMask = bottomMask;
        this.tvTitle = tvTitle;
        this.tvChange = tvChange;
        this.singleBook = singleBook;
        this.mulitBook = mulitBook;
        this.txContent = txContent;
        this.btnRead = btnRead;
    }

    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static RecommendDialogFragmentLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is passed only so the inflater can build the root's layout params from it;
        // attaching is left to the explicit addView below so that bind always receives the
        // layout's own root rather than the parent.
        View root = inflater.inflate(R.layout.recommend_dialog_fragment_layout, parent, false);
        // With attachToParent true the parent must be non-null, because addView is called on it
        // without a check.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static RecommendDialogFragmentLayoutBinding bind(@NonNull View rootView) {
        // Each lookup has its own null check, in field order; the first missing id stops binding,
        // so with both header_bg and tv_title absent only header_bg is reported.
        ConstraintLayout contentLayout = rootView.findViewById(R.id.content_layout);
        if (contentLayout == null) {
            // getResourceName turns the numeric id into its full package:type/name form, so the
            // message names the missing view instead of showing a number.
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.content_layout));
        }
        View headerBg = rootView.findViewById(R.id.header_bg);
        if (headerBg == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.header_bg));
        }
        View bottomMask = rootView.findViewById(R.id.bottom_mask);
        if (bottomMask == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.bottom_mask));
        }
        TextView tvTitle = rootView.findViewById(R.id.tv_title);
        if (tvTitle == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.tv_title));
        }
        TextView tvChange = rootView.findViewById(R.id.tv_change);
        if (tvChange == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.tv_change));
        }
        NestedScrollView singleBook = rootView.findViewById(R.id.single_book);
        if (singleBook == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.single_book));
        }
        // R.id.mulit_book is a generated constant, so renaming the id in the layout without
        // changing this line stops compilation.
        RecyclerView mulitBook = rootView.findViewById(R.id.mulit_book);
        if (mulitBook == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.mulit_book));
        }
        TextView txContent = rootView.findViewById(R.id.tx_content);
        if (txContent == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.tx_content));
        }
        TextView btnRead = rootView.findViewById(R.id.btn_read);
        if (btnRead == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.btn_read));
        }
        // Reached only when all nine lookups succeeded; the constructor just stores the references
        // it is given.
        return new RecommendDialogFragmentLayoutBinding(rootView, contentLayout, headerBg, bottomMask, tvTitle, tvChange, singleBook, mulitBook, txContent, btnRead);
    }
}
