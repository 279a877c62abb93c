/*
 * Hosts a pull-to-refresh list that shows server pages (Response_8001) as grouped forms through
 * StyleAdapter, together with loading, error and paging footer views. A load runs loadWithFlags or
 * loadUrl, then requestPage, then dataPullover, and the result comes back through LoadCallback
 * (network) or RestoreCallback (cache after state restore) into onLoadSuccess, handleResult and
 * applyResponse. handleResult accepts a result only when the request flag still equals
 * currentIndex, so a newer load makes older callbacks stale. Scroll position and extras of visited
 * pages live in HistoryStack, keyed either by request code or by stack slot. Paging goes through
 * the scroll listener, PageLoader and loaderListener, guarded by the loadingMore lock.
 */
package com.tormelin.zone.style.view;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.tormelin.AndroidCompatUtils;
import com.tormelin.R;
import com.tormelin.analytics.AnalyticsUtil;
import com.tormelin.analytics.LoadMonitor;
import com.tormelin.analytics.TrackUtil;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.common.SmartBarUtils;
import com.tormelin.common.ToastUtil;
import com.tormelin.common.UrlUtil;
import com.tormelin.common.data.DataCache;
import com.tormelin.common.data.DataCallback;
import com.tormelin.common.data.DataExecutor;
import com.tormelin.common.data.DataRequest;
import com.tormelin.common.data.IDrawablePullover;
import com.tormelin.common.data.RequestType;
import com.tormelin.common.view.LifecycleView;
import com.tormelin.common.view.PausableView;
import com.tormelin.common.view.RefreshGroup;
import com.tormelin.common.view.TouchInterceptor;
import com.tormelin.frame.FrameConst;
import com.tormelin.frame.Utils;
import com.tormelin.frame.activity.BaseActivity;
import com.tormelin.home.Changdu;
import com.tormelin.netprotocol.NdDataConst;
import com.tormelin.netprotocol.NdDataConst.FormStyle;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.ProtocolData.PortalForm;
import com.tormelin.netprotocol.ProtocolData.PortalItem_BaseStyle;
import com.tormelin.netprotocol.ProtocolData.PortalItem_Style5;
import com.tormelin.netprotocol.ProtocolData.PortalItem_Style7;
import com.tormelin.netprotocol.ProtocolData.PortalItem_Style8;
import com.tormelin.netprotocol.client.PortalClientItem_style4;
import com.tormelin.netprotocol.client.PortalClientItem_style82;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.setting.NetCheckActivity;
import com.tormelin.extend.data.DataHelper;
import com.tormelin.tracking.Tracking;
import com.tormelin.mainutil.mutil.MathUtils;
import com.tormelin.widgets.loading.LoadingIndicator;
import com.tormelin.zone.BookStoreLayout;
import com.tormelin.zone.CDWebViewActivity;
import com.tormelin.zone.adapter.AdapterItem;
import com.tormelin.zone.adapter.FormItem;
import com.tormelin.zone.adapter.FormMerger;
import com.tormelin.zone.adapter.ItemType;
import com.tormelin.zone.adapter.StyleAdapter;
import com.tormelin.zone.adapter.TypedItem;
import com.tormelin.zone.adapter.creator.ActionHandler;
import com.tormelin.zone.ndaction.ActionDispatcher;
import com.tormelin.zone.ndaction.ActionEntity;
import com.tormelin.zone.sessionmanage.SessionManage;
import com.tormelin.zone.style.PageLoader;
import com.tormelin.zone.style.PageState;
import com.tormelin.zone.style.StyleHelper;
import com.tormelin.zone.style.StyleHelper.FormGroup;
import com.tormelin.zone.style.StyleViewBuilder;

import java.io.Serializable;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * As a RefreshGroup, a header pull reaches headerRefreshListener; as a LifecycleView, pause,
 * resume and destroy are passed on to the StyleView children currently attached to the list.
 */
public class StyleLayout extends RefreshGroup implements LifecycleView {

    public static final String PARAM_MODEL_CODE = "PARAM_MODEL_CODE";
    /**
     * Of these modes, only MODE_TYPE_1 changes behaviour here: it enables the one-time jump in
     * scrollToTarget.
     */
    public static final int MODE_DEFAULT = 0;
    public static final int MODE_TYPE_1 = 1;
    public static final int MODE_TYPE_2 = 2;
    public static final int MODE_TYPE_3 = 3;
    /**
     * Keys of the per-load Bundle built by loadWithFlags or pushUrlWithBundle; requestPage reads
     * FORCE_PULL, CLEAN_CURRENT and ONLY_FOR_CACHE, and loadUrl copies CLEAR_STATE and
     * NEED_TO_POSITION into the PageRequest.
     */
    public static final String KEY_ONLY_FOR_CACHE = "key_only_for_cache";
    public static final String KEY_FORCE_PULL = "key_force_pull";
    public static final String KEY_CLEAN_CURRENT = "key_clean_current";
    public static final String KEY_CLEAR_STATE = "key_clear_state";
    public static final String KEY_NEED_TO_POSITION = "key_need_to_position";
    /**
     * Created in initView, so it is non-null for the life of the view; setOnStyleClickListener and
     * setDataPullover dereference it without a check.
     */
    StyleAdapter styleAdapter;

    // 数据加载
    private int currentIndex;
    /**
     * Request code of the page being left; a value of 0 or more stores its history under
     * toHistoryKey, a negative value stores it on the stack part of HistoryStack.
     */
    private int lastIndex;
    /**
     * currentUrl is the page being loaded or shown; historyUrl is the page whose state
     * buildHistoryState records, and an empty historyUrl means nothing is recorded.
     */
    private String currentUrl;
    private String historyUrl;
    private PageLoader pageLoader;
    // 第一次加载
    private boolean firstLoad = true;
    /**
     * Set from clearCurrent by reloadInternal; requestPage starts the loading indicator only while
     * this is true, so a header refresh reloads without it.
     */
    private boolean showLoading = true;
    /**
     * Makes scrollToTarget jump at most once per layout instance.
     */
    private boolean focusScrolled = false;
    //页面服务器返回数据回调接口
    private StyleDataListener dataListener;
    // 页面加载
    private LoadingIndicator loadingView;
    private View errorView;
    private boolean viewPageDamping = true;
    // 分页
    private View footerView;
    /**
     * footerContainer stays in the list as a permanent footer; only footerView is added to it or
     * removed from it, and its child count tells whether the footer is shown.
     */
    private FrameLayout footerContainer;
    private FrameLayout.LayoutParams footerParams;
    private HistoryStack historyStack;
    /**
     * Paging state reported by the adapter's views; the scroll listener compares pageIndex *
     * pageSize with recordNum to decide whether another page exists.
     */
    private PageState pageState;
    /**
     * Host-supplied arguments; only "searchkey" is read here, for search requests and
     * applySearchKey.
     */
    private Bundle arguments;
    /**
     * Per-page values read by the get*Arg helpers; applyResponse replaces it with the extras of a
     * restored HistoryState, and when that state has no extras it becomes null, so the getters
     * return defaults and the puts do nothing.
     */
    private Bundle extraBundle;
    //模板号
    private int modelCode;
    // 分页加载锁, 防止页面连续滑动, 快速请求多次
    private boolean loadingMore = false;
    private boolean canLoadMore; // 是否可以加载更多
    private SuperStyleView.StyleClickListener styleClickListener;
    /**
     * Set through setScrollToCommont and consumed by scrollToComment, which then marks
     * scrolledToComment.
     */
    private boolean commentPending;
    public boolean scrolledToComment = false; // 已经滚动到评论的位置
    private StyleListView listView;
    //当前是否处于经常滚动状态
    private boolean scrolling, flinging;
    private AbsListView.OnScrollListener listScrollListener;
    private TouchInterceptor interceptListener;
    /**
     * Only stored and handed out through getPendingHistory; a header refresh resets it to null.
     */
    private HistoryState pendingHistory;
    private RestoreCallback restoreCallback;
    private LoadCallback loadCallback;
    /**
     * External observer called from onLoadSuccess and onLoadError alongside the layout's own
     * handling.
     */
    private DataCallback<ProtocolData.Response_8001> pullListener;
    private TabMergeCallback mergeCallback;
    private StyleViewBuilder styleViewBuilder;
    /**
     * Must be set through setDataPullover before any load; requestPage returns silently while it
     * is null.
     */
    private DataExecutor dataPullover;
    private IDrawablePullover drawablePullover;
    /**
     * Created lazily on the first network load with the loadTimePosition of that moment and then
     * reused, so later calls to setLoadTimePosition do not reach it.
     */
    private LoadMonitor analyticsMonitor; // 埋点监听
    /**
     * Last successful response; onLoadError treats a non-null value as a page that already has
     * content and only shows a toast.
     */
    private ProtocolData.Response_8001 responseCache;
    /**
     * Set by onRestoreInstanceState; while non-null, requestPage reads from the cache through
     * restoreCallback, and handleResult or RestoreCallback clears it.
     */
    private SavedState savedState;
    private String trackPosition;
    private long loadTimePosition;
    public ActionHandler actionHandler = new ActionHandler(this);

    public StyleLayout(Context context) {
        this(context, null);
    }

