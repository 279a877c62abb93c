/*
 * Base view holder for one book-store channel page. It loads a response of type T either from the
 * disk cache on a worker thread or over the network, then gives it an expiry through cacheResult.
 * Every result goes through storeAndDeliver. That method keeps non-refresh results as cachedData
 * and hands data to subclasses via bindData, or holds it until the page becomes ready. The
 * requesting and pendingReload flags defer a refresh that is asked for during a cache read until
 * the read ends. Load and data events reach the layout's listener through storeListener, and async
 * callbacks reach the holder only through weak references.
 */
package com.tormelin.zone;

import android.content.ContentValues;
import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tormelin.ApplicationInit;
import com.tormelin.analytics.AnalyticsSa;
import com.tormelin.changdulib.LanguageUtils;
import com.tormelin.common.data.DataCacheUtil;
import com.tormelin.extend.HttpCacheHelper;
import com.tormelin.extend.HttpCallback;
import com.tormelin.extend.HttpHelper;
import com.tormelin.frame.FrameConst;
import com.tormelin.frame.inflate.AsyncRecyclerViewStubHolder;
import com.tormelin.frame.inflate.AsyncViewStubHolder;
import com.tormelin.net.poxy.IDataReadyBack;
import com.tormelin.net.poxy.IRequestTimeBack;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.SuperByteNdData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.zone.bookstore.ErrorPageViewHolder;
import com.tormelin.zone.sessionmanage.SessionManage;
import com.tormelin.zone.sessionmanage.UserSessionInfo;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * One book-store channel page. It loads T from the local cache or the network, gives cached data
 * an expiry, and holds back binding until markReady.
 */
public abstract class BookStoreFrameViewHolder<T extends SuperByteNdData> extends AsyncRecyclerViewStubHolder<BookStoreFrame> {
    public int index;
    /**
     * True from the start of a loadFromCache read until onDataReady. It blocks a second cache read
     * and makes requestRefresh defer its work into pendingReload.
     */
    private boolean requesting = false;
    private boolean pendingReload = false;
    private Runnable pendingTask = null;
    /**
     * The frame bound last; onBindView compares it with the new frame to detect a channel switch.
     */
    private BookStoreFrame lastFrame;
    protected int topPadding;
    private HttpHelper httpHelper;
    protected BookStoreLayout.OnBookStoreListener listener;
    protected T cachedData;
    /**
     * Set only by notifyLoadStart for foreground, non-refresh network loads, and cleared by
     * onLoadEnd.
     */
    private boolean loading;
    /** Set by markReady: from then on data is bound at once instead of being held. */
    private boolean ready;
    /** Whether this is the page shown now; the store layout sets it. */
    public boolean active;

    public BookStoreFrameViewHolder() {
        super();
        this.httpHelper = new HttpHelper();
    }

    @Override
    public void onBindView(View v, BookStoreFrame data) {
        BookStoreFrame oldFrame = lastFrame;
        // A pending refresh wins over the channel check, so the content is not reset even when the
        // channel changed.
        if (data.pendingRefresh) {
            requestRefresh();
        } else if (!data.isSameChannel(oldFrame)) {
            //切换不同的频道，重置内容
            resetContent();
        }
        lastFrame = data;
    }

    // region http request
    protected void appendExtraParams(NetWriter netWriter, boolean isRefresh) {

    }

    /**
     * Works on a copy of params and adds the language and user id, so each language and user gets
     * a separate cache file. A missing session counts as uid 0.
     */
    protected static String getCachePath(int protocolNumber, ContentValues params, Class<? extends SuperByteNdData> clazz) {
        ContentValues cloneParams = new ContentValues(params);
        cloneParams.put("languageId", LanguageUtils.getLanguage(ApplicationInit.appContext));
        // 用户相关，以uid区分
        UserSessionInfo session = SessionManage.sessionInfo;
        cloneParams.put("uid", session == null ? 0L : session.getUserId());
        return DataCacheUtil.getNdDataPath(protocolNumber, null, cloneParams, clazz);
    }

