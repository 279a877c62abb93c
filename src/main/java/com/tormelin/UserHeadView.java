/*
 * Stacks two full-size image views in a frame whose oval gradient background draws the border: the
 * avatar below, the optional frame image above it. Width and colour are kept in fields because
 * each setter re-applies the whole stroke. Both images load by url through the shared drawable
 * loader.
 */
package com.tormelin;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.tormelin.common.data.DrawablePulloverFactory;

/**
 * A user's round avatar with an optional frame image over it and a coloured border.
 */
public class UserHeadView extends FrameLayout {
    private final ImageView head;
    private final ImageView frame;
    private final GradientDrawable border = new GradientDrawable();
    private int borderColor;
    private int borderWidth;

    public UserHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        border.setShape(GradientDrawable.OVAL);
        setBackground(border);
        head = new ImageView(context);
        head.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(head, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        frame = new ImageView(context);
        frame.setVisibility(View.GONE);
        addView(frame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setBorderColor(int color) {
        borderColor = color;
        // setStroke needs both values, so a colour set before any width is drawn with width 0
        // until setBorderWidth is called.
        border.setStroke(borderWidth, borderColor);
    }

    public void setBorderWidth(int px) {
        borderWidth = px;
        border.setStroke(borderWidth, borderColor);
        // Padding the avatar by the same px keeps it inside the ring. The frame view gets no
        // padding, so it lies over the border too.
        head.setPadding(px, px, px, px);
    }

    public void setHeadUrl(String url) {
        DrawablePulloverFactory.createDrawablePullover().pullForImageView(url, head);
    }

    /** No url: no frame. */
    public void setHeadFrameUrl(String url) {
        frame.setVisibility(TextUtils.isEmpty(url) ? View.GONE : View.VISIBLE);
        if (!TextUtils.isEmpty(url)) {
            DrawablePulloverFactory.createDrawablePullover().pullForImageView(url, frame);
        }
    }
}
