/*
 * End-of-book recommendation screen for one book: it shows a closing description, share, store and
 * shelf shortcuts, and a scrolling recommendation frame. startEndPage sends request 145 for the
 * book and either opens the response's change-book link or launches this activity with the book
 * id, the store flag and the request's cache key as extras. onCreate reads those extras, gives the
 * store flag to the presenter, builds the views and asks the presenter to load the end info with
 * that cache key. The presenter answers through showInfo, showResult, setLoading, showFailure and
 * showRetry. Scroll callbacks from the frame drive bindChapterInfo, which swaps the top menu for a
 * title bar.
 */
package com.tormelin.mvp.endrecommend;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.tormelin.ApplicationInit;
import com.tormelin.R;
import com.tormelin.analytics.Analytics;
import com.tormelin.analytics.AnalyticsParams;
import com.tormelin.analytics.TrackingRequest;
import com.tormelin.bookshelf.H7ControllerBase;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.common.NavigationHelper;
import com.tormelin.common.SmartBarUtils;
import com.tormelin.common.ToastUtil;
import com.tormelin.common.data.DataCallback;
import com.tormelin.common.data.DataRequest;
import com.tormelin.common.data.RequestType;
import com.tormelin.mainutil.tutil.Utils;
import com.tormelin.mvp.BaseMvpActivity;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.share.ShareHelper;
import com.tormelin.tracking.PageTrack;
import com.tormelin.widgets.ColorStateListFactory;
import com.tormelin.widgets.GradientDrawableFactory;
import com.tormelin.zone.BookStoreFrame;
import com.tormelin.zone.bookstore.DtoFrameView;
import com.tormelin.zone.bookstore.H7Controller;
import com.tormelin.zone.ndaction.ActionDispatcher;
import com.tormelin.resources.ResourceUtils;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

@PageTrack(pageId = "100364")
public class EndRecommenActivity extends BaseMvpActivity<EndRecommen.Presenter> implements EndRecommen.Viewer, View.OnClickListener {

    EndPanel endPanel;
    DtoFrameView frameView;
    TopMenu topMenu;
    /**
     * Drives the view attached through a stub for the current dto; bindChapterInfo reads and sets
     * its dto and alpha.
     */
    H7Controller h7Controller;
    private View tipView;
    private View bgTop;
    private View bgTopPadding;
    private View changeView;
    private View backView;
    private TextView titleView;
    /**
     * Starts empty and is replaced from the intent in onCreate, where a missing extra makes it
     * null.
     */
    private String bookId = "";
    private boolean isStore;
    public static final String BOOK_KEY = "book_key";
    public static final String IS_STORE = "is_store";
    public static final String CACHE_FILE_PATH = "cache_file_path";

    @Override
    public boolean isNeedExecuteFlingExit() {
        return false;
    }

    /**
     * 底部推荐的控制
     */
    private static class EndPanel {
        private TextView descView;
        private View tipPanel;
        private View commentPanel;

        /**
         * Looks up the description and both action panels in the inflated header and gives the two
         * panels the same drawable instance, with a light grey stroke.
         */
        public EndPanel(View view) {
            Context context = view.getContext();
            descView = view.findViewById(R.id.ending_desc);
            tipPanel = view.findViewById(R.id.panel_tip);
            commentPanel = view.findViewById(R.id.panel_comment);
            GradientDrawable gd = GradientDrawableFactory.createDrawable(context, 0, Color.parseColor("#d8d8d8"), com.tormelin.frame.Utils.dpToPx(1), com.tormelin.frame.Utils.dpToPx(22));
            tipPanel.setBackground(gd);
            commentPanel.setBackground(gd);
        }
    }

    /**
     * 顶部的操作按钮
     */
    private static class TopMenu {
        private View root;
        private View shareView;
        private View storeView;
        private View shelfView;

        public TopMenu(View view) {
            // Keeps the whole menu so that bindChapterInfo can hide or show it as one view.
            root = view;
            shareView = view.findViewById(R.id.to_share);
            storeView = view.findViewById(R.id.to_store);
            shelfView = view.findViewById(R.id.to_shelf);
        }
    }

