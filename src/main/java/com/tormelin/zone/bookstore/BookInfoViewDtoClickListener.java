/*
 * Handles taps and exposure reporting for book items. onClick finds the item stored in the view
 * tag. onItemClick then hands the current book list to DetailHelper, opens the item's href and
 * sends a click event. onItemExposed and the static helpers send exposure events. The optional
 * IBookDataWrap supplies the list, header and channel name; when it is absent, the source falls
 * back to SaConst.DefaultSource.path and no header data is attached.
 */
package com.tormelin.zone.bookstore;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import com.tormelin.AndroidCompatUtils;
import com.tormelin.ApplicationInit;
import com.tormelin.R;
import com.tormelin.analytics.AnalyticsHelper;
import com.tormelin.analytics.SaConst;
import com.tormelin.bookdetail.data.DetailHelper;
import com.tormelin.zone.ndaction.ActionDispatcher;
import com.tormelin.mainutil.tutil.Utils;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.tracking.TrackExtraData;

import java.util.ArrayList;
import java.util.List;

public class BookInfoViewDtoClickListener implements View.OnClickListener, BookInfoViewDtoEvent {
    /**
     * Source of the surrounding section's header, book list and channel name; the listener queries
     * it at each event rather than caching the values.
     */
    public interface IBookDataWrap {
        ProtocolData.HeaderInfoDto getHeaderInfo();

        List<ProtocolData.BookInfoViewDto> getBookList();

        String getChannelName();
    }

    public IBookDataWrap dataWrap;

    public BookInfoViewDtoClickListener() {

    }

    public BookInfoViewDtoClickListener(IBookDataWrap dataWrap) {
        this.dataWrap = dataWrap;
    }

    public String getSourceName() {
        return dataWrap == null ? SaConst.DefaultSource.path : dataWrap.getChannelName();
    }

    public void setDataWrap(IBookDataWrap dataWrap) {
        this.dataWrap = dataWrap;
    }

    @Override
    public void onClick(View view) {
        // Drops the tap when Utils.isClickAllowed rejects it for this view id, with 1000 as the
        // interval argument.
        if (!Utils.isClickAllowed(view.getId(), 1000)) {
            return;
        }

        Object tag = view.getTag(R.id.style_click_wrap_data);
        ProtocolData.BookInfoViewDto bookInfoViewDto = null;
        // The tag is written by Book1ViewHolder.onBindView; a missing tag or a tag of another type
        // ends the click here.
        if (tag instanceof ProtocolData.BookInfoViewDto) {
            bookInfoViewDto = (ProtocolData.BookInfoViewDto) tag;
        }

        if (bookInfoViewDto == null) {
            return;
        }

        onItemClick(view, bookInfoViewDto);
    }

    @Override
    public void onItemClick(View view, ProtocolData.BookInfoViewDto data) {
        if (data == null) {
            return;
        }

        ProtocolData.HeaderInfoDto headerData = null;
        if (dataWrap != null) {
            List<ProtocolData.BookInfoViewDto> bookList = dataWrap.getBookList();
            if (bookList != null) {
                // Passes a copy, so later changes to the section's list do not alter what
                // DetailHelper holds.
                DetailHelper.INSTANCE.setBookList(new ArrayList<>(bookList));
            }
            headerData = dataWrap.getHeaderInfo();
        }

        ActionDispatcher.open(view, data.href, null);

        Context context = view.getContext();
        TrackExtraData extraData = null;
        if (headerData != null) {
            // Extra tracking data is built only when a header exists; otherwise null is passed to
            // the analytics call.
            extraData = new TrackExtraData.Builder().extraData;
            extraData.saExtData = headerData.sensorsData;
        }
        AnalyticsHelper.onBookClick(context, String.valueOf(data.bookId), data.sensorsData, getSourceName(), extraData);
    }

    /**
     * record the exposure event
     */
    @Override
    public void onItemExposed(final View view, ProtocolData.BookInfoViewDto data, final int duration) {
        if (view == null) {
            return;
        }

        if (!view.isAttachedToWindow()) {
            return;
        }

        if (data == null) {
            return;
        }

        // AnalyticsHelper decides from the view and the given duration whether this counts as an
        // exposure.
        if (!AnalyticsHelper.shouldExpose(view, duration)) {
            return;
        }

        trackBookEvent(view, data, dataWrap == null ? null : dataWrap.getHeaderInfo(), getSourceName());
    }

    /**
     * Static variant for callers holding BookStoreData1; it uses canExpose instead of shouldExpose
     * and takes the header and channel from the data.
     */
    public static void trackBookEventFromData(View view, ProtocolData.BookInfoViewDto data, BookStoreData1 wrapData) {
        if (wrapData == null) {
            return;
        }

        if (data == null) {
            return;
        }

        if (!AnalyticsHelper.canExpose(view)) {
            return;
        }

        trackBookEvent(view, data, wrapData.getHeader(), wrapData.getSensorsPath());
    }

    public static void trackBookEvent(View view, ProtocolData.BookInfoViewDto data, ProtocolData.HeaderInfoDto headerData, String channelName) {
        if (data == null) {
            return;
        }

        TrackExtraData extraData = null;
        if (headerData != null) {
            extraData = new TrackExtraData.Builder().extraData;
            extraData.saExtData = headerData.sensorsData;
        }

        AnalyticsHelper.onBookExpose(
                view,
                String.valueOf(data.bookId),
                data.sensorsData,
                channelName,
                false,
                extraData
        );
    }

    /**
     * Reads the holder's current data on every call, so its values follow whatever the holder is
     * bound to. With no data it returns null, or the default source path for the channel name.
     */
    public static class BookDataWrap implements IBookDataWrap {

        public final BookStoreChannelAdapter.ViewHolder<BookStoreData1> holder;

        public BookDataWrap(@NonNull BookStoreChannelAdapter.ViewHolder<BookStoreData1> holder) {
            this.holder = holder;
        }

        @Override
        public ProtocolData.HeaderInfoDto getHeaderInfo() {
            BookStoreData1 wrapData = holder.getData();
            if (wrapData == null) {
                return null;
            }
            return wrapData.getHeader();
        }

        @Override
        public List<ProtocolData.BookInfoViewDto> getBookList() {
            BookStoreData1 wrapData = holder.getData();
            if (wrapData == null) {
                return null;
            }
            return wrapData.getBooks();
        }

        @Override
        public String getChannelName() {
            BookStoreData1 wrapData = holder.getData();
            if (wrapData == null) {
                return SaConst.DefaultSource.path;
            }
            return wrapData.getSensorsPath();
        }
    }
}
