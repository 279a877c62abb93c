/*
 * Loads the store's channel list when the screen is created and again from the error view's reload
 * button, turning each channel into a frame that feeds both the tab strip and the page layout.
 * Tabs and pages are kept in step both ways: a tab click moves the pager without animation, and a
 * page selection moves the tab. The page shown refreshes on resume, each touch passes by the
 * watch-ad tip first, and on destroy the tip's anchor and the HTTP helper are released.
 */
package com.tormelin.zone;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.tormelin.R;
import com.tormelin.common.view.PagerTabIndicator;
import com.tormelin.extend.HttpCallback;
import com.tormelin.extend.HttpHelper;
import com.tormelin.frame.activity.BaseActivity;
import com.tormelin.frame.inflate.AsyncViewStub;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.zone.bookstore.StoreWatchAdTipHolder;

import java.util.ArrayList;

/**
 * The book store: its channels (protocol 140) as tabs over their pages, and the watch-ad tip over
 * them. The home screen hosts it as its store tab.
 */
public class BookStoreActivity extends BaseActivity {
    public PagerTabIndicator tabs;
    public BookStoreLayout storeLayout;
    public View errorView;
    public StoreWatchAdTipHolder watchAdTip;
    private final HttpHelper httpHelper = new HttpHelper();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_book_store);
        tabs = findViewById(R.id.tabs);
        storeLayout = findViewById(R.id.store_layout);
        errorView = findViewById(R.id.error_view);
        watchAdTip = new StoreWatchAdTipHolder((AsyncViewStub) findViewById(R.id.watch_ad_tip));
        tabs.setOnTabClickListener(new PagerTabIndicator.OnTabClickListener() {
            @Override
            public void onTabClick(int index) {
                storeLayout.setCurrentItem(index);
            }
        });
        // Registered on the layout's inner pager, so swipes as well as tab clicks move the
        // selected tab.
        storeLayout.pager.registerOnPageChangeCallback(new androidx.viewpager2.widget.ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                tabs.setCurrentItem(position);
            }
        });
        errorView.findViewById(R.id.reloadbtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadChannels();
            }
        });
        loadChannels();
    }

    public void loadChannels() {
        // Hidden before each request so a retry starts without it; a failure or a bad response
        // shows it again.
        errorView.setVisibility(View.GONE);
        HttpHelper.Builder<ProtocolData.Response140> builder = httpHelper.newBuilder();
        builder.responseClass = ProtocolData.Response140.class;
        builder.requestCode = 140;
        builder.callback = new HttpCallback<ProtocolData.Response140>(0) {
            @Override
            public void onPulled(ProtocolData.Response140 response) {
                // A result other than 10000 or a missing channel list is treated like a network
                // error and shows the same error view.
                if (response.resultState != 10000 || response.channels == null) {
                    errorView.setVisibility(View.VISIBLE);
                    return;
                }
                showChannels(response);
            }

            @Override
            public void onError(int code, Throwable error) {
                errorView.setVisibility(View.VISIBLE);
            }
        };
        builder.request();
    }

    private void showChannels(ProtocolData.Response140 response) {
        ArrayList<BookStoreFrame> frames = new ArrayList<>();
        for (ProtocolData.ChannelDto channel : response.channels) {
            BookStoreFrame frame = new BookStoreFrame(channel.title);
            frame.channel = channel;
            // Every frame gets the same scheme id, taken from the response rather than from its
            // channel.
            frame.schemeId = response.schemeId;
            frames.add(frame);
        }
        tabs.setTabs(frames);
        // Only the tab strip is set to the first channel here; the pager is not moved, so its
        // current item after setFrames decides the page shown.
        tabs.setCurrentItem(0);
        storeLayout.setFrames(frames);
    }

    @Override
    protected void onResume() {
        super.onResume();
        storeLayout.refreshIfNeeded();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch reaches the watch-ad tip before normal dispatch, and the event is passed on
        // whatever the tip does with it.
        watchAdTip.dismissOnOutsideTouch(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDestroy() {
        watchAdTip.releaseAnchor();
        httpHelper.release();
        super.onDestroy();
    }
}