    protected static ContentValues buildRequestValues(final BookStoreFrame frame) {
        ProtocolData.ChannelDto channel = frame.channel;
        ContentValues params = new ContentValues();
        params.put("schemeId", frame.schemeId);
        params.put("channelId", channel.channelId);
        return params;
    }

    // 在后台线程读取本地缓存，再回到界面线程绑定数据
    @SuppressWarnings("unchecked")
    public void loadFromCache(final int protocolNumber, final Class<T> clazz) {
        if (requesting) return;
        requesting = true;
        final WeakReference<BookStoreFrameViewHolder<T>> weakHolder = new WeakReference<>(this);
        // The frame is captured before the worker runs, so the read uses the channel that was
        // bound when the load began.
        final BookStoreFrame frame = getData();
        FrameConst.execute(new Runnable() {
            @Override
            public void run() {
                ContentValues params = buildRequestValues(frame);
                String cachePath = getCachePath(protocolNumber, params, clazz);
                HttpCacheHelper.Builder builder = new HttpCacheHelper.Builder<>(0).setResponseClass(clazz);
                builder.cachePath = cachePath;
                final SuperByteNdData data = (SuperByteNdData) builder.load();
                // The expiry is set on the worker thread from the file's modification time, before
                // the data reaches the UI thread.
                cacheResult(cachePath, (T) data);
                AsyncViewStubHolder holder = weakHolder.get();
                // A collected holder posts with a null view; the posted task checks the weak
                // reference again and drops the result.
                FrameConst.post(holder == null ? null : holder.getRootView(), new Runnable() {
                    @Override
                    public void run() {
                        BookStoreFrameViewHolder<T> readyHolder = weakHolder.get();
                        if (readyHolder == null) return;
                        readyHolder.onDataReady((T) data);
                    }
                });
            }
        });
    }

    /**
     * isSuspend suppresses the loading flag and the start and end events. isRefresh skips the disk
     * save, keeps the result out of cachedData and skips onDataLoaded on success.
     */
    protected void loadFromNet(int protocolNumber, final boolean isCache, final boolean isSuspend, final boolean isRefresh, Class<T> clazz) {
        final BookStoreFrame frame = getData();
        ContentValues params = buildRequestValues(frame);
        notifyLoadStart(isSuspend, isRefresh);
        NetWriter netWriter = new NetWriter();
        netWriter.append(params);
        netWriter.append(frame.channel.extData);
        appendExtraParams(netWriter, isRefresh);
        // A refresh gets no save path, so cacheResult leaves its expiry at 0.
        final String savePath = isRefresh ? null : getCachePath(protocolNumber, params, clazz);
        final WeakReference<BookStoreFrameViewHolder<T>> weakHolder = new WeakReference<>(this);
        HttpHelper.Builder builder = httpHelper.newBuilder();
        if (clazz != null) {
            builder.responseClass = clazz;
        }
        builder.requestCode = protocolNumber;
        HttpHelper.Builder writerBuilder = builder.setNetWriter(netWriter);
        writerBuilder.savePath = savePath;
        writerBuilder.useCache = isCache;
        HttpHelper.Builder requestBuilder = writerBuilder.setDataReadyCallback(new IDataReadyBack<T>() {
            @Override
            public void onDataReady(@Nullable T o, @Nullable String s) {
                BookStoreFrameViewHolder<T> holder = weakHolder.get();
                if (holder == null) return;
                // The second callback argument is used as the cache file path for computing the
                // expiry.
                holder.cacheResult(s, o);
            }
        });
        requestBuilder.requestTimeBack = new IRequestTimeBack() {
            @Override
            public void onRequestSuccessTime(long l) {
                AnalyticsSa.trackFrameRequestTime(frame.parseLoadTime(), l, frame.channel.channelId);
            }

            @Override
            public void onRequestTime(long l) {
            }
        };
        requestBuilder.callback = new HttpCallback<T>(0) {
            @Override
            public void onPulled(@Nullable T t) {
                BookStoreFrameViewHolder<T> holder = weakHolder.get();
                if (holder == null) return;
                holder.applyData(t, isSuspend, isRefresh);
            }

            @Override
            public void onError(int statusCode, @Nullable Throwable error) {
                BookStoreFrameViewHolder<T> holder = weakHolder.get();
                if (holder == null) return;
                // On a failed non-refresh load, the shared error-page data is passed to
                // onDataLoaded, which sets the padding and notifies the layout.
                if (!isRefresh) {
                    holder.storeListener.onDataLoaded(ErrorPageViewHolder.sharedRequestData);
                }
                holder.showErrorState(isRefresh);
                holder.onLoadEnd(isSuspend, isRefresh);
            }
        };
        requestBuilder.request();
    }