    /**
     * Switches the top area between two states. With a dto and y past one third of the screen
     * size's second value, the title, the change button and the controller show and the top menu
     * hides; otherwise the reverse happens. With 1920 as that value the cut-off is 640, so y 700
     * shows the title and y 600 does not.
     */
    private void bindChapterInfo(ProtocolData.EndChapterBookInfoDto dto, int y) {
        titleView.setText(dto == null ? "" : dto.title);
        // A reference comparison avoids rebinding the controller on every scroll event for the
        // same dto; a null dto keeps the last one bound.
        if (dto != null && h7Controller.getDto() != dto) {
            h7Controller.setDto(dto);
        }
        boolean showTitle = false;
        if (dto != null && y > Utils.getScreenSize(this)[1] / 3) {
            showTitle = true;
        }
        h7Controller.setAlpha(showTitle ? 1.0f : 0.0f);
        titleView.setVisibility(showTitle ? View.VISIBLE : View.INVISIBLE);
        changeView.setVisibility(showTitle ? View.VISIBLE : View.GONE);
        topMenu.root.setVisibility(showTitle ? View.GONE : View.VISIBLE);
    }

    public static void startEndPage(Activity activity, final String bookId, boolean isStore, int requestCode) {
        // Held weakly so that a pending request does not keep the caller alive; if the caller is
        // gone when the response arrives, the result is dropped.
        final WeakReference<Activity> activityRef = new WeakReference<>(activity);
        DataRequest request = new TrackingRequest(50000010);
        NetWriter netWriter = new NetWriter();
        netWriter.append("BookId", bookId);
        String url = netWriter.url(145);
        ContentValues values = new ContentValues();
        request.flag = 3;
        // The same key is passed to the launched activity, which hands it to its presenter's
        // loadEndInfo.
        final String cachePath = ApplicationInit.mainLooperExecutor.buildKey(RequestType.ACT, 145, request, values, ProtocolData.Response145.class);
        DataCallback<ProtocolData.Response145> callback = new DataCallback<ProtocolData.Response145>() {
            @Override
            public void onError(int errorType, int errorCode, DataRequest request) {
                ToastUtil.showErrorCode(errorCode);
            }

            @Override
            public void onFailure(int retryCount, int errorCode, DataRequest request, Throwable throwable) {
                // Failures reuse onError, passing the retry count in the error type slot; only the
                // error code reaches the toast.
                onError(retryCount, errorCode, request);
            }

            @Override
            public void onPrepare(String filePath, Object convertObj) {
            }

            @Override
            public void onPulled(int resultStats, ProtocolData.Response145 result, DataRequest request) {
                Activity activity = activityRef.get();
                if (activity == null) {
                    return;
                }
                if (result == null) {
                    return;
                }
                // Only resultState 10000 goes on. A non-empty change-book link is opened directly
                // instead of this screen; otherwise this screen starts for result with the
                // captured request code.
                if (10000 == result.resultState) {
                    if (result.changeBook != null && !StringUtil.isEmpty(result.changeBook.startReadingHref)) {
                        ActionDispatcher.open(activity, result.changeBook.startReadingHref, null);
                    } else {
                        Intent intent = new Intent(activity, EndRecommenActivity.class);
                        intent.putExtra(BOOK_KEY, bookId);
                        intent.putExtra(IS_STORE, isStore);
                        intent.putExtra(CACHE_FILE_PATH, cachePath);
                        activity.startActivityForResult(intent, requestCode);
                    }
                } else {
                    // Any other state shows the server's errMsg as a toast.
                    ToastUtil.showToast(result.errMsg);
                }
            }
        };
        // The response is pulled on ApplicationInit's mainLooperExecutor under the precomputed
        // cache key.
        ApplicationInit.mainLooperExecutor.pull
                (RequestType.ACT, 145, url, ProtocolData.Response145.class, request, cachePath, callback, true);
    }

