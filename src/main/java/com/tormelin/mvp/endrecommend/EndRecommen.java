/*
 * Declares the presenter, view and model contracts for one screen. The presenter loads a
 * Response145 and a page of recommendations, and keeps loading state and the built BookStoreFrame
 * in the model. It drives the view to show results, waiting states, sharing and navigation.
 */
package com.tormelin.mvp.endrecommend;

import com.tormelin.mvp.IModel;
import com.tormelin.mvp.IPresent;
import com.tormelin.mvp.IView;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.zone.BookStoreFrame;

public interface EndRecommen {
    interface Presenter extends IPresent {

        void share();

        void updateRequesting(boolean request);

        void loadEndInfo(String bookId, String cacheKey);

        /**
         * lastQuery feeds the page parameters; the shown presenter's reload always passes null
         * here.
         */
        void loadRecommend(boolean isPull, boolean needRefresh, ProtocolData.DtoResult lastQuery);

        void showMessage(String msg);

        void onFailure();

        void refreshShare();

        void reload(boolean isPull, boolean needRefresh);

        void openComment();

        void openReward();

        /** Opened from the store: its Store button goes back there. */
        void setStoreMode(boolean isStore);

        void openShelf();

        void openStore();
    }

    interface Viewer extends IView {
        void showInfo(ProtocolData.Response145 response145);

        void showResult(BookStoreFrame frame, ProtocolData.DtoResult result);

        void showMessage(String msg);

        void showFailure();

        void setLoading(boolean isLoading);

        void finish();

        void showRetry();

        /**
         * Lets work done on a worker thread, such as building share data, hand its UI steps back
         * to the main thread.
         */
        void runOnUiThread(Runnable runnable);

        void refreshShare();

        void hideShareTip();

        void toStore();

        void toShelf();

        void openNdAction(String ndAction);

        void onVisibilityChanged(boolean isVisible);
    }

    interface Model extends IModel {


        boolean isRequesting();

        void setBookId(String bookId);

        void setRequesting(boolean request);

        boolean needsRefresh();

        String getBookId();

        ProtocolData.Response145 getEndInfo();

        void setFrame(BookStoreFrame frame);

        void setEndInfo(ProtocolData.Response145 response145);

        BookStoreFrame getFrame();

        /**
         * Returns image, text, title and link in that order, which share() passes straight to
         * ShareDownUpActivity.setShareContent.
         */
        String[] getShareData();
    }

}
