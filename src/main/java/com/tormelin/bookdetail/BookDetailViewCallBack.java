package com.tormelin.bookdetail;

import android.view.View;

import com.tormelin.tracking.TrackExtraData;

/**
 * What the detail page's section holders report to their page: clicks and exposures of their
 * elements, and a countdown that ran out.
 */
public interface BookDetailViewCallBack {

    /** A click (expose false) or an exposure (expose true) of the element at position. */
    void trackView(View view, String position, boolean expose);

    void reportExpose(View view, String position, boolean expose, TrackExtraData extraData);

    /** An offer's countdown ended: its price or card may have changed. */
    void onCountdownEnd();
}