    public boolean isLoading() {
        return loading;
    }

    protected void showLoading() {
        setRefreshing(true);
    }

    protected void setRefreshing(boolean value) {

    }

    public void refreshIfNeeded() {
        if (isLoading()) return;
        // A load in progress or unexpired data makes this a no-op.
        if (!isExpired()) return;
        requestRefresh();
    }

    private boolean isExpired() {
        boolean expired;
        final BookStoreFrame frame = getData();
        if (frame != null && frame.pendingRefresh) {
            expired = true;
        } else {
            T data = cachedData;
            // Expiry 0 means the data never goes stale by time; only a missing result or a pending
            // refresh forces expiry. Example: a file saved at t with a span of 600 expires at t +
            // 600000 ms.
            expired = data == null || (data.cacheExpireTime > 0 && data.cacheExpireTime < System.currentTimeMillis());
        }
        return expired;
    }

    /**
     * The isCache parameter receives the caller's isSuspend value.
     */
    private void notifyLoadStart(boolean isCache, final boolean isRefresh) {
        if (getRootView() == null) return;
        if (isCache) return;
        if (isRefresh) return;
        loading = true;
        storeListener.onLoadStart();
    }

    protected void onLoadEnd(boolean isCache, final boolean isRefresh) {
        if (isCache) return;
        if (isRefresh) return;
        loading = false;
        BookStoreLayout.OnBookStoreListener l = listener;
        if (l != null) {
            l.onLoadFinish(this);
        }
    }

    /**
     * Clearing pendingRefresh first stops isExpired from forcing another refresh for data that
     * just arrived.
     */
    private void applyData(T data, boolean isCache, final boolean isRefresh) {
        final BookStoreFrame frame = getData();
        if (frame != null) {
            frame.pendingRefresh = false;
        }
        onLoadEnd(isCache, isRefresh);
        storeAndDeliver(data, isRefresh);
        if (!isRefresh) {
            storeListener.onDataLoaded(data);
        }
    }

    private void onDataReady(final T data) {
        // Cleared before delivery so later cache reads and refresh requests are no longer
        // deferred.
        requesting = false;
        storeAndDeliver(data, false);
        OnStoreListener listener = this.storeListener;
        if (listener != null) {
            this.storeListener.onDataLoaded(data);
        }
        // The deferred refresh runs after cachedData holds the cached result, so isExpired judges
        // that result.
        if (pendingReload) {
            pendingReload = false;
            doRefresh();
        }
    }

    private void deliverData(T data, boolean isRefresh) {
        bindData(data, isRefresh);
        if (!isRefresh) {
            // Only a full load announces new content; refresh data is bound in place.
            onContentChanged(false);
        }
    }

    /**
     * notDelivery receives isRefresh. Refresh data is bound but is not kept as cachedData. While
     * ready is false, only the latest delivery is kept in pendingTask, and onDetached runs it.
     */
    private void storeAndDeliver(final T data, final boolean notDelivery) {
        if (!notDelivery) {
            cachedData = data;
        }
        if (!ready) {
            pendingTask = new Runnable() {
                @Override
                public void run() {
                    deliverData(data, notDelivery);
                }
            };
        } else {
            deliverData(data, notDelivery);
        }
    }

