/*
 * Binds the title bar above a book store section, holding the views found in onCreateView and
 * filling them in onBindView. The bar shows the title, an optional countdown, an optional button
 * with an icon, and a nested watch-ad bar driven by BookStoreHeaderWatchAdHolder. Clicks read the
 * bound section from a view tag, log an analytics event, and then go to the supplied listener or
 * open the header's buttonHref. The color setters only take effect if called before onCreateView,
 * because the colors are applied there.
 */
package com.tormelin.zone.bookstore;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.tormelin.AndroidCompatUtils;
import com.tormelin.ApplicationInit;
import com.tormelin.R;
import com.tormelin.analytics.AnalyticsHelper;
import com.tormelin.analytics.SaConst;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.common.data.DrawablePulloverFactory;
import com.tormelin.common.view.CountdownView;
import com.tormelin.common.view.ViewMeasureHelper;
import com.tormelin.frame.inflate.AsyncViewStub;
import com.tormelin.frame.inflate.AsyncViewStubHolder;
import com.tormelin.zone.ndaction.ActionDispatcher;
import com.tormelin.mainutil.tutil.Utils;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.widgets.CustomCountDowView;

public class BookStoreHeaderHolder extends AsyncViewStubHolder<ProtocolData.BookListViewDto> {
    public TextView titleView;
    public View rootView;
    public View clickView;
    public View buttonView;
    public TextView moreView;
    public View gapView;
    public ImageView icon;

    public View.OnClickListener clickListener;

    public BookStoreHeaderWatchAdHolder watchAdHolder;
    public CustomCountDowView countView;
    public CountdownView.OnCountdownEndListener<CustomCountDowView> countdownEndListener;
    public int titleColor = 0;
    public int timeBgColor = 0;
    public int suffixTextColor = 0;

    /**
     * Forwards countdown end to whatever countdownEndListener holds at that moment, so the
     * listener can be set or replaced after the view is created.
     */
    public CountdownView.CountDownListener<CustomCountDowView> countDownListener = new CountdownView.CountDownListener<CustomCountDowView>() {

        @Override
        public void onTick(CustomCountDowView uiText, long l) {

        }

        @Override
        public void onEnd(CustomCountDowView uiText) {
            if (countdownEndListener != null) {
                countdownEndListener.onEnd(uiText);
            }
        }
    };

    public BookStoreHeaderHolder(AsyncViewStub stub) {
        this(stub, null);
    }

    public BookStoreHeaderHolder(AsyncViewStub stub, View.OnClickListener clickListener) {
        super(stub);
        enableAttachWatch();
        this.clickListener = clickListener;
    }

    @Override
    public void onBindView(View view, ProtocolData.BookListViewDto data) {
        // Returns early until onCreateView has run and stored rootView.
        if (rootView == null) {
            return;
        }
        ProtocolData.HeaderInfoDto header = data.header;
        if (header == null) {
            return;
        }
        titleView.setText(header.title);
        if (watchAdHolder != null) {
            watchAdHolder.setData(data.header.adFreeHeader);
        }

        if (clickView != null) {
            // The section is stored on the click view so the shared click handler always reads the
            // most recently bound data.
            clickView.setTag(R.id.style_click_wrap_data, data);
        }

        boolean isCount = false;
        if (countView != null) {
            // Remaining time is the header's absolute end time minus now. Example: an end time
            // 5000 ms ahead with countDown > 0 shows the view and restarts it with 5000; a past
            // end time hides it. stop comes before start so a recycled view does not keep its old
            // countdown.
            long endMs = header.appCountDownEndTime - System.currentTimeMillis();
            isCount = header.countDown > 0 && endMs > 0;
            countView.setVisibility(isCount ? View.VISIBLE : View.GONE);
            if (isCount) {
                countView.stop();
                countView.start(endMs);
            }
        }

        // The button needs both non-empty text and StoreViewType's approval; the icon loads only
        // when buttonIcon is non-empty.
        boolean showButton = !StringUtil.isEmpty(header.buttonText)
                && StoreViewType.isHeaderButtonEnabled(data);
        if (buttonView != null) {
            buttonView.setVisibility(showButton ? View.VISIBLE : View.GONE);
        }
        if (showButton) {
            if (moreView != null) {
                moreView.setText(header.buttonText);
            }
            boolean isIconEmpty = StringUtil.isEmpty(header.buttonIcon);
            if (icon != null) {
                icon.setVisibility(isIconEmpty ? View.GONE : View.VISIBLE);
                if (!isIconEmpty) {
                    DrawablePulloverFactory.createDrawablePullover().pullForImageView(header.buttonIcon, icon);
                }
            }
        }

        // Widths reset to title wrap and gap 0 on every bind, so recycled views do not keep an
        // earlier layout. Only a running countdown with a title longer than 15 chars triggers
        // measurement.
        if (titleView != null && gapView != null && rootView instanceof ConstraintLayout) {
            ViewGroup.LayoutParams titleLp = titleView.getLayoutParams();
            ViewGroup.LayoutParams gapLp = gapView.getLayoutParams();
            titleLp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            gapLp.width = 0;
            if (isCount && header.title.length() > 15) {
                gapLp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                // The gap is set to wrap before measuring so the measured width includes it. The
                // parent width is used when it is laid out, and the screen width is used
                // otherwise.
                int titleWidth = ViewMeasureHelper.measureWidth((ConstraintLayout) rootView);
                View parent = getParentViewGroup();
                int parentWidth = null != parent ? parent.getWidth() : 0;
                int screenWidth = parentWidth <= 0 ? Utils.getScreenSize(rootView.getContext())[0] : parentWidth;
                // Width 0 is the ConstraintLayout match-constraint size, so an overlong title
                // shrinks to the space left beside the gap and countdown.
                if (titleWidth > screenWidth) {
                    //超出一行
                    titleLp.width = 0;
                    gapLp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                } else {
                    titleLp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    gapLp.width = 0;
                }
            }
        }
    }