    public StyleLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * initFields runs first because initView's createAdapter hands pageLoader to the adapter.
     */
    public StyleLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initFields(context);
        initView(context);
    }

    private void initFields(Context context) {
        pageLoader = new PageLoader(context);
        historyStack = new HistoryStack();
        extraBundle = new Bundle();
        // History, paging and callback objects are created once here and reused across loads;
        // resetState clears them rather than replacing them.
        modelCode = MODE_DEFAULT;

        restoreCallback = new RestoreCallback();
        loadCallback = new LoadCallback();
        mergeCallback = new TabMergeCallback();
    }

    public boolean isFlinging() {
        return flinging;
    }

    public boolean isScrolling() {
        return scrolling;
    }

    public ProtocolData.Response_8001 getResponse() {
        return responseCache;
    }

    public final int getIntArg(String key, int def) {
        return (this.extraBundle != null) ? (this.extraBundle.getInt(key, def)) : (def);
    }

    /**
     * Without overwrite an existing key is kept: with 3 stored under a key, putIntArg(key, 5,
     * false) leaves 3 and putIntArg(key, 5, true) stores 5; a null extraBundle makes both a no-op.
     */
    public void putIntArg(String key, int value, boolean overwrite) {
        if (this.extraBundle == null) {
            return;
        }
        if (!this.extraBundle.containsKey(key) || overwrite) {
            this.extraBundle.putInt(key, value);
        }
    }

    public final void putIntArgOverwrite(String key, int value) {
        putIntArg(key, value, true);
    }

    public final Serializable getSerializableArg(String key) {
        return extraBundle != null ? extraBundle.getSerializable(key) : null;
    }

    /**
     * Same keep-or-overwrite rule as putIntArg.
     */
    public void putSerializableArg(String key, Serializable value,
                                   boolean overwrite) {
        if (this.extraBundle == null) {
            return;
        }

        if (!this.extraBundle.containsKey(key) || overwrite) {
            this.extraBundle.putSerializable(key, value);
        }
    }

    public final void putSerializableArgOverwrite(String key, Serializable value) {
        putSerializableArg(key, value, true);
    }

    public final boolean getBooleanArg(String key, boolean def) {
        return (this.extraBundle != null) ? (this.extraBundle.getBoolean(key, def)) : (def);
    }

    /**
     * Same keep-or-overwrite rule as putIntArg.
     */
    public void putBooleanArg(String key, boolean value, boolean overwrite) {
        if (this.extraBundle == null) {
            return;
        }

        if (!this.extraBundle.containsKey(key) || overwrite) {
            this.extraBundle.putBoolean(key, value);
        }
    }

    public final void putBooleanArgOverwrite(String key, boolean value) {
        putBooleanArg(key, value, true);
    }

    public Bundle getArguments() {
        return arguments;
    }

    public void setArguments(Bundle arguments) {
        this.arguments = arguments;
    }

    public void setLoadTimePosition(long loadTimePosition) {
        this.loadTimePosition = loadTimePosition;
    }

    /**
     * A "loadtimeposition" parameter of the action link wins when it parses to a value above 0;
     * otherwise the "actionid" query parameter of the inner URL picks a fixed position, and an
     * unknown or unparseable id returns 0.
     */
    public static long getLoadTime(String url) {
        ActionEntity actionEntity = ActionEntity.parse(url, ActionDispatcher.PREFIX);
        // For an action link the inner URL is used; a plain URL is parsed as it is.
        String paramUrl = actionEntity != null ? actionEntity.getUrl() : url;
        Uri uri = Uri.parse(paramUrl);
        long loadTimePosition = 0;
        long paramPosition = 0;
        try {
            // Any failure while reading or parsing the parameter is swallowed and leaves
            // paramPosition at 0, so the actionid table decides.
            paramPosition = Long.valueOf(actionEntity.getParam("loadtimeposition"));
            if (uri == null) {
                return paramPosition;
            }
        } catch (Throwable e) {
        }

        if (paramPosition > 0) {
            return paramPosition;
        }

        int actionId = 0;
        try {
            // A missing or non-numeric actionid leaves 0, which matches no case and returns 0.
            actionId = Integer.valueOf(uri.getQueryParameter("actionid"));
        } catch (Throwable e) {
        }

        switch (actionId) {
            case 100:
                loadTimePosition = 30000011;
                break;
            case 101:
                String type = uri.getQueryParameter("formtype");
                // A switch on a null String throws, so a missing formtype is turned into "" and
                // falls to the default; for example actionid=101 without formtype gives 30000017,
                // and with formtype=7 gives 30000012.
                if (null == type) {
                    type = "";
                }
                switch (type) {
                    case "10029":
                        loadTimePosition = 30000018;
                        break;
                    case "7":
                        loadTimePosition = 30000012;
                        break;
                    case "45":
                        loadTimePosition = 30000013;
                        break;
                    case "20007":
                        loadTimePosition = 30000014;
                        break;
                    case "10007":
                        loadTimePosition = 30000015;
                        break;
                    default:
                        loadTimePosition = 30000017;
                        break;
                }
                break;
            // Both request codes share one position.
            case 103:
            case 8001:
                loadTimePosition = 60000000;
                break;
            case 40014:
                loadTimePosition = 60000014;
                break;
        }

        return loadTimePosition;
    }

    /**
     * Keyed entries use index + 1 while stack entries use keyOf (1000 + top), so index 0 maps to
     * key 1 and the first stack slot to key 1000 in the same SparseArray.
     */
    public int toHistoryKey(int index) {
        return index + 1;
    }

    /**
     * Saves the page being left: its state goes onto the stack when lastIndex is negative, or
     * under its key otherwise; then the current page becomes the one that the next push will
     * record.
     */
    private void pushHistory() {
        if (historyStack != null && !TextUtils.isEmpty(historyUrl)) {
            HistoryState state = buildHistoryState();
            if (lastIndex < 0) {
                historyStack.push(state);
            } else {
                historyStack.put(toHistoryKey(lastIndex), state);
            }
        }
        // Runs even when nothing was stored, so the first load (empty historyUrl) still sets up
        // the previous-page fields.
        lastIndex = currentIndex;
        historyUrl = currentUrl;
        ++layer;
    }

    /**
     * Called after loadUrl has already set currentIndex to the new request, so it reads the state
     * saved for the page being entered: get for a keyed page, which leaves the entry in place, or
     * pop for a stack page.
     */
    public HistoryState popHistory() {
        HistoryState state = null;
        if (historyStack != null) {
            if (currentIndex < 0) {
                state = historyStack.pop();
            } else {
                state = historyStack.get(toHistoryKey(currentIndex));
            }
        }
        // layer is changed on every call, even when no state was found.
        --layer;
        return state;
    }

    /**
     * Records the page being left (lastIndex, historyUrl) with the adapter position of the first
     * visible row and that row's top offset, for example position 12 and scrollY -40 when row 12
     * is partly scrolled off.
     */
    public HistoryState buildHistoryState() {
        HistoryState state = null;
        if (!TextUtils.isEmpty(historyUrl)) {
            int firstPosition = 0, scrollY = 0;
            // An empty or still-unlaid list records position 0, offset 0.
            if (listView != null && listView.getChildCount() > 0) {
                firstPosition = listView.getFirstVisiblePosition();
                View targetView = listView.getChildAt(0);
                if (targetView != null && targetView.getVisibility() == View.VISIBLE) {
                    scrollY = targetView.getTop();
                }
            }
            state = HistoryState.create(lastIndex, historyUrl, firstPosition, scrollY);
            if (state != null) {
                // The same Bundle object as extraBundle is stored, so later writes to extraBundle
                // are visible through this state.
                state.extras = extraBundle;
            }
        }
        return state;
    }

    /**
     * Adds the adapter's per-item Bundles so that onSaveInstanceState can parcel them with the
     * scroll position.
     */
    public HistoryState captureState() {
        HistoryState state = buildHistoryState();
        if (state != null && styleAdapter != null) {
            state.childStates = toObjectArray(styleAdapter.itemStates);
        }
        return state;
    }

    /**
     * Keeps only Bundle values and returns null for a null or empty array, which applyResponse
     * then replaces with an empty array.
     */
    private SparseArray<Bundle> toBundleArray(SparseArray<Object> sparseArray) {
        SparseArray<Bundle> states = null;
        if (sparseArray != null && sparseArray.size() > 0) {
            states = new SparseArray<>();
            int size = sparseArray.size();
            for (int i = 0; i < size; ++i) {
                int key = sparseArray.keyAt(i);
                Object state = sparseArray.get(key);
                if (state != null && state instanceof Bundle) {
                    states.put(key, (Bundle) state);
                }
            }
        }
        return states;
    }

    /**
     * Widens the adapter's Bundle states to Object because HistoryState stores them in the
     * SparseArray<Object> that Parcel.writeSparseArray takes.
     */
    private SparseArray<Object> toObjectArray(SparseArray<Bundle> sparseArray) {
        SparseArray<Object> states = null;
        if (sparseArray != null && sparseArray.size() > 0) {
            states = new SparseArray<>();
            int size = sparseArray.size();
            for (int i = 0; i < size; ++i) {
                int key = sparseArray.keyAt(i);
                Bundle state = sparseArray.get(key);
                if (state != null) {
                    states.put(key, state);
                }
            }
        }
        return states;
    }

    /**
     * Rebuilds the groups from responseCache inside a posted Runnable, so the adapter is changed
     * on the UI thread after pending layout work.
     */
    public void refreshAdapterData() {
        if (styleAdapter == null)
            return;

        post(new Runnable() {
            @Override
            public void run() {
                styleAdapter.clearGroups();

                ArrayList<FormGroup> groups = StyleHelper.buildGroups(responseCache);

                styleAdapter.setGroups(groups);
                styleAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * The error view is added as an overlay child above the list; setClickable keeps touches from
     * reaching the list under it.
     */
    private void initErrorView() {
        errorView = View.inflate(getContext(), R.layout.layout_error, null);
        errorView.setClickable(true);
        Button retry = (Button) errorView.findViewById(R.id.reloadbtn);
        retry.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Gated by Utils.isClickAllowed with a 1000 ms window. Retry hides the error view
                // and reloads with clearCurrent set.
                if (com.tormelin.mainutil.tutil.Utils.isClickAllowed(v.hashCode(), 1000)) {
                    hideErrorView();
                    reload(true, false);
                }
            }
        });
        Button net_check = (Button) errorView.findViewById(R.id.bt_net_check);
        net_check.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same 1000 ms click gate as the retry button.
                if (com.tormelin.mainutil.tutil.Utils.isClickAllowed(v.hashCode(), 1000)) {
                    Intent intent = new Intent(getContext(), NetCheckActivity.class);
                    getContext().startActivity(intent);
                }
            }
        });
        // Stays hidden until onLoadError finds no cached response.
        errorView.setVisibility(GONE);
        addView(errorView);
    }

    /**
     * The indicator is borrowed from the host when it is a BaseActivity; other hosts have to call
     * setLoaddingView or run without one.
     */
    private void bindLoadingView() {
        Activity context = AndroidCompatUtils.findActivity(this);
        if (context instanceof BaseActivity) {
            loadingView = ((BaseActivity) context).getLoadingView();
        }
    }

    public void setLoaddingView(LoadingIndicator view) {
        if (view != null) {
            loadingView = view;
        }
    }

    /**
     * While the header refresh is running the indicator is skipped entirely; otherwise
     * pull-to-refresh is disabled until finishLoading turns it back on.
     */
    public void startLoading(boolean reload) {
        // 下拉刷新中不再显示加载
        if (isRefreshing())
            return;
        setRefreshEnable(false);

        if (loadingView != null) {
            loadingView.start();
        }
        // With the reload flag set and a current page that BookStoreLayout does not count as
        // empty, the list and error view are hidden behind the indicator.
        if (reload && !BookStoreLayout.isEmptyPage(responseCache)) {
            if (listView != null) {
                listView.setVisibility(View.GONE);
            }
            if (errorView != null) {
                errorView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Counterpart of startLoading: re-enables pull-to-refresh, ends the first-load phase and
     * always makes the list visible again.
     */
    public void finishLoading() {
        setRefreshEnable(true);
        firstLoad = false;

        if (loadingView != null) {
            loadingView.finish();
        }
        if (listView != null) {
            listView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Receives the forced pull started by a "refresh" click action and merges its tabbed forms
     * into the forms already cached, instead of replacing the page.
     */
    private class TabMergeCallback implements DataCallback {

        public synchronized void onPulled(int requestCode, ProtocolData.Response_8001 response,
                                          DataRequest request) {
            if (null == response) {
                return;
            }
            if (response.resultState != 10000) {
                return;
            }
            // A merge is only attempted when the list already shows content.
            if (null == listView || null == styleAdapter || styleAdapter.getCount() <= 0) {
                return;
            }

            // 是否有融合了tab
            boolean isReflashTab = false;
            // Each cached form that has a tab caption is compared with every form of the new
            // response; forms pair up when both have a tab caption and their captions are equal,
            // and every matching pair is merged into the cached form in place.
            for (PortalForm firstForm : responseCache.formList) {
                if (null == firstForm)
                    continue;

                if (TextUtils.isEmpty(firstForm.tabButtonCaption)) {
                    continue;
                }

                String firsttabName = firstForm.caption;
                for (PortalForm secondForm : response.formList) {
                    if (null == secondForm) {
                        continue;
                    }
                    if (TextUtils.isEmpty(secondForm.tabButtonCaption)) {
                        continue;
                    }
                    if (!secondForm.caption.equals(firsttabName)) {
                        continue;
                    }
                    // 找到合并,把二次拉去的数据都合并到第一次拉取里面
                    FormMerger.merge(firstForm, secondForm);
                    isReflashTab = true;
                }
            }

            // Regrouping runs only when at least one merge happened, because the merged data lives
            // in responseCache's forms, which the adapter's groups are built from.
            if (isReflashTab) {
                styleAdapter.group();
            }
        }

        @Override
        public void onPrepare(String key, Object netWriter) {

        }

        @Override
        public void onFailure(int requestCode, int resultCode, DataRequest request, Throwable e) {
            onError(requestCode, resultCode, request);
        }

        @Override
        public synchronized void onError(int requestCode, int resultCode, DataRequest request) {

        }

        @Override
        public void onPulled(int requestCode, Object response, DataRequest request) {
            onPulled(requestCode, (ProtocolData.Response_8001) response, request);
        }
    }

    /**
     * Network result handler: callbacks arriving after the layout is destroyed are dropped,
     * finishLoading runs before onLoadSuccess so the list is visible when it is filled, and a
     * server errMsg is shown as a toast afterwards.
     */
    private class LoadCallback implements DataCallback {

        public synchronized void onPulled(int requestCode,
                                          final ProtocolData.Response_8001 response, DataRequest request) {
            if (Utils.isDestroyed(StyleLayout.this)) {
                return;
            }
            finishLoading();

            onLoadSuccess(requestCode, response, request);

            if (null != response && !TextUtils.isEmpty(response.errMsg)) {
                ToastUtil.showToast(response.errMsg);
            }
        }

        @Override
        public synchronized void onError(int requestCode, int resultCode,
                                         DataRequest request) {
            if (Utils.isDestroyed(StyleLayout.this)) {
                return;
            }
            // onFailure goes through this method as well, so failures and errors share
            // onLoadError.
            onLoadError(requestCode, resultCode, request);
        }

        @Override
        public void onPrepare(String key, Object netWriter) {

        }

        @Override
        public void onFailure(int requestCode, int resultCode, DataRequest request, Throwable e) {
            onError(requestCode, resultCode, request);
        }

        @Override
        public void onPulled(int requestCode, Object response, DataRequest request) {
            onPulled(requestCode, (ProtocolData.Response_8001) response, request);
        }
    }

    /**
     * Cache result handler used after a state restore: a cache hit is applied like a network
     * result, and on a miss the page is pushed again from the network.
     */
    private class RestoreCallback implements DataCallback {

        public synchronized void onPulled(int requestCode,
                                          final ProtocolData.Response_8001 response, DataRequest request) {
            onLoadSuccess(requestCode, response, request);

            // Cleared here too because handleResult only clears savedState when it carried a
            // history.
            savedState = null;
        }

        @Override
        public synchronized void onError(int requestCode, int resultCode,
                                         DataRequest request) {
            // savedState must be cleared before pushUrl, otherwise requestPage would take the
            // cache branch again and come straight back here.
            savedState = null;
            pushUrl(currentUrl, false);
        }

        @Override
        public void onPrepare(String key, Object netWriter) {
        }

        @Override
        public void onFailure(int requestCode, int resultCode, DataRequest request, Throwable e) {
            onError(requestCode, resultCode, request);
        }

        @Override
        public void onPulled(int requestCode, Object response, DataRequest request) {
            onPulled(requestCode, (ProtocolData.Response_8001) response, request);
        }
    }

    /**
     * The image loader comes from the DataCache singleton, not from the drawablePullover field;
     * dataPullover is still null at construction, so setDataPullover passes it to the adapter
     * later.
     */
    private StyleAdapter createAdapter() {
        StyleAdapter adapter = new StyleAdapter(getContext(), DataCache.getInstance().getDrawablePullover(), listView);
        adapter.setStyleClickListener(styleClickListener);
        adapter.setStyleViewListener(styleViewListener);
        adapter.setPageLoader(pageLoader);
        adapter.setDataPuller(dataPullover);
        adapter.setStyleLayout(this);
        return adapter;
    }

    public void notifyAdapter() {
        if (styleAdapter != null) {
            styleAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Hands the list and scrollListener to the pullover; pullover must not be null.
     */
    public void setDrawablePullover(IDrawablePullover pullover) {
        this.drawablePullover = pullover;
        pullover.pauseOnscroll(listView, scrollListener);
    }

    /**
     * Adapter views report the paging state of their form here; the footer follows that state
     * immediately.
     */
    private SuperStyleView.StyleViewListener styleViewListener = new SuperStyleView.StyleViewListener() {
        @Override
        public void onPageStateChanged(PageState pageState) {
            StyleLayout.this.pageState = pageState;
            updateFooter(StyleLayout.this.pageState);
        }

        @Override
        public void onLoadMoreChanged(boolean enableLoadMoreFlag) {
            enableLoadMoreFlag(enableLoadMoreFlag);
        }
    };

    /**
     * Installed in initView as the list's only scroll listener; the host's listener from
     * setWrapScrollListener is called from inside it.
     */
    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            if (listScrollListener != null) {
                listScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
            if (!canLoadMore)
                return;

            // Example: pageIndex 2, pageSize 20, recordNum 55 gives 40 < 55, so reaching the last
            // row loads page 3; at pageIndex 3, 60 >= 55 and paging stops.
            if (totalItemCount > 0) {
                PageState state = pageState;
                // 当前页数小于总页数 判断当前滚动到结束位置 切没有发起更多请求
                if (state != null
                        && state.pageIndex * state.pageSize < state.recordNum
                        && firstVisibleItem + visibleItemCount >= totalItemCount
                        && null != pageLoader && !loadingMore) {
                    loadingMore = true;
                    pageLoader.loadNext(dataPullover, state, loaderListener);
                }
            }
            // On every scroll callback, a row the list still marks as pressed is un-pressed and
            // forgotten, so a row touched at the start of a scroll does not stay highlighted.
            if (null != listView) {
                View frotView = listView.getMotionView();
                if (null != frotView && frotView.isPressed()) {
                    frotView.setPressed(false);
                }
                listView.setMotionView(null);
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (listScrollListener != null) {
                listScrollListener.onScrollStateChanged(view, scrollState);
            }

            switch (scrollState) {
                case SCROLL_STATE_IDLE:
                    scrolling = false;
                    flinging = false;

                    // 记录滚动情况
                    Tracking.trackPageVisit(StyleLayout.this);
                    break;
                case SCROLL_STATE_TOUCH_SCROLL:
                    scrolling = true;
                    flinging = false;

                    // Sent only through LocalBroadcastManager, so only receivers in this process
                    // get it, and only when a finger starts a drag.
                    Intent intent = new Intent();
                    intent.setAction(Changdu.HIDE_ACTION);
                    LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                    break;
                case SCROLL_STATE_FLING:
                    scrolling = true;
                    flinging = true;
                    break;
                default:
                    scrolling = false;
                    flinging = false;
                    break;
            }
            // Visibility analytics are reported only at rest and only when a track position was
            // set.
            if (scrollState == SCROLL_STATE_IDLE) {
                if (!StringUtil.isBlank(trackPosition)) {
                    AnalyticsUtil.trackView(view, trackPosition);
                }
            }
        }

    };

    /**
     * A page result updates the footer only when its PageState is the same object as the current
     * pageState, so a result for a state replaced in the meantime leaves the footer alone; both
     * paths release the paging lock.
     */
    private PageLoader.LoaderListener loaderListener = new PageLoader.LoaderListener() {

        @Override
        public void onPageLoaded(PageState state, PortalForm form) {
            if (state == pageState)
                updateFooter(state);
            loadingMore = false;
        }

        @Override
        public void onPageError(PageState state) {
            ToastUtil.showToast(R.string.network_error);
            loadingMore = false;
        }
    };

    /**
     * A header pull drops any pending history and reloads with clearCurrent false, so the current
     * list stays on screen without the loading indicator.
     */
    private RefreshGroup.OnHeaderViewRefreshListener headerRefreshListener = new RefreshGroup.OnHeaderViewRefreshListener() {

        @Override
        public void onRefresh() {
            setmHistoryState(null);
            reload(false, false);
        }

        @Override
        public void onScrollChanged(int l) {
        }
    };

    /**
     * Starts the real fetch; a request code of -1 or an empty URL means the page could not be
     * resolved and nothing is requested.
     */
    private void requestPage(int requestCode, String url, PageRequest request, ContentValues values, Bundle bundle) {
        DataRequest pullRequest = request;
        if (requestCode == -1 || TextUtils.isEmpty(url)) {
            return;
        }

        if (dataPullover == null)
            return;

        boolean isForce = bundle != null && bundle.getBoolean(KEY_FORCE_PULL, false);
        boolean cleanCurrent = bundle != null && bundle.getBoolean(KEY_CLEAN_CURRENT, false);
        boolean onlyForCache = bundle != null && bundle.getBoolean(KEY_ONLY_FOR_CACHE, false);

        // The cache key is built from the same inputs as the request, so a restored layout finds
        // the data stored by the earlier network pull.
        String storeUrl = dataPullover.buildKey(RequestType.ACT, requestCode, request, values, ProtocolData.Response_8001.class);

        // Network branch, taken unless a restored state is pending or the caller asked for cache
        // only.
        if (savedState == null && !onlyForCache) {
            if (showLoading) {
                startLoading(cleanCurrent);
            }

            if (analyticsMonitor == null) {
                analyticsMonitor = new LoadMonitor(loadTimePosition);
            }

            // Without a PageRequest, the monitor object itself is sent as the request; otherwise
            // it is attached to the request.
            if (request == null) {
                pullRequest = analyticsMonitor;
            } else {
                request.pullMonitor = analyticsMonitor;
            }

            // 搜索请求带上关键字
            if (requestCode == 5001 || requestCode == 5002) {
                Bundle argument = getArguments();
                String searchKey = argument == null ? "" : argument.getString("searchkey");
                byte[] data = null;
                try {
                    // The keyword is URL-encoded before DataHelper encodes it; if either step
                    // throws, the trace is printed and the pull continues with null data.
                    data = DataHelper.encode(new DataHelper.UploadEntity("Keyword", URLEncoder.encode(searchKey, "UTF-8")));
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                dataPullover.pullWithData(RequestType.ACT, requestCode, UrlUtil.buildUrl(url), ProtocolData.Response_8001.class, pullRequest, storeUrl, loadCallback, data);
            } else {
                // KEY_FORCE_PULL reaches the pullover here; the search branch above does not pass
                // it.
                dataPullover.pull(RequestType.ACT, requestCode, UrlUtil.buildUrl(url), ProtocolData.Response_8001.class, pullRequest, storeUrl, loadCallback, isForce);
            }
        } else {
            // Cache branch: the indicator is stopped at once and the cached response goes to
            // restoreCallback with the same key as the network pull.
            finishLoading();
            dataPullover.pullCached(RequestType.ACT, requestCode, ProtocolData.Response_8001.class, request, storeUrl, true, restoreCallback);
        }
    }

    /**
     * The flag given to the constructor is the request code that handleResult compares with
     * currentIndex to tell whether a callback is still current.
     */
    protected static class PageRequest extends DataRequest {

        /**
         * handleResult treats PUSH and RESET separately; NONE and GO_BACK share one branch that
         * uses the carried history or pops it.
         */
        public enum LoadAction {
            NONE, PUSH, RESET, GO_BACK,
        }

        /// 额外属性
        public Bundle extras;
        public LoadAction action;
        public boolean needToPosition;
        public boolean clearState;
        /**
         * History to restore directly in the NONE / GO_BACK branch of handleResult; requests built
         * by loadUrl pass null here.
         */
        public HistoryState history;

        public static PageRequest create(int flag, Bundle extras, LoadAction action,
                                         HistoryState history, boolean needToPosition, boolean clearState) {
            PageRequest request = new PageRequest(flag);
            request.extras = extras;
            request.action = action;
            request.history = history;
            request.needToPosition = needToPosition;
            request.clearState = clearState;
            return request;
        }

        public PageRequest(int flag) {
            super(flag);
        }

        public String getExtra(String key) {
            if (extras == null || TextUtils.isEmpty(key))
                return null;
            return extras.getString(key);
        }

        @Override
        public String toString() {
            return "";
        }

    }

    /**
     * 记录页面当前状态
     */
    public static class HistoryState implements Parcelable {

        /**
         * Request code of the recorded page; a negative value marks a page kept on the stack part
         * of HistoryStack.
         */
        public int index;
        public String url; // 页面的入口请求
        /**
         * Adapter position of the first visible row, restored with setSelectionFromTop together
         * with scrollY.
         */
        public int position;
        public int scrollY; // top的坐标
        public Bundle extras;// 附加参数
        /**
         * Per-item Bundles of the adapter, kept as Object so that Parcel.writeSparseArray can
         * write them.
         */
        public SparseArray<Object> childStates;// 子页数据

        public HistoryState() {
        }

        /**
         * Returns null for an empty URL, and every caller passes that null on as "no history".
         */
        public static HistoryState create(int index, String url, int position, int scrollY) {
            if (TextUtils.isEmpty(url))
                return null;

            HistoryState state = new HistoryState();
            state.url = url;
            state.index = index;
            state.position = position;
            state.scrollY = scrollY;

            return state;
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();

            builder.append("index: ").append(index).append(", ");
            builder.append("url: ").append(url).append(", ");
            builder.append("position: ").append(position).append(", ");
            builder.append("y: ").append(scrollY);

            return builder.toString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * The read order in HistoryState(Parcel) has to follow this write order field by field.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(index);
            dest.writeString(url);
            dest.writeInt(position);
            dest.writeInt(scrollY);
            dest.writeBundle(extras);
            dest.writeSparseArray(childStates);
        }

        public HistoryState(Parcel in) {
            index = in.readInt();
            url = in.readString();
            position = in.readInt();
            scrollY = in.readInt();
            extras = in.readBundle();
            // HistoryState's class loader is used to unparcel the Bundles inside the sparse array.
            childStates = in.readSparseArray(getClass().getClassLoader());
        }

        public static final Parcelable.Creator<HistoryState> CREATOR = new Parcelable.Creator<HistoryState>() {

            @Override
            public HistoryState createFromParcel(Parcel source) {
                return new HistoryState(source);
            }

            @Override
            public HistoryState[] newArray(int size) {
                return new HistoryState[size];
            }
        };
    }

    /**
     * Raised by pushHistory and lowered by popHistory; only describe reports it.
     */
    private int layer; // 记录当前页面的层数

    /**
     * One SparseArray holds two kinds of entries: stack slots under keyOf(top), from 1000 up, and
     * keyed entries under toHistoryKey written by put; size and isEmpty count stack slots only.
     */
    protected static class HistoryStack {
        private int top = -1;
        private SparseArray<HistoryState> states = new SparseArray<>();

        public HistoryStack() {
        }

        public void clear() {
            if (this.states != null) {
                this.states.clear();
            }
        }

        public HistoryState get(int key) {
            return (this.states != null) ? this.states.get(key) : null;
        }

        /**
         * If the top slot holds no state, null is returned and top stays where it is.
         */
        public HistoryState pop() {
            HistoryState state = null;
            if (this.states != null && !isEmpty()) {
                int key = keyOf(this.top);
                state = this.states.get(key);
                if (state != null) {
                    this.states.delete(key);
                    this.top -= 1;
                }
            }
            return state;
        }

        /**
         * A null state is ignored without moving top; on an empty stack (top -1) a push stores
         * under key 1000 and makes top 0.
         */
        public void push(HistoryState state) {
            if ((this.states != null) && (state != null))
                this.states.put(keyOf(++this.top), state);
        }

        /**
         * Keyed writes never move top and replace any earlier state under the same key.
         */
        public void put(int key, HistoryState state) {
            if ((this.states != null) && (state != null))
                this.states.put(key, state);
        }

        public int size() {
            return this.top + 1;
        }

        public int getTop() {
            return this.top;
        }

        public int keyOf(int top) {
            return top + 1_000;
        }

        public boolean isEmpty() {
            return this.top < 0;
        }
    }

    /**
     * Reloads the current page with RESET, a forced pull and no animation, after optionally
     * editing its query; loadUrl stores the edited URL as currentUrl, so the edits carry over to
     * later reloads.
     */
    public void reloadInternal(boolean clearCurrent, boolean needToPosition, boolean clearState, String[] addParams, String[] removeParams) {
        // hideLoading runs startLoading(false): the indicator starts and refresh is disabled, but
        // the list stays visible.
        if (clearCurrent)
            hideLoading();

        showLoading = clearCurrent;

        String finalUrl = currentUrl;

        // Each parameter is cut out of the URL: "a?x=1&y=2" without "x=1" becomes "a?y=2" through
        // the "?" branch, and without "y=2" it becomes "a?x=1" through the "&" branch.
        if (!TextUtils.isEmpty(finalUrl) && removeParams != null && removeParams.length > 0) {
            for (String singleRemoveParam : removeParams) {
                if (!TextUtils.isEmpty(singleRemoveParam)) {
                    if (finalUrl.indexOf("?" + singleRemoveParam) != -1) {
                        finalUrl = finalUrl.replace(singleRemoveParam + "&", "");
                    } else if (finalUrl.indexOf("&" + singleRemoveParam) != -1) {
                        finalUrl = finalUrl.replace("&" + singleRemoveParam, "");
                    } else if (finalUrl.matches(".+&" + singleRemoveParam + ".+")) {
                        finalUrl = finalUrl.replaceAll("&" + singleRemoveParam, "");
                    }
                }
            }
        }

        if (addParams != null && addParams.length > 0) {

            // Every parameter is inserted at the same position, so they end up in reverse order:
            // "u?x=1" with ["a=1", "b=2"] becomes "u?x=1&b=2&a=1", or "...&b=2&a=1)" inside an
            // action link.
            StringBuffer sb = new StringBuffer(finalUrl);
            // An action link "ndaction:name(...)" takes its params inside the parentheses.
            int at = finalUrl.endsWith(")") ? finalUrl.length() - 1 : finalUrl.length();
            for (String singleAddParam : addParams) {
                sb.insert(at, "&" + singleAddParam);
            }

            finalUrl = sb.toString();
        }

        // currentIndex is reused as the request code so that handleResult accepts the result.
        loadWithFlags(currentIndex, finalUrl, PageRequest.LoadAction.RESET, true, false, needToPosition, clearState);
    }

    public void reload(boolean clearCurrent, boolean needToPosition) {
        reloadInternal(clearCurrent, needToPosition, false, null, null);
    }

    public void reloadWithFilters(boolean showLoading, boolean needToPosition, String[] addParams, String[] removeParams) {
        reloadInternal(showLoading, needToPosition, false, addParams, removeParams);
    }

    public void reloadWithParams(boolean showLoading, boolean needToPosition, String[] params) {
        reloadInternal(showLoading, needToPosition, false, params, null);
    }


    /**
     * Called from the RESET branch of handleResult: releases the page loader, unlocks and
     * re-enables paging, hides the footer, empties all history and resets the view builder.
     */
    public final void resetState(boolean force) {
        if (pageLoader != null) {
            pageLoader.release();
        }

        loadingMore = false;
        pageState = null;

        canLoadMore = true;

        if (footerContainer.getChildCount() > 0) {
            footerContainer.removeView(footerView);
        }

        // The state that saveHistory just stored is removed here too, but handleResult keeps the
        // returned copy in a local variable and applies it.
        if (historyStack != null) {
            historyStack.clear();
        }

        if (styleViewBuilder != null) {
            styleViewBuilder.reset();
        }
    }

    public void hideLoading() {
        startLoading(false);
    }

    /**
     * pageLoader is set to null, which also stops scrollListener from requesting further pages.
     */
    @Override
    public void destroy() {
        if (pageLoader != null) {
            pageLoader.release();
            pageLoader = null;
        }

        // Only the children currently attached to the list are reached; rows already in the
        // recycler's scrap heap are not destroyed here.
        if (listView != null && listView.getChildCount() > 0) {
            int size = listView.getChildCount();
            for (int i = 0; i < size; ++i) {
                View child = listView.getChildAt(i);
                if (child != null && child instanceof StyleView) {
                    ((StyleView) child).destroy();
                }
            }
        }

        if (styleAdapter != null) {
            styleAdapter.release();
        }
    }

    @Override
    public void pause() {
        if (listView != null && listView.getChildCount() > 0) {
            int size = listView.getChildCount();
            for (int i = 0; i < size; ++i) {
                View child = listView.getChildAt(i);
                if (child != null && child instanceof StyleView) {
                    ((StyleView) child).pause();
                }
            }
        }
    }

    @Override
    public void resume() {
        if (listView != null && listView.getChildCount() > 0) {
            int size = listView.getChildCount();
            for (int i = 0; i < size; ++i) {
                View child = listView.getChildAt(i);
                if (child != null && child instanceof StyleView) {
                    ((StyleView) child).resume();
                }
            }
        }
    }

    private void initView(Context context) {
        // Tags this layout with tracking path info; the tracking code reads it through
        // R.id.style_track_path_info.
        this.setTag(R.id.style_track_path_info, Tracking.buildPathInfo("", "item"));
        super.initRefreshHeader();
        super.setMode(3);
        this.setOnHeaderViewRefreshListener(headerRefreshListener);
        this.footerContainer = new FrameLayout(getContext());
        this.footerParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        this.footerView = View.inflate(getContext(), R.layout.meta_footer, null);
        View view = View.inflate(getContext(), R.layout.layout_stylelistview, null);
        if (view != null && view instanceof StyleListView) {
            this.listView = (StyleListView) view;
        } else {
            this.listView = new StyleListView(context);
        }
        // A row that scrolls off screen and implements PausableView is paused when it moves to the
        // scrap heap.
        listView.setRecyclerListener(new AbsListView.RecyclerListener() {

            @Override
            public void onMovedToScrapHeap(View view) {
                if (view instanceof PausableView) {
                    ((PausableView) view).onPause();
                }
            }
        });

        FrameLayout.LayoutParams contentParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        addView(this.listView, contentParams);
        // Transparent selector and cache hint and no dividers, so only the style views draw item
        // separation.
        listView.setSelector(new ColorDrawable(0));
        listView.setCacheColorHint(0);
        listView.setDivider(null);
        listView.setDividerHeight(0);
        // Added once before setAdapter; updateFooter then only toggles footerView inside this
        // container.
        listView.addFooterView(footerContainer);
        listView.setScrollingCacheEnabled(false);
        listView.setFadingEdgeLength(0);

        listView.setOnScrollListener(scrollListener);

        initErrorView();
        bindLoadingView();

        // The adapter is created last because its constructor takes the list view and
        // createAdapter passes the loader and listeners set up above.
        styleAdapter = createAdapter();
        listView.setAdapter(styleAdapter);
    }

    /**
     * Only the first item of the form is checked, and it must be a PortalItem_Style7 whose
     * mockType is the comment-reward type.
     */
    private boolean isCommentReward(ArrayList<PortalItem_BaseStyle> items) {
        boolean rt = false;
        if (items != null && !items.isEmpty()) {
            PortalItem_BaseStyle item = items.get(0);
            if (item != null && item instanceof PortalItem_Style7) {
                PortalItem_Style7 item_style7 = (PortalItem_Style7) item;

                rt = (item_style7.mockType == NdDataConst.MockType.DETAIL_COMMENT_REWARD.value);
            }
        }

        return rt;
    }

    /**
     * Copies the counts and flags of the first item, when it is a PortalItem_Style8, into
     * extraBundle, overwriting earlier values.
     */
    private void saveRewardData(ArrayList<PortalItem_BaseStyle> items) {
        if (items == null || items.isEmpty())
            return;

        PortalItem_BaseStyle item = items.get(0);
        if (item != null && item instanceof PortalItem_Style8) {
            PortalItem_Style8 item_style8 = (PortalItem_Style8) item;

            putIntArgOverwrite("data_num_flower", MathUtils.toInt(item_style8.flowerNum));
            putIntArgOverwrite("data_num_egg", MathUtils.toInt(item_style8.eggNum));

            //是否可以打赏鲜花和鸡蛋
            putBooleanArgOverwrite("data_has_flower", item_style8.hasFlower == 1);
            putBooleanArgOverwrite("data_has_egg", item_style8.hasEgg == 1);
            putSerializableArgOverwrite("data_old_panda_restype", item_style8.oldPandaResType);
        }
    }

    /**
     * Records the current page before a RESET: a stack page (currentIndex < 0) replaces the top
     * slot and its state is returned for reapplying, while a keyed page is stored under its key
     * and null is returned.
     */
    private HistoryState saveHistory() {
        if (historyStack != null && !TextUtils.isEmpty(currentUrl)) {
            HistoryState state = buildHistoryState();
            if (currentIndex < 0) {
                historyStack.pop();
                historyStack.push(state);
                return state;
            }
            historyStack.put(toHistoryKey(currentIndex), state);
        }
        return null;
    }

    /**
     * Fills the adapter from responseCache, which onLoadSuccess set to this same response,
     * restores item states and extras from history, then chooses the scroll position: target
     * group, history offset or top.
     */
    private void applyResponse(ProtocolData.Response_8001 response, HistoryState historyState,
                               boolean push, boolean clearParams) {
        // Before the old groups are cleared, the name of the form selected in the first group is
        // written into the response, so the rebuilt page keeps the tab the user had chosen.
        if (!StringUtil.isBlank(response.focusFormName) && styleAdapter != null) {
            // 获取当前分组中选中的form
            try {
                ArrayList<FormGroup> groups = styleAdapter.getGroups();
                if (groups != null && groups.size() > 0) {
                    int selectedIndex = groups.get(0).selectedIndex;
                    ArrayList<PortalForm> forms = groups.get(0).getForms();
                    if (forms != null && forms.size() > selectedIndex)
                        response.focusFormName = forms.get(selectedIndex).formName;
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        // Receives responseCache, which is the same object as response at this point.
        if (dataListener != null) {
            dataListener.onDataReady(responseCache);
        }

        SparseArray<Bundle> itemStates = null;
        if (historyState != null) {
            extraBundle = historyState.extras;
            itemStates = toBundleArray(historyState.childStates);
        }

        boolean positioned = false;
        // clearState empties the extras after any history extras were applied, so a RESET with
        // clearState starts with no page arguments.
        if (clearParams)
            extraBundle.clear();

        if (styleAdapter != null) {
            styleAdapter.clearGroups();

            // The adapter always receives a non-null state array, empty when no history supplied
            // one.
            if (itemStates == null) {
                itemStates = new SparseArray<>();
            }
            styleAdapter.itemStates = itemStates;

            // Empty message forms are removed and search keys are set before grouping, so the
            // groups are built from the cleaned forms.
            removeEmptyForms(response);
            applySearchKey(response.formList);

            ArrayList<FormGroup> groups = StyleHelper.buildGroups(responseCache);

            styleAdapter.setGroups(groups);

            styleAdapter.notifyDataSetChanged();

            positioned = scrollToTarget(groups);
        }

        // scrollToComment runs 120 ms later on the UI thread, after the data change above has been
        // posted.
        if (commentPending) {
            postDelayed(new Runnable() {

                @Override
                public void run() {
                    scrollToComment();
                }
            }, 120);
        }

        // needToPosition (push) restores the saved offset of the history state, or the top when
        // there is none; without it the list always returns to the top.
        if (!positioned && listView != null) {
            if (push) {
                setHistoryState(historyState);
            } else {
                listView.setSelectionFromTop(0, 0);
            }
        }

        if (!StringUtil.isBlank(trackPosition)) {
            AnalyticsUtil.trackView(this, trackPosition);
        }
    }

    /**
     * 首次加载时定位到签到或评论打赏所在的分组
     */
    private boolean scrollToTarget(ArrayList<FormGroup> groups) {
        boolean positioned = false;
        // Runs only in MODE_TYPE_1, once, and only when groups exist; it returns true even when
        // nothing matched, in which case the list goes to group 0.
        if (modelCode == MODE_TYPE_1 && groups != null && !groups.isEmpty() && listView != null && !focusScrolled) {
            focusScrolled = true;
            int size = groups.size();
            boolean found = false;
            int target = 0;
            // Groups are scanned in order: a sign-in form while the session exists and is not
            // signed in stops the search, while a comment-reward button records its group and the
            // scan goes on, so with [comment reward, unsigned sign-in] the target is 1.
            for (int i = 0; i < size && !found; i++) {
                FormGroup group = groups.get(i);
                if (group == null) {
                    continue;
                }
                ArrayList<PortalForm> forms = group.getForms();
                if (forms == null || forms.isEmpty()) {
                    continue;
                }
                int formCount = forms.size();
                boolean matched = false;
                for (int j = 0; j < formCount && !matched; j++) {
                    PortalForm form = forms.get(j);
                    if (form == null) {
                        continue;
                    }
                    switch (FormStyle.toFormStyle(form.style)) {
                        case DETAIL_WEB:
                            // Detail forms found during the scan also store their reward data in
                            // extraBundle.
                            saveRewardData(form.dataItemList);
                            break;
                        case SIGN_IN:
                            if (SessionManage.sessionInfo != null
                                    && !SessionManage.sessionInfo.signedIn) {
                                target = i;
                                found = true;
                                matched = true;
                            }
                            break;
                        case OPT_WIDGET_BUTTON:
                            if (isCommentReward(form.dataItemList)) {
                                target = i;
                                matched = true;
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
            // The group index is passed straight to setSelection in a posted Runnable, after the
            // adapter has applied the new groups.
            final int position = target;
            post(new Runnable() {
                @Override
                public void run() {
                    listView.setSelection(position);
                }
            });
            positioned = true;
        }
        return positioned;
    }

    /**
     * hasAnim is stored as KEY_CLEAN_CURRENT, which requestPage passes to startLoading as its
     * reload flag; needToPosition is always true here.
     */
    public void pushPage(int requestCode, String url, boolean hasAnim) {
        loadPush(requestCode, url, PageRequest.LoadAction.PUSH, false, hasAnim);
    }

    /**
     * A position of 0 is treated as "no comment form"; the smooth scroll leaves the navigation bar
     * height above the row, and 200 ms later setSelectionFromTop places it exactly there.
     */
    @TargetApi(11)
    public void smoothScrollToComment() {
        int position = findCommentPosition();
        if (position != 0) {
            int top = SmartBarUtils.getNavigationBarHeight(AndroidCompatUtils.findActivity(this));
            listView.smoothScrollToPositionFromTop(listView.getHeaderViewsCount() + position, top);
            final int mpstion = position;
            listView.postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (null != listView) {
                        listView.setSelectionFromTop(listView.getHeaderViewsCount() + mpstion, top);
                    }
                }
            }, 200);
        }
    }

    /**
     * Acts only while commentPending is set and clears it, so a pending request jumps once,
     * without animation.
     */
    public void scrollToComment() {
        int position = findCommentPosition();
        if (position != 0) {
            int top = SmartBarUtils.getNavigationBarHeight(AndroidCompatUtils.findActivity(this));
            if (commentPending) {
                commentPending = false;
                scrolledToComment = true;
                listView.setSelectionFromTop(listView.getHeaderViewsCount() + position, top);
            }
        }
    }

    /**
     * 找到评论的位置
     */
    public int findCommentPosition() {
        // Returns the adapter index of the first FormItem whose group's selected form has the
        // COMMENT style; 0 stands for both "not found" and "first row".
        int position = 0;

        int size = styleAdapter.getCount();
        for (int i = 0; i < size; ++i) {
            AdapterItem item = styleAdapter.getItem(i);
            if (!(item instanceof FormItem))
                continue;

            FormItem formItem = (FormItem) item;
            FormGroup formGroup = formItem.group;

            PortalForm form = formGroup.getForm(formGroup.selectedIndex);
            if (form != null
                    && form.style == NdDataConst.FormStyle.COMMENT.value) {
                position = i;
                break;
            }
        }

        return position;
    }

    public void setScrollToCommont(boolean scrollToCommont) {
        this.commentPending = scrollToCommont;
    }

    public boolean isLoadingShowing() {
        if (loadingView == null) {
            return false;
        }
        return loadingView.isShowing();
    }

    public void setTrackPosition(String trackPosition) {
        this.trackPosition = trackPosition;
    }

    /**
     * Touch handling always targets the list, whatever the event position.
     */
    protected View findTouchTarget(ViewGroup parent, MotionEvent ev) {
        return listView;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // An installed interceptor that claims the event takes it before RefreshGroup's own pull
        // detection.
        if (interceptListener != null && interceptListener.intercept(ev))
            return true;
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Parcels the captured HistoryState together with the view state of the superclass.
     */
    public static class SavedState extends View.BaseSavedState {

        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };

        HistoryState history; // 历史状态

        public SavedState(Parcelable superState) {
            super(superState);
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeParcelable(history, flags);
        }

        public SavedState(Parcel in) {
            super(in);
            history = in.readParcelable(getClass().getClassLoader());
        }
    }

    /**
     * Request code -1 makes loadUrl resolve the real code through StyleHelper or RequestCodeUtil,
     * and makes the page a stack entry in the history.
     */
    public void pushUrl(String url, boolean animate) {
        pushPage(-1, url, animate);
    }

    public void pushUrlWithFlags(String url, boolean force, boolean animate, boolean needToPosition, boolean clearState) {
        loadWithFlags(-1, url, PageRequest.LoadAction.PUSH, force, animate, needToPosition, clearState);
    }

    /**
     * The caller's Bundle is modified: the four flags are overwritten and any KEY_ONLY_FOR_CACHE
     * already in it is kept for requestPage.
     */
    public void pushUrlWithBundle(String url, Bundle bundle, boolean force, boolean animate, boolean needToPosition, boolean clearState) {
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putBoolean(KEY_FORCE_PULL, force);
        bundle.putBoolean(KEY_CLEAN_CURRENT, animate);
        bundle.putBoolean(KEY_NEED_TO_POSITION, needToPosition);
        bundle.putBoolean(KEY_CLEAR_STATE, clearState);
        loadUrl(-1, url, bundle, PageRequest.LoadAction.PUSH);
    }

    private void loadPush(int requestCode, String url, PageRequest.LoadAction action, boolean isForce, boolean animate) {
        loadWithFlags(requestCode, url, action, isForce, animate, true, false);
    }

    /**
     * currentIndex and currentUrl are set before any request is sent, so a callback from an
     * earlier load with another flag fails the check in handleResult.
     */
    private void loadUrl(int requestCode, String url, Bundle bundle, PageRequest.LoadAction action) {
        final boolean clearState = bundle != null ? bundle.getBoolean(KEY_CLEAR_STATE, false) : false;
        final boolean needToPosition = bundle != null ? bundle.getBoolean(KEY_NEED_TO_POSITION, false) : false;

        currentIndex = requestCode;
        currentUrl = url;

        // The PageRequest keeps requestCode as its flag even when the pull uses a different
        // realRequestCode, which is what lets the flag match currentIndex.
        PageRequest request = PageRequest.create(requestCode, bundle, action, null, needToPosition, clearState);
        // When StyleHelper does not handle the URL as an action, the request code is parsed from
        // the URL itself and the page is requested directly.
        if (!StyleHelper.performAction(this, currentUrl, new StyleHelper.ActionCallback() {
            @Override
            public boolean onAction(int realRequestCode,
                                    ActionEntity actionEntity) {
                if (actionEntity != null) {
                    String url = actionEntity.getUrl();

                    // With a sendId configured, the query is rebuilt without the "sign" parameter,
                    // and an empty "sendid" receives FrameConst.sendId.
                    if (!TextUtils.isEmpty(FrameConst.sendId)) {
                        NetWriter netWriter = new NetWriter();
                        Uri uri = Uri.parse(url);
                        for (String name : uri.getQueryParameterNames()) {
                            if ("sign".equalsIgnoreCase(name)) {
                                continue;
                            }

                            if ("sendid".equalsIgnoreCase(name)) {
                                String value = uri.getQueryParameter(name);
                                if (TextUtils.isEmpty(value)) {
                                    netWriter.append(name, FrameConst.sendId);
                                    continue;
                                }
                            }

                            netWriter.append(name, uri.getQueryParameter(name));
                        }
                        url = netWriter.url();
                    }

                    requestPage(realRequestCode, url, request,
                            null, bundle);
                }

                // The callback claims the action even for a null entity, in which case nothing is
                // requested.
                return true;
            }
        })) {
            int code = RequestCodeUtil.Parser.parse(currentUrl);

            requestPage(code, currentUrl, request, null, bundle);
        }
    }

    /**
     * Packs the flags into a fresh Bundle; animate travels as KEY_CLEAN_CURRENT, so it decides
     * whether startLoading hides the current list.
     */
    private void loadWithFlags(int requestCode, String url, PageRequest.LoadAction action,
                               boolean force, boolean animate, boolean needToPosition, boolean clearState) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(KEY_FORCE_PULL, force);
        bundle.putBoolean(KEY_CLEAN_CURRENT, animate);
        bundle.putBoolean(KEY_NEED_TO_POSITION, needToPosition);
        bundle.putBoolean(KEY_CLEAR_STATE, clearState);
        loadUrl(requestCode, url, bundle, action);
    }

    /**
     * 设置当前的历史状态
     */
    public void setmHistoryState(HistoryState state) {
        // Only stored here; getPendingHistory hands it out and a header refresh resets it.
        this.pendingHistory = state;
    }

    /**
     * 恢复视图的当前偏移位置
     */
    public void setHistoryState(HistoryState state) {
        // A null state, or one never recorded, sends the list back to the top.
        if (state != null && listView != null) {
            listView.setSelectionFromTop(state.position, state.scrollY);
        } else {
            if (listView != null) {
                listView.setSelectionFromTop(0, 0);
            }
        }
    }

    public void initObserverState() {
    }

    /**
     * Maps visible list positions to adapter indexes by subtracting the header count: with first
     * 0, last 4 and one header, index -1 is skipped and 0 to 3 are checked; an index past the
     * adapter, such as the footer, ends the scan.
     */
    public boolean hasCommentRewardItem() {
        int first = listView.getFirstVisiblePosition();
        int last = listView.getLastVisiblePosition();
        int headerCount = listView.getHeaderViewsCount();

        boolean found = false;
        int count = styleAdapter.getCount();
        for (int i = first; i <= last; ++i) {
            int dataIndex = i - headerCount;
            if (dataIndex >= count)
                break;

            if (dataIndex < 0)
                continue;

            AdapterItem item = styleAdapter.getItem(dataIndex);
            if (!(item instanceof TypedItem))
                continue;

            TypedItem typed = (TypedItem) item;
            if (typed != null && typed.type == ItemType.COMMENT_REWARD) {
                found = true;
                break;
            }
        }

        return found;
    }

    @Override
    public void setHeaderViewMarginTop(int margin) {
        setHeaderViewMarginTop(margin, false);
    }

    /**
     * The list padding is changed only when requested, so the header margin can move the refresh
     * header alone or the content as well.
     */
    public void setHeaderViewMarginTop(int margin, boolean setListPadding) {
        super.setHeaderViewMarginTop(margin);
        if (listView != null && setListPadding) {
            listView.setPadding(0, margin, 0, 0);
        }
    }

    private void enableLoadMoreFlag(boolean enabled) {
        this.canLoadMore = true;
    }

    public interface ListScrollListener {
        void onScrollPosition(AbsListView view);
    }

    /**
     * The footer shows while records remain: pageIndex 1, pageSize 20 and recordNum 45 add it (20
     * < 45), while recordNum 20 removes it (20 >= 20); a null state also removes it.
     */
    private void updateFooter(PageState pageState) {
        if (footerContainer == null || footerView == null
                || footerParams == null) {
            return;
        }
        if (pageState == null
                || pageState.pageIndex * pageState.pageSize >= pageState.recordNum) {
            if (footerContainer.getChildCount() > 0) {
                footerContainer.removeView(footerView);
            }
        } else {
            if (footerContainer.getChildCount() <= 0) {
                footerContainer.addView(footerView, footerParams);
            }
        }
    }

    /**
     * Ends refresh and loading first, then reports to pullListener; a page that already has
     * content keeps it and shows only a toast, and an empty page gets the error view and a
     * dataListener error.
     */
    public void onLoadError(int request, int resultCode, DataRequest pageRequest) {
        onRefreshComplete();

        finishLoading();
        if (pullListener != null) {
            pullListener.onError(request, resultCode, pageRequest);
        }

        if (responseCache != null) {
            ToastUtil.showToast(R.string.tip_net_process);

        } else {
            showErrorView();

            if (dataListener != null) {
                dataListener.onLoadError(null);
            }
        }

    }

    /**
     * responseCache is stored first because handleResult, applyResponse and TabMergeCallback all
     * read it.
     */
    public void onLoadSuccess(int request, ProtocolData.Response_8001 response, DataRequest pageRequest) {
        this.responseCache = response;

        if (pullListener != null) {
            pullListener.onPulled(request, response, pageRequest);
        }
        handleResult(request, response, pageRequest);

        // 统计
        Tracking.trackPageVisit(this);
    }

    public int getThirdFormItemCount() {
        int count = 0;
        if (responseCache != null) {
            count = responseCache.formList.get(2).dataItemList.size();
        }
        return count;
    }

    public void setFirstLoad(boolean firstLoad) {
        this.firstLoad = firstLoad;
    }

    public void showErrorView() {
        if (errorView != null) {
            errorView.setVisibility(View.VISIBLE);
        }
    }

    public View getListView() {
        return listView;
    }

    public void hideErrorView() {
        if (errorView != null) {
            errorView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Returns null when arguments exist without "searchkey"; applySearchKey treats that like an
     * empty key.
     */
    public String getSearchKey() {
        return arguments == null ? "" : arguments.getString("searchkey");
    }

    /**
     * Only items of WIN_MIX forms that are PortalClientItem_style4 and items of STYLE_82 forms
     * that are PortalClientItem_style82 receive the key.
     */
    public void applySearchKey(List<PortalForm> formList) {
        if (null == formList) {
            return;
        }
        String searchKey = getSearchKey();

        if (!TextUtils.isEmpty(searchKey)) {
            for (PortalForm form : formList) {
                if (form.style == NdDataConst.FormStyle.WIN_MIX.value) {
                    for (PortalItem_BaseStyle baseStyle : form.dataItemList) {
                        if (baseStyle instanceof PortalClientItem_style4) {
                            PortalClientItem_style4 item4 = (PortalClientItem_style4) baseStyle;
                            item4.setsearchKey(searchKey);
                        }
                    }

                }
                if (form.style == NdDataConst.FormStyle.STYLE_82.value) {
                    for (PortalItem_BaseStyle baseStyle : form.dataItemList) {
                        if (baseStyle instanceof PortalClientItem_style82) {
                            PortalClientItem_style82 item82 = (PortalClientItem_style82) baseStyle;
                            item82.setsearchKey(searchKey);
                        }
                    }
                }
            }

        }
    }

    /**
     * Only WIN_MESSAGE forms are cleaned, and their items are taken to be PortalItem_Style5: an
     * item that is "<br>" or has all five text fields empty is removed, and a form left with no
     * items is dropped from the response.
     */
    public void removeEmptyForms(ProtocolData.Response_8001 response) {
        if (response != null && response.formList != null) {
            ArrayList<PortalForm> formList = new ArrayList<PortalForm>();
            ArrayList<PortalItem_BaseStyle> removeList = new ArrayList<PortalItem_BaseStyle>();
            for (PortalForm form : response.formList) {
                if (form.style != NdDataConst.FormStyle.WIN_MESSAGE.value) {
                    continue;
                }
                if (form.dataItemList != null && form.dataItemList.size() > 0) {
                    removeList.clear();
                    PortalItem_Style5 style5 = null;
                    for (PortalItem_BaseStyle style : form.dataItemList) {
                        style5 = (PortalItem_Style5) style;

                        // 忽略空的换行
                        if ("<br>".equals(style5.innerHtml.trim())) {
                            removeList.add(style5);
                            continue;
                        }
                        boolean hasInnerHtml = (!TextUtils.isEmpty(style5.innerHtml) && !"<br>".equals(style5.innerHtml.trim()));
                        boolean hasTitle = (!TextUtils.isEmpty(style5.title));
                        boolean hasSubTitle = (!TextUtils.isEmpty(style5.subTitle));
                        boolean hasHref = (!TextUtils.isEmpty(style5.href));
                        boolean hasIntroduce = (!TextUtils.isEmpty(style5.introduce));
                        if ((hasInnerHtml || hasTitle || hasSubTitle || hasHref || hasIntroduce)) {
                            continue;
                        }

                        removeList.add(style5);
                    }

                    if (removeList.size() > 0) {
                        form.dataItemList.removeAll(removeList);
                        removeList.clear();
                    }

                }

                if (form.dataItemList == null || form.dataItemList.size() == 0) {
                    formList.add(form);
                }
            }
            // Forms are collected and removed after the loop, because removing from formList while
            // iterating it would throw ConcurrentModificationException.
            response.formList.removeAll(formList);
        }
    }

    public String describe(int requestCode) {
        StringBuilder builder = new StringBuilder();
        builder.append("cIndex=").append(currentIndex)
                .append(", layer=").append(layer)
                .append(", position=").append(requestCode);
        return builder.toString();
    }

    /**
     * Applies a result only when its request flag still equals currentIndex: for example after a
     * push with -1 followed by a load with code 3, the late -1 result ends the refresh and hides
     * the error view but does not touch the list.
     */
    public void handleResult(int requestCode, ProtocolData.Response_8001 response,
                             DataRequest pageRequest) {
        onRefreshComplete();
        if (pageRequest != null && pageRequest.flag == currentIndex) { // 判断回调信息是否有效
            boolean push = true, clearBool = false;

            HistoryState historyState = null;
            if (pageRequest instanceof PageRequest) {
                PageRequest request = (PageRequest) pageRequest;
                clearBool = request.clearState;
                // needToPosition decides later whether the history offset is restored or the list
                // goes to the top.
                push = request.needToPosition;
                // PUSH: when the previous page was keyed, the state saved for the page being
                // entered is fetched, then the page being left is recorded by pushHistory.
                if (request.action == PageRequest.LoadAction.PUSH) { // push page history
                    if (lastIndex >= 0) {
                        historyState = popHistory();
                    }
                    pushHistory();
                } else if (request.action == PageRequest.LoadAction.RESET) {
                    // RESET: the current position is saved before resetState clears history and
                    // paging, and the adapter is emptied until applyResponse refills it.
                    historyState = saveHistory();
                    resetState(push);

                    if (styleAdapter != null)
                        styleAdapter.clearGroups();

                } else { // NONE / GO_BACK
                    // A history carried by the request wins; otherwise popHistory supplies one,
                    // and in both cases the current page becomes the previous one.
                    historyState = request.history;
                    if (historyState != null) {
                        lastIndex = currentIndex;
                        historyUrl = currentUrl;
                    } else {
                        historyState = popHistory();
                        lastIndex = currentIndex;
                        historyUrl = currentUrl;
                    }
                }

            }

            // A history from restored instance state overrides the one chosen above and is used
            // only once.
            if (savedState != null && savedState.history != null) {
                historyState = savedState.history;
                savedState = null;
            }

            applyResponse(response, historyState, push, clearBool);
        }

        hideErrorView();
    }

    public void setStyleLayoutPullListener(DataCallback<ProtocolData.Response_8001> callback) {
        pullListener = callback;
    }

    public void setOnInterceptTouchListener(TouchInterceptor listener) {
        interceptListener = listener;
    }

    public void setWrapScrollListener(AbsListView.OnScrollListener listener) {
        listScrollListener = listener;
    }

    public void setOnStyleClickListener(SuperStyleView.StyleClickListener listener) {
        this.styleClickListener = new SuperStyleView.StyleClickListener() {

            @Override
            public void onStyleClick(FormStyle formStyle, String action,
                                     View sender, Bundle params) {
                ActionEntity entity = ActionEntity.parse(action, ActionDispatcher.PREFIX);
                if (null != entity) {
                    if (entity.getName().equals("refresh")) {

                        String url = entity.getParam("url");
                        String trackId = entity.getParam("trackid");
                        if (!StringUtil.isBlank(trackId)) {
                            TrackUtil.report(trackId);
                        }

                        // Request code 7001 with mergeCallback, so the result is merged into the
                        // current tabs rather than replacing the page.
                        dataPullover.pull(RequestType.ACT, 7001, url, ProtocolData.Response_8001.class, null, null, mergeCallback, true);
                        return;
                    } else if (entity.getName().equals("readuserdo")) {
                        // Without an activity to dispatch from, the click falls through to the
                        // link handling below.
                        actionHandler.actionType = 1;

                        Activity activity = AndroidCompatUtils.findActivity(StyleLayout.this);
                        if (activity != null) {
                            ActionDispatcher.forActivity(activity).dispatch(
                                    null, action, null, actionHandler
                            );
                            return;
                        }
                    } else if (entity.getName().equals("readbyte18")) {
                        final FormStyle style = formStyle;
                        StyleHelper.performAction(StyleLayout.this, action, new StyleHelper.ActionCallback() {
                            @Override
                            public boolean onAction(int index, ActionEntity actionEntity) {
                                String url = actionEntity.getUrl();
                                if (listener != null) {
                                    listener.onStyleClick(style, url, sender, params);
                                }
                                return true;
                            }
                        });
                        return;
                    }
                }

                if (action.startsWith("www.") || action.startsWith("http:")) {
                    String url = action;
                    if (action.startsWith("www.")) {
                        url = "http://" + action;
                    }
                    Intent intent = new Intent(getContext(),
                            CDWebViewActivity.class);
                    intent.putExtra("code_visit_url", url);
                    getContext().startActivity(intent);
                    return;
                }

                if (!StyleHelper.handleUrl(action, sender, params, dataPullover, true)) {
                    if (listener != null) {
                        listener.onStyleClick(formStyle, action, sender, params);
                    }
                }
            }
        };
        // The adapter keeps its own reference, so the wrapper has to be handed over again after it
        // is replaced.
        styleAdapter.setStyleClickListener(this.styleClickListener);
    }

    /**
     * The captured state includes scroll position, extras and per-item states, so a recreated
     * layout can show the page as it was.
     */
    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState savedState = new SavedState(superState);
        savedState.history = captureState();
        return savedState;
    }

    /**
     * Only the state is kept; it takes effect on the next load, which then reads from the cache
     * and applies this history.
     */
    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState((savedState.getSuperState()));
        this.savedState = savedState;
    }

    public void restoreState(Parcelable state) {
        onRestoreInstanceState(state);
    }

    public Parcelable saveState() {
        return onSaveInstanceState();
    }

    public void setViewPageDampingSupport(boolean viewPagerDampSupport) {
        this.viewPageDamping = viewPagerDampSupport;
    }

    public void setModelCode(int modelCode) {
        this.modelCode = modelCode;
    }

    public void setStyleViewBuilder(StyleViewBuilder styleViewBuilder) {
        this.styleViewBuilder = styleViewBuilder;
    }

    /**
     * Also passed to the adapter, which createAdapter built while the pullover was still null.
     */
    public void setDataPullover(DataExecutor pullover) {
        this.dataPullover = pullover;
        this.styleAdapter.setDataPuller(pullover);
    }

    public StyleListView getStyleListView() {
        return listView;
    }

    public HistoryState getPendingHistory() {
        return pendingHistory;
    }

    public void setDataListener(StyleDataListener listener) {
        dataListener = listener;
    }

    /**
     * Notified with the cached response when a page is applied, and with null when a load fails
     * while no page is shown.
     */
    public interface StyleDataListener {
        void onLoadError(ProtocolData.Response_8001 response);

        void onDataReady(ProtocolData.Response_8001 response);
    }
}
