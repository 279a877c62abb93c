/*
 * Runs the screen's data flow. loadEndInfo reads a cached Response145 on an executor thread and
 * posts it to the main thread. showEndInfo stores and shows it, builds a BookStoreFrame from its
 * channel and hands that to applyFrame, which saves it and calls reload. reload calls
 * loadRecommend, which sends request 147 and shows the converted reply. Async callbacks hold only
 * weak references, so they stop once the presenter or view has been collected. share builds share
 * data off the main thread and opens the share screen back on the UI thread.
 */
package com.tormelin.mvp.endrecommend;

import android.app.Activity;
import android.content.ContentValues;

import androidx.annotation.Nullable;

import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.dto.DtoResultConverter;
import com.tormelin.extend.HttpCacheHelper;
import com.tormelin.extend.HttpCallback;
import com.tormelin.extend.HttpHelper;
import com.tormelin.frame.FrameConst;
import com.tormelin.mvp.BasePresenter;
import com.tormelin.mvp.IView;
import com.tormelin.net.poxy.IDataReadyBack;
import com.tormelin.net.utils.ExecutorUtil;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.share.DefaultShareCallBackAdapter;
import com.tormelin.share.ShareData;
import com.tormelin.share.ShareDownUpActivity;
import com.tormelin.zone.BookStoreFrame;
import com.tormelin.zone.bookstore.BookStore141ViewHolder;
import com.tormelin.zone.bookstore.DtoFrameView;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class EndRecommenPresenter extends BasePresenter<EndRecommen.Viewer, EndRecommen.Model> implements EndRecommen.Presenter {
    public EndRecommenPresenter(EndRecommen.Viewer iView) {
        super(iView);
    }

    @Override
    public EndRecommen.Model createModel() {
        return new EndRecommenModel();
    }

    @Override
    public void updateRequesting(boolean request) {
        getModel().setRequesting(request);
    }

    /**
     * These static forwarders let callbacks that hold only a weak presenter reference reach the
     * final show methods.
     */
    public static void handleEndInfo(EndRecommenPresenter presenter, ProtocolData.Response145 endInfo) {
        presenter.showEndInfo(endInfo);
    }

    public static void handleRecommendResult(EndRecommenPresenter presenter, BookStoreFrame frame, ProtocolData.Response147 response147) {
        presenter.showRecommendResult(frame, response147);
    }

    /**
     * 讀取完本資訊
     *
     * @param bookId   书籍Id
     */
    @Override
    public void loadEndInfo(String bookId, String cacheKey) {
        // Stored first because loadRecommend later reads the book id from the model.
        getModel().setBookId(bookId);
        IView view = getView();
        WeakReference<IView> viewerRef = new WeakReference<>(view);
        WeakReference<EndRecommenPresenter> pRef = new WeakReference<>(this);
        ExecutorUtil.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                HttpCacheHelper.Builder builder = new HttpCacheHelper.Builder<>(0);
                // load() reads the saved reply on this worker thread, so the call must stay off
                // the main thread.
                HttpCacheHelper.Builder builder1 = builder.setResponseClass(ProtocolData.Response145.class);
                builder1.cachePath = cacheKey;
                ProtocolData.Response145 response = (ProtocolData.Response145) builder1.load();
                // Only the view is checked here; the presenter is checked again on the main
                // thread, since either may be gone by then.
                if (viewerRef.get() == null) {
                    return;
                }
                FrameConst.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        EndRecommenPresenter presenter = pRef.get();
                        if (presenter == null) {
                            return;
                        }
                        // A null response is passed on as well; showEndInfo treats it as an error
                        // and closes the screen.
                        handleEndInfo(presenter, response);
                    }
                });
            }
        });
    }

    /**
     * 讀取读完后可能喜欢
     */
    @Override
    public void loadRecommend(boolean loadMore, boolean needRefresh, ProtocolData.DtoResult lastQuery) {
        EndRecommen.Viewer view = getView();
        if (view == null)
            return;
        BookStoreFrame frame = getModel().getFrame();
        // Before showEndInfo has built a frame, this returns without showing the waiting state.
        if (frame == null || frame.channel == null)
            return;

        String bookId = getModel().getBookId();
        NetWriter request = new NetWriter();
        request.append("bookId", bookId);
        request.append("channelId", frame.channel.channelId);
        request.append("schemeId", frame.schemeId);
        request.append(frame.channel.extData);
        // needRefresh and lastQuery decide which paging parameters are added to the request.
        DtoFrameView.appendPageParams(request, needRefresh, lastQuery);

        String url = request.url(147);
        ContentValues cvs = new ContentValues();

        // Waiting is hidden in showRecommendResult, which both the success and the error callbacks
        // reach, so it clears either way as long as the presenter still exists.
        view.showWaiting();
        final WeakReference<EndRecommen.Presenter> pRef = new WeakReference<>(this);
        HttpHelper.Builder builder = HttpHelper.instance.newBuilder();
        builder.responseClass = ProtocolData.Response147.class;
        builder.requestCode = 147;
        builder.url = url;
        builder.useCache = true;
        HttpHelper.Builder builder1 = builder.setDataReadyCallback(new IDataReadyBack<ProtocolData.Response147>() {
            @Override
            public void onDataReady(@Nullable ProtocolData.Response147 dto, @Nullable String url) {
                if (dto == null) {
                    return;
                }

                // Runs on each non-null raw reply and passes its book list to
                // BookStore141ViewHolder.applyCountDownWithFile with a null first argument.
                BookStore141ViewHolder.applyCountDownWithFile(null, dto.bookList);
            }
        });
        builder1.callback = new HttpCallback<ProtocolData.Response147>(0) {
            @Override
            public void onPulled(@Nullable ProtocolData.Response147 dto) {
                EndRecommen.Presenter presenter = pRef.get();
                if (presenter == null) {
                    return;
                }

                // The cast holds because pRef only ever refers to this presenter; the frame is the
                // one captured when the request was built.
                handleRecommendResult((EndRecommenPresenter) presenter, frame, dto);
            }

            @Override
            public void onError(int errorCode, @Nullable Throwable error) {
                EndRecommen.Presenter presenter = pRef.get();
                if (presenter == null) {
                    return;
                }

                // Errors pass null, so showRecommendResult still hides the waiting state and then
                // stops.
                handleRecommendResult((EndRecommenPresenter) presenter, frame, null);
            }
        };
        builder1.request();
    }

    @Override
    public void showMessage(String msg) {
        EndRecommen.Viewer view = getView();
        if (view == null)
            return;
        view.showMessage(msg);
    }

    @Override
    public void onFailure() {
        EndRecommen.Viewer view = getView();
        if (view == null)
            return;
        view.showFailure();
    }

    @Override
    public void share() {
        EndRecommen.Viewer view = getView();
        if (view == null)
            return;

        WeakReference<EndRecommen.Viewer> viewerRef = new WeakReference<>(view);
        // Runs on an executor thread because getShareData may query the bookshelf database.
        ExecutorUtil.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                String[] data = getModel().getShareData();
                ShareData sd = new ShareData(0);
                sd.bookId = getModel().getBookId();
                sd.type = 1;
                // The share content is set before the share screen is opened, in the order that
                // getShareData returns it.
                ShareDownUpActivity.setShareContent(data[0], data[1], data[2], data[3], 0, sd);
                EndRecommen.Viewer view = viewerRef.get();
                if (view == null)
                    return;
                view.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        EndRecommen.Viewer view = viewerRef.get();
                        if (view == null) {
                            return;
                        }

                        // Only an Activity view can host the share screen; any other view gets no
                        // share screen.
                        if (view instanceof Activity) {
                            HashMap<String, Object> expand = new HashMap<>();
                            expand.put("BookId", getModel().getBookId());
                            ShareDownUpActivity.show((Activity) view, new DefaultShareCallBackAdapter(expand));
                        }
                    }
                });
            }
        });
    }

    @Override
    public void openComment() {
        ProtocolData.Response145 endInfo = getModel().getEndInfo();
        if (endInfo == null)
            return;

        IView view = getView();
        if (view == null)
            return;

        String ndAction = endInfo.commentNdAction;
        // Nothing happens until the end info has loaded, or when the action string is empty.
        if (!StringUtil.isEmpty(ndAction)) {
            view.executeNdAction(ndAction);
        }
    }

    @Override
    public void openReward() {
        ProtocolData.Response145 endInfo = getModel().getEndInfo();
        if (endInfo == null)
            return;

        IView view = getView();
        if (view == null)
            return;

        // Same rules as openComment, using the reward action instead.
        String ndAction = endInfo.rewardNdAction;
        if (!StringUtil.isEmpty(ndAction)) {
            view.executeNdAction(ndAction);
        }
    }


    /**
     * Used when the end info can't be shown: the screen is closed instead of showing an empty
     * page.
     */
    public final void closeOnError() {
        EndRecommen.Viewer view = getView();
        if (view == null)
            return;
        view.hideWaiting();
        view.finish();
    }

    public final void showEndInfo(ProtocolData.Response145 endInfo) {
        EndRecommen.Viewer view = getView();
        if (view == null)
            return;

        // Recommendations need the reply's channel, so a missing reply or channel closes the
        // screen.
        if (endInfo == null || endInfo.channel == null) {
            closeOnError();
            return;
        }

        getModel().setEndInfo(endInfo);
        view.showInfo(endInfo);
        // The frame is titled after the channel and carries the channel and schemeId that
        // loadRecommend sends.
        BookStoreFrame frame = new BookStoreFrame(endInfo.channel.title);
        frame.schemeId = endInfo.schemeId;
        frame.channel = endInfo.channel;
        applyFrame(frame);
    }

    public final void showRecommendResult(BookStoreFrame frame, ProtocolData.Response147 response) {
        EndRecommen.Viewer view = getView();
        if (view == null)
            return;

        view.hideWaiting();
        // After the wait is hidden, a null reply or any resultState other than 10000 shows nothing
        // more.
        if (response == null)
            return;

        if (response.resultState != 10000)
            return;

        ProtocolData.DtoResult r = DtoResultConverter.convert(response);
        view.showResult(frame, r);
    }

    public final void applyFrame(BookStoreFrame frame) {
        getModel().setFrame(frame);

        // Loads the first page, with no forced refresh.
        reload(false, false);
    }

    @Override
    public void reload(boolean loadMore, boolean needRefresh) {
        loadRecommend(loadMore, needRefresh, null);
    }

    @Override
    public void refreshShare() {
        EndRecommen.Viewer view = getView();
        if (view == null)
            return;
        view.refreshShare();
    }

    public EndRecommenPresenter(IView view) {
        super(view);
    }

    /**
     * Defaults to false, so openStore calls toStore until setStoreMode(true) is called.
     */
    private boolean storeMode;

    @Override
    public void setStoreMode(boolean isStore) {
        storeMode = isStore;
    }

    @Override
    public void openShelf() {
        EndRecommen.Viewer view = getView();
        if (view != null) {
            view.toShelf();
        }
    }

    @Override
    public void openStore() {
        EndRecommen.Viewer view = getView();
        if (view == null) {
            return;
        }
        if (storeMode) {
            view.finish();
        } else {
            view.toStore();
        }
    }
}
