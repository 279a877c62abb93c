/*
 * Base for the view holders of the book-detail market section, each bound to a
 * DetailBookMarketInfoDto. The constructor turns on attach watching and records once whether the
 * hosting activity is a BookChapterInfoProvider. Exposure goes from onExposed through trackExpose
 * to the callback's reportExpose, tagged with the market path and the expose type derived from the
 * bound data. The remaining helpers paint tag, translucent and countdown views, picking colors
 * from isDayMode at the moment they are called, so they must be called again to follow a later day
 * or night switch.
 */
package com.tormelin.bookdetail.holder;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.TextView;

import com.tormelin.AndroidCompatUtils;
import com.tormelin.analytics.SaConst;
import com.tormelin.bookdetail.BookDetailViewCallBack;
import com.tormelin.frame.Utils;
import com.tormelin.frame.inflate.AsyncViewStub;
import com.tormelin.frame.inflate.AsyncViewStubHolder;
import com.tormelin.netprotocol.data.DetailBookMarketInfoDto;
import com.tormelin.setting.SettingContent;
import com.tormelin.tracking.TrackExtraData;
import com.tormelin.widgets.ColorStateListFactory;
import com.tormelin.widgets.CustomCountDowView;
import com.tormelin.widgets.GradientDrawableFactory;

public abstract class BookMarketViewHolder extends AsyncViewStubHolder<DetailBookMarketInfoDto> {
    /**
     * May be null; trackExpose then reports nothing.
     */
    public final BookDetailViewCallBack callback;
    public boolean isChapterInfo;

    public BookMarketViewHolder(AsyncViewStub viewStub, BookDetailViewCallBack callback) {
        super(viewStub);
        this.callback = callback;
        enableAttachWatch();
        // Computed once here from the activity found through the stub; no code shown updates it
        // later.
        this.isChapterInfo = AndroidCompatUtils.findActivity(viewStub) instanceof BookChapterInfoProvider;
    }

    /**
     * The flag is passed unchanged to reportExpose; onExposed always passes true.
     */
    public void trackExpose(boolean expose) {
        if (callback == null)
            return;

        // Derived by the DTO's static helper from whatever getData returns at call time.
        String exposeType = DetailBookMarketInfoDto.getExposeType(getData());

        TrackExtraData.Builder builder = new TrackExtraData.Builder();
        builder.extraData.exposeType = exposeType;
        callback.reportExpose(getRootView(), SaConst.DETAIL_MARKET.path, expose, builder.extraData);
    }

    @Override
    public void onExposed() {
        trackExpose(true);
    }
    
    public void setTagBackground(TextView textView){
        // The default corner radius is 10 dp, converted to pixels by Utils.dpToPx.
        setTagBackgroundRadius(textView,Utils.dpToPx(10.0f));
    }

    public void setTagBackgroundRadius(TextView textView,int cornerRadius){
        // Read once so that the background gradient and the text color use the same mode.
        boolean dayMode = isDayMode();
        textView.setBackground(GradientDrawableFactory.createGradient(
                getContext(),
                dayMode ? new int[]{Color.parseColor("#ff8a4e"), Color.parseColor("#ff6b1e")}
                        : new int[]{Color.parseColor("#cc6b3a"), Color.parseColor("#cc581b")},
                GradientDrawable.Orientation.TL_BR,
                0,
                0,
                cornerRadius
        ));
        // White text by day; at night white with its alpha set to 0.87 by applyAlpha.
        textView.setTextColor(dayMode ? Color.WHITE : ColorStateListFactory.applyAlpha(Color.WHITE, 0.87f));
    }

    public void setTranslucentBackground(View view){
        String colorHex = isDayMode() ? "#0d333333" : "#14ffffff";
        // Both gradient stops share one color, so the result is a flat fill with 10 dp rounded
        // corners.
        int[] colors = new int[] { Color.parseColor(colorHex), Color.parseColor(colorHex) };
        Drawable drawable = GradientDrawableFactory.createGradient(getContext(), colors, GradientDrawable.Orientation.TL_BR, 0, 0, Utils.dpToPx(10.0f));
        view.setBackground(drawable);
    }

    public void applyCountDownColors(CustomCountDowView view) {
        boolean dayMode = isDayMode();
        // The theme color comes from the SettingContent singleton and is shared by the time
        // digits, the words and the suffix. Only the time background depends on the mode: white at
        // 0.87 alpha by day, 0.15 at night.
        int themeColor = SettingContent.getInstance().getThemeColor();
        int bgColor = ColorStateListFactory.applyAlpha(Color.WHITE, dayMode ? 0.87f: 0.15f);
        view.setTimeBgColor(bgColor);
        view.setTimeTextColor(themeColor);
        view.setWordTextColor(themeColor);
        view.setSuffixTextColor(themeColor);
    }
}