    public void requestRefresh() {
        if (requesting) {
            pendingReload = true;
            return;
        }
        doRefresh();
    }

    /**
     * Does nothing for unexpired data. Otherwise it calls setRefreshing, passing true only when
     * the frame has a pending refresh; what that triggers is up to the subclass.
     */
    private void doRefresh() {
        if (!isExpired()) {
            return;
        }
        final BookStoreFrame frame = getData();
        setRefreshing(frame != null && frame.pendingRefresh);
    }

    protected void cacheResult(String saveFilepath, T data) {
        if (data == null) return;
        // Only a result state of 10000 gets an expiry. A missing file or a span of zero or less
        // leaves the expiry at 0, meaning no time limit.
        if (data.resultState != 10000) return;
        data.cacheExpireTime = 0;
        if (saveFilepath != null) {
            File file = new File(saveFilepath);
            if (file.exists()) {
                final long cacheTime = file.lastModified();
                int timeSpan = data.nextUpdateTimeSpan;
                // 有更新时间间隔才需要缓存
                if (timeSpan > 0) {
                    // The span is in seconds. Multiplying by 1000L keeps the arithmetic in long,
                    // so a large span cannot overflow int.
                    data.cacheExpireTime = cacheTime + timeSpan * 1000L;
                }
            }
        }
    }

    protected abstract void resetContent();

    /**
     * Called when the page is shown. Stale data that is not loading triggers a refresh, and the
     * held delivery is discarded. Otherwise the held delivery runs, or the existing content is
     * shown.
     */
    public void onDetached() {
        // The held task is taken and cleared first, so it runs at most once. When a refresh is
        // requested instead, the task is dropped.
        Runnable task = pendingTask;
        pendingTask = null;
        if (!isLoading() && isExpired()) {
            requestRefresh();
        } else {
            if (task != null) {
                task.run();
            } else {
                onContentChanged(true);
            }
        }
    }
    // endregion

    protected abstract void onContentChanged(boolean showContent);

    @Override
    @CallSuper
    public void onViewInflated() {
    }

    /** The page's view is in the pager. */
    public void onAttached() {
    }

    /** The page is no longer the one shown. */
    public void onHide() {
    }

    public boolean isActive() {
        return active;
    }

    public void setTopPadding(int topPadding) {
        this.topPadding = topPadding;
    }

    public void setListener(BookStoreLayout.OnBookStoreListener listener) {
        this.listener = listener;
    }

    public boolean hasTopPadding() {
        return false;
    }

    public int getIndex() {
        return index;
    }

    public void markReady() {
        this.ready = true;
    }

    protected OnStoreListener<SuperByteNdData> storeListener = new OnStoreListener<SuperByteNdData>() {
        @Override
        public void onLoadStart() {
            BookStoreLayout.OnBookStoreListener l = listener;
            if (l != null) {
                l.onLoadStart(BookStoreFrameViewHolder.this);
            }
        }

        @Override
        public void onLoadFinish() {
            BookStoreLayout.OnBookStoreListener l = listener;
            if (l != null) {
                l.onLoadFinish(BookStoreFrameViewHolder.this);
            }
        }

        @Override
        public void onDataLoaded(SuperByteNdData data) {
            final boolean hasTopPadding = hasTopPadding();
            // With hasTopPadding true the subclass keeps its own top space, so the root gets 0;
            // otherwise it gets topPadding.
            getRootView().setPadding(0, hasTopPadding ? 0 : topPadding, 0, 0);
            BookStoreLayout.OnBookStoreListener l = listener;
            if (l != null) {
                l.onDataLoaded(BookStoreFrameViewHolder.this);
            }
        }
    };

    public void post(Runnable runnable) {
        FrameConst.post(getRootView(), runnable);
    }

    public interface OnStoreListener<T> {
        void onLoadStart();

        void onLoadFinish();

        void onDataLoaded(T data);
    }

    protected abstract void bindData(T data, boolean isRefresh);

    protected abstract void showErrorState(boolean isRefresh);
}