    public void setTimeBgColor(int timeBgColor) {
        this.timeBgColor = timeBgColor;
    }

    public void setCountdownEndListener(CountdownView.OnCountdownEndListener<CustomCountDowView> countdownEndListener) {
        this.countdownEndListener = countdownEndListener;
    }

    public void setSuffixTextColor(int suffixTextColor) {
        this.suffixTextColor = suffixTextColor;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    @Override
    public boolean hasContent(ProtocolData.BookListViewDto data) {
        // A section counts as content only when it has a header with a non-empty title.
        return data != null && data.header != null && !StringUtil.isEmpty(data.header.title);
    }

    @Override
    public void onExposed() {
        String strSensorsData = null;
        if (data != null && data.header != null) {
            strSensorsData = data.header.sensorsData;
        }
        if (rootView != null) {
            // The exposure event uses the header's sensorsData; the boolean true marks it as
            // exposure, while the click handler passes false.
            AnalyticsHelper.trackElement(rootView, SaConst.STORE_HEADER.path, strSensorsData, true, null);
        }
    }

    @CallSuper
    @Override
    public void onCreateView(View view) {
        rootView = view;
        View adView = view.findViewById(R.id.watch_ad_group);
        if (adView instanceof AsyncViewStub) {
            // The watch-ad holder is created only when the layout contains that stub.
            watchAdHolder = new BookStoreHeaderWatchAdHolder((AsyncViewStub) adView);
        }

        titleView = (TextView) view.findViewById(R.id.title);
        if (titleColor != 0 && titleView != null) {
            titleView.setTextColor(titleColor);
        }

        clickView = view.findViewById(R.id.click_view);
        if (clickView != null) {
            clickView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A second click on the same view id within 1000 ms is ignored.
                    if (!Utils.isClickAllowed(v.getId(), 1000)) {
                        return;
                    }
                    ProtocolData.BookListViewDto data = (ProtocolData.BookListViewDto) v.getTag(R.id.style_click_wrap_data);
                    if (data == null) {
                        return;
                    }
                    if (data.header == null) {
                        return;
                    }
                    String strSensorsData = data.header.sensorsData;
                    AnalyticsHelper.trackElement(view, SaConst.STORE_HEADER.path, strSensorsData, false, null);

                    // A supplied listener replaces the default action of opening the header's
                    // buttonHref; the analytics event is logged either way.
                    if (clickListener != null) {
                        clickListener.onClick(v);
                    } else {
                        ActionDispatcher.open(v, data.header.buttonHref, null);
                    }

                }
            });
        }

        countView = view.findViewById(R.id.count_view);
        if (countView != null) {
            // Ticks every 1000 ms; only onEnd does anything, by forwarding to
            // countdownEndListener.
            countView.setOnCountdownListener(1000, countDownListener);
            if (timeBgColor != 0) {
                countView.setTimeBgColor(timeBgColor);
            }
            if (suffixTextColor != 0) {
                countView.setSuffixTextColor(suffixTextColor);
            }
            countView.setWordDayTextSize(com.tormelin.frame.Utils.spToPx(10f));
        }

        buttonView = view.findViewById(R.id.button);
        moreView = (TextView) view.findViewById(R.id.more);
        icon = (ImageView) view.findViewById(R.id.icon);
        gapView = view.findViewById(R.id.gap);
    }
}
