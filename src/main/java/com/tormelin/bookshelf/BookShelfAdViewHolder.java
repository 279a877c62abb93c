/*
 * Shows a native bookshelf ad as one card in the shelf RecyclerView. initView sizes the cover and
 * ad container from the shared DisplayInfo and attaches the remove-ad click handler. bindData then
 * reads the item's ShelfAdData, renders the native ad into adContainer, shows or hides the
 * remove-ad button and reports an impression. The remove-ad URL travels from bindData to the click
 * handler through the view tag, so one listener serves every rebind.
 */
package com.tormelin.bookshelf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.tormelin.AndroidCompatUtils;
import com.tormelin.R;
import com.tormelin.advertise.ChangduNormalAdvertiseAdapter;
import com.tormelin.analytics.AnalyticsAdHelper;
import com.tormelin.zone.ndaction.ActionDispatcher;
import com.tormelin.resources.ResourceUtils;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.widgets.GradientDrawableFactory;
import com.tormelin.zone.ndaction.ActionEntity;

public class BookShelfAdViewHolder extends BookShelfRecyclerViewAdapter.ViewHolder
{
    /**
     * Shared cover and ad-container sizes, applied to the card in initView.
     */
    public final BookShelfActivity.DisplayInfo displayInfo;
    public View shelfCover;
    public View coverBackground;

    public ViewGroup adContainer;
    public View removeAdView;

    public BookShelfAdViewHolder(BookShelfRecyclerViewAdapter adapter, @NonNull BookShelfActivity.DisplayInfo displayInfo)
    {
        super(adapter);
        this.displayInfo = displayInfo;
        setupHolder();
    }

    @Override
    public void bindData(@NonNull View cardView, BookShelfItem item)
    {
        final Object adObj = item.attachData;
        ShelfAdData adData = adObj instanceof ShelfAdData ? (ShelfAdData) adObj : null;

        // True when the item carries no usable ad: attachData is not a ShelfAdData, or its adInfo
        // or nativeAd is null. Such cards are hidden with GONE rather than shown empty.
        final boolean isActivityDestroy = adData == null // data check
                || adData.adInfo == null || adData.nativeAd == null;

        cardView.setVisibility(isActivityDestroy ? View.GONE : View.VISIBLE);

        // Reset first because holders are recycled: a card that showed the button for an earlier
        // item must not keep it when the new item lacks an ad or disallows removal.
        removeAdView.setVisibility(View.GONE);

        if (!isActivityDestroy)
        {
            ProtocolData.ShelfAdInfo info = adData.adInfo;
            int adPositionId = info.shelfAdInfoAdPositionId;

            Bundle adParams = new Bundle();
            adParams.putBoolean("ADVERTISE_PORTRAIT", true);
            adParams.putString("KEY_SOURCE", "Core1");

            Activity contextRef = AndroidCompatUtils.findActivity(cardView);
            ChangduNormalAdvertiseAdapter advertiseAdapter = new ChangduNormalAdvertiseAdapter(contextRef, adPositionId, "bookshelfNativeAdShow");
            adData.nativeAd.render(adContainer, adParams, advertiseAdapter);

            removeAdView.setVisibility(!info.isShowDelAd ? View.GONE : View.VISIBLE);
            // Stored on the view so the listener set in initView reads the current item's URL; a
            // null URL makes the click a no-op.
            removeAdView.setTag(R.id.style_click_wrap_data, info.delAdUrl);

            AnalyticsAdHelper.trackAdImpression(AndroidCompatUtils.findActivity(cardView), adPositionId);
        }
    }

    /**
     * Must run before bindData, which dereferences removeAdView and adContainer assigned here.
     */
    @Override
    public void initView(@NonNull View cardView)
    {
        Context context = cardView.getContext();

        // 设置外边框和背景颜色
        shelfCover = cardView.findViewById(R.id.shelf_cover);
        coverBackground = cardView.findViewById(R.id.book_cover_bg);
        ViewGroup.LayoutParams layoutParams = shelfCover.getLayoutParams();

        layoutParams.width = displayInfo.coverWidth;
        layoutParams.height = displayInfo.coverHeight;
        shelfCover.setBackground(GradientDrawableFactory.createDrawable(context,
                Color.parseColor("#FFF7F7F7"),
                0,
                0,
                (int) ResourceUtils.getDimension(R.dimen.book_cover_corner_large)));

        adContainer = (ViewGroup) cardView.findViewById(R.id.container);
        removeAdView = cardView.findViewById(R.id.remove_ad);
        removeAdView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                String adUrl = (String) v.getTag(R.id.style_click_wrap_data);
                if (adUrl == null)
                {
                    return;
                }

                // Opens the removal URL with request_code=178 appended through
                // ActionEntity.appendParam.
                ActionDispatcher.open(v, ActionEntity.appendParam(adUrl, "request_code", 178), null);
            }
        });

        adContainer.getLayoutParams().height = displayInfo.adContainerHeight;
    }
}
