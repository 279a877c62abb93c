/*
 * Binds the VIP pay card layout: background views, logo, icon and content areas, title and
 * subtitle, a corner label, a pay group with button and floor price, and a night mask. inflate
 * builds the tree and passes the root to bind. bind looks up the twelve views one by one, throwing
 * on the first id it cannot find, then casts the root to FrameLayout and hands all views to the
 * private constructor. Unlike the bindings that use ViewBindings.findChildViewById, this one uses
 * View.findViewById, which also matches the root view itself.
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
import com.tormelin.R;

/** View binding of layout/layout_chapter_pay_new_vip.xml (written like the generated ones). */
public final class LayoutChapterPayNewVipBinding implements androidx.viewbinding.ViewBinding {
    /**
     * This is the same object getRoot returns. It is public, so callers may use either.
     */
    @NonNull
    public final FrameLayout rootView;
    @NonNull
    public final View topBg;
    @NonNull
    public final View bottomBg;
    @NonNull
    public final ImageView vipLogo;
    @NonNull
    public final View iconContent;
    @NonNull
    public final View viewContent;
    @NonNull
    public final TextView title;
    @NonNull
    public final TextView subTitle;
    @NonNull
    public final TextView corner;
    @NonNull
    public final View payGroup;
    @NonNull
    public final TextView payButton;
    @NonNull
    public final TextView floorPrice;
    @NonNull
    public final View nightMask;

    /**
     * Reached only from bind, with every view already checked non-null.
     */
    private LayoutChapterPayNewVipBinding(@NonNull FrameLayout rootView, @NonNull View topBg, @NonNull View bottomBg, @NonNull ImageView vipLogo, @NonNull View iconContent, @NonNull View viewContent, @NonNull TextView title, @NonNull TextView subTitle, @NonNull TextView corner, @NonNull View payGroup, @NonNull TextView payButton, @NonNull TextView floorPrice, @NonNull View nightMask) {
        this.rootView = rootView;
        this.topBg = topBg;
        this.bottomBg = bottomBg;
        this.vipLogo = vipLogo;
        this.iconContent = iconContent;
        this.viewContent = viewContent;
        this.title = title;
        this.subTitle = subTitle;
        this.corner = corner;
        this.payGroup = payGroup;
        this.payButton = payButton;
        this.floorPrice = floorPrice;
        this.nightMask = nightMask;
    }

    @NonNull
    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static LayoutChapterPayNewVipBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // With attachToRoot false, inflate returns the layout's own root, which bind expects.
        // parent, when given, only supplies LayoutParams for the root's layout attributes.
        View root = inflater.inflate(R.layout.layout_chapter_pay_new_vip, parent, false);
        // A true attachToParent with a null parent fails at addView.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static LayoutChapterPayNewVipBinding bind(@NonNull View rootView) {
        // Lookups run in declaration order and stop at the first miss. For example, if both title
        // and corner are absent, the message names title.
        View topBg = rootView.findViewById(R.id.top_bg);
        if (topBg == null) {
            // getResourceName turns the id into the package:type/entry form, so the message ends
            // with id/top_bg.
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.top_bg));
        }
        View bottomBg = rootView.findViewById(R.id.bottom_bg);
        if (bottomBg == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.bottom_bg));
        }
        // The assignment target fixes the type findViewById returns, so a view with this id of
        // another class throws ClassCastException here.
        ImageView vipLogo = rootView.findViewById(R.id.vip_logo);
        if (vipLogo == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.vip_logo));
        }
        View iconContent = rootView.findViewById(R.id.icon_content);
        if (iconContent == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.icon_content));
        }
        View viewContent = rootView.findViewById(R.id.view_content);
        if (viewContent == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.view_content));
        }
        TextView title = rootView.findViewById(R.id.title);
        if (title == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.title));
        }
        TextView subTitle = rootView.findViewById(R.id.sub_title);
        if (subTitle == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.sub_title));
        }
        TextView corner = rootView.findViewById(R.id.corner);
        if (corner == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.corner));
        }
        // payGroup is kept as a plain View, so any view type with this id is accepted.
        View payGroup = rootView.findViewById(R.id.pay_group);
        if (payGroup == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.pay_group));
        }
        TextView payButton = rootView.findViewById(R.id.pay_button);
        if (payButton == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.pay_button));
        }
        TextView floorPrice = rootView.findViewById(R.id.floor_price);
        if (floorPrice == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.floor_price));
        }
        View nightMask = rootView.findViewById(R.id.night_mask);
        if (nightMask == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.night_mask));
        }
        // The root must be a FrameLayout, or this cast throws ClassCastException after all lookups
        // have passed.
        return new LayoutChapterPayNewVipBinding((FrameLayout) rootView, topBg, bottomBg, vipLogo, iconContent, viewContent, title, subTitle, corner, payGroup, payButton, floorPrice, nightMask);
    }
}