    private void initView() {
        frameView = findViewById(R.id.dto_frame);
        frameView.setReportNotFullScreen(false);
        // Inflated without a parent; the frame then adds it as its header view.
        View v = LayoutInflater.from(this).inflate(R.layout.text_browser_recommend_end_info, null);
        endPanel = new EndPanel(v);
        frameView.addHeaderView(v);
        frameView.setDtoFrameListener(new DtoFrameView.DtoFrameListener() {

            @Override
            public void refresh() {
                // Refresh reloads through the presenter, while load more passes the frame's
                // current protocol on to loadRecommend.
                getPresenter().reload(true, false);
            }

            @Override
            public void onLoadMore(ProtocolData.DtoResult protocol) {
                getPresenter().loadRecommend(true, true, protocol);
            }

            @Override
            public void onScrolled(int dx, int dy) {
            }
        });
        frameView.setH7ScrollListener(new DtoFrameView.H7ScrollListener() {
            @Override
            public void onH7Scroll(ProtocolData.EndChapterBookInfoDto dto, int y, int max) {
                bindChapterInfo(dto, y);
            }
        });
        frameView.setViewHolderCallBack(new DtoFrameView.ViewHolderCallback() {
            @Override
            public void onEvent(String eventTagStatJson, int eventId) {
                // Event 461 gets a position field added before it is reported. If the JSON cannot
                // be parsed, that event is not reported at all, while all other events go through
                // unchanged.
                if (eventId == 461) {
                    //将埋点的详细信息补充 position 字段
                    try {
                        JSONObject att = new JSONObject(eventTagStatJson);
                        att.put("position", 50100503L);
                        Analytics.onEvent(att.toString());
                    } catch (Throwable t) {
                    }
                } else {
                    Analytics.onEvent(eventTagStatJson);
                }
            }
            @Override
            public void onBookListBound(ProtocolData.BookListViewDto bookListViewDto) {
            }
        });
        // When the stub-backed controller attaches a dto, the frame is asked to show it.
        h7Controller = new H7Controller((ViewStub) findViewById(R.id.view_h7_attach), new H7Controller.AttachListener() {
            @Override
            public void onAttached(ProtocolData.EndChapterBookInfoDto dto) {
                if (frameView != null) {
                    frameView.showH7(dto);
                }
            }
        });
        topMenu = new TopMenu(findViewById(R.id.panel_right_top_menu));
        topMenu.shareView.setOnClickListener(this);
        topMenu.storeView.setOnClickListener(this);
        topMenu.shelfView.setOnClickListener(this);
        tipView = findViewById(R.id.share_tip);
        // bookId is read from the intent before initView runs, so this check sees the real value.
        if (!ShareHelper.canShare(this) || StringUtil.isEmpty(bookId)) {
            tipView.setVisibility(View.GONE);
        }
        endPanel.tipPanel.setOnClickListener(this);
        endPanel.commentPanel.setOnClickListener(this);
        bgTop = findViewById(R.id.bg_top);
        bgTopPadding = findViewById(R.id.bg_top_padding);
        backView = findViewById(R.id.back);
        titleView = findViewById(R.id.h7_title);
        changeView = findViewById(R.id.change);
        changeView.setBackground(GradientDrawableFactory.createDrawable(this, 0, ColorStateListFactory.applyAlpha(ResourceUtils.getColor(R.color.uniform_button_normal), 0.5f), com.tormelin.frame.Utils.dpToPx(1), com.tormelin.frame.Utils.dpToPx(12)));
        int padding = SmartBarUtils.getNavigationBarPaddingTop(this);
        bgTopPadding.getLayoutParams().height = padding;
        backView.setOnClickListener(this);
        changeView.setOnClickListener(this);
    }

    @Override
    public void showInfo(ProtocolData.Response145 protocol) {
        // Nothing is shown until both the response and the header panel exist. An empty bookRemark
        // falls back to the show_end_tip string, and the response's reward action is then
        // dispatched.
        if (protocol == null) {
            return;
        }
        if (endPanel == null || endPanel.descView == null) {
            return;
        }
        if (!TextUtils.isEmpty(protocol.bookRemark)) {
            endPanel.descView.setText(protocol.bookRemark);
        } else {
            endPanel.descView.setText(R.string.show_end_tip);
        }
        ActionDispatcher.open(this, protocol.rewardNdAction, null);
    }

    @Override
    public void showResult(BookStoreFrame target, ProtocolData.DtoResult dto) {
        frameView.bindData(target, dto, false);
    }

    @Override
    public void hideShareTip() {
        if (tipView != null) {
            tipView.setVisibility(View.GONE);
        }
    }

    @Override
    public void toStore() {
        NavigationHelper.toBookStore(this, -1);
    }

    @Override
    public void toShelf() {
        NavigationHelper.toBookShelf(this);
    }

    @Override
    public void openNdAction(String ndAction) {
        // When the screen is hosted inside a parent activity, the action is dispatched through
        // that parent. Otherwise mContext is used, and it must be an Activity for the cast.
        Context context = getParent() != null ? getParent() : mContext;
        ActionDispatcher.forActivity(
                (Activity) context).dispatch(null,
                ndAction,
                null,
                null
        );
    }

    @Override
    public void onVisibilityChanged(boolean isVisible) {
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Clicks are gated by Utils.isClickAllowed with this key and a 1000 ms window. When it
        // refuses, only tracking runs.
        if (Utils.isClickAllowed(-1655831541, 1000)) {
            switch (v.getId()) {
                case R.id.to_share:
                    // Share, shelf, store and comment clicks each log an event keyed by bookId
                    // before the presenter acts.
                    Analytics.onEvent(AnalyticsParams.build(50140000, bookId, 0));
                    getPresenter().share();
                    break;
                case R.id.to_shelf:
                    Analytics.onEvent(AnalyticsParams.build(50150000, bookId, 0));
                    getPresenter().openShelf();
                    break;
                case R.id.to_store:
                    Analytics.onEvent(AnalyticsParams.build(50160000, bookId, 0));
                    getPresenter().openStore();
                    break;
                // The reward button and the tip panel share the same action, and neither of them
                // logs an event here.
                case R.id.sendreward:
                case R.id.panel_tip:
                    getPresenter().openReward();
                    break;
                case R.id.panel_comment:
                    Analytics.onEvent(AnalyticsParams.build(50120000, bookId, 0));
                    getPresenter().openComment();
                    break;
                case R.id.back:
                    finish();
                    break;
                // Change logs an event with the current dto's book id, resets the top area through
                // bindChapterInfo with a null dto, then calls changeH7 on the frame.
                case R.id.change: {
                    H7ControllerBase controller = h7Controller;
                    if (controller != null) {
                        ProtocolData.BookInfoViewDto dto = (ProtocolData.EndChapterBookInfoDto) controller.getDto();
                        if (dto != null) {
                            Analytics.onEvent(AnalyticsParams.build(50100506, String.valueOf(dto.bookId), 0));
                        }
                        bindChapterInfo(null, 0);
                    }
                    if (frameView != null) {
                        frameView.changeH7();
                    }
                }
                break;
                default:
                    break;
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.textbrowser_recommend);
        // Extras are read before initView, which checks bookId, and the store flag reaches the
        // presenter before loadEndInfo starts.
        bookId = getIntent().getStringExtra(BOOK_KEY);
        String cachePath = getIntent().getStringExtra(CACHE_FILE_PATH);
        isStore = getIntent().getBooleanExtra(IS_STORE, false);
        getPresenter().setStoreMode(isStore);
        initView();
        getPresenter().loadEndInfo(bookId, cachePath);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The menu key closes the screen and is consumed; every other key goes to the base class.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        reportTimingOnCreate(50000010);
        // Each resume reports the page with the book id, in addition to the creation timing.
        Analytics.sendPageResume(AnalyticsParams.build(50100100, bookId, 0), null);
    }

    @Override
    protected EndRecommen.Presenter createPresenter() {
        return new EndRecommenPresenter(this);
    }

    @Override
    public void refreshShare() {
        // Unlike initView, this can make the tip visible again once sharing is possible and bookId
        // is set.
        if (tipView != null) {
            tipView.setVisibility(ShareHelper.canShare(this) && !StringUtil.isEmpty(bookId) ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void showFailure() {
        // A failed load hides the spinner and passes true to showErrorState; showRetry passes
        // false and leaves the spinner alone.
        hideWaiting();
        frameView.showErrorState(true);
    }

    @Override
    public void setLoading(boolean isLoading) {
        if (isLoading) {
            showWaiting();
        } else {
            hideWaiting();
        }
    }

    @Override
    public void showRetry() {
        frameView.showErrorState(false);
    }
}

