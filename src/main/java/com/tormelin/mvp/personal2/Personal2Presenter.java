/*
 * Fetches the 1204 response asynchronously, reports how long a successful request took, and passes
 * a successful result to the model and the view. handleResponse stores the banner list in the
 * model. loadBanners reads one banner back from the model for the view.
 */
package com.tormelin.mvp.personal2;

import androidx.annotation.Nullable;

import com.tormelin.analytics.AnalyticsSa;
import com.tormelin.common.ToastUtil;
import com.tormelin.extend.HttpCallback;
import com.tormelin.extend.HttpHelper;
import com.tormelin.mvp.BasePresenter;
import com.tormelin.net.poxy.IRequestTimeBack;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;

import java.lang.ref.WeakReference;

public class Personal2Presenter extends BasePresenter<Personal2.Viewer,Personal2.Model> implements Personal2.Presenter {
    public HttpHelper httpHelper = null;

    public Personal2Presenter(Personal2.Viewer viewer) {
        super(viewer);
        httpHelper = new HttpHelper();
    }

    /**
     * 加载顶部的资源位
     */
    @Override
    public void loadBanners() {
        // There is no null check here, so the view receives getBanner's result exactly as
        // returned.
        ProtocolData.Response_1204_Banners data = getModel().getBanner();
        getView().showBanners(data);
    }

    @Override
    public void requestData() {
        String mUrl = new NetWriter().url(1204);
        // The callback reaches the presenter only through this weak reference, so once the
        // presenter is collected the response is dropped after the toast.
        final WeakReference<Personal2Presenter> presenterRef = new WeakReference(this);

        HttpHelper.Builder builder = httpHelper.newBuilder();
        builder.responseClass = ProtocolData.Response_1204.class;
        builder.url = mUrl;
        builder.requestCode = 1204;
        // Only the success duration is reported, under the fixed analytics id; the plain request
        // time is ignored.
        builder.requestTimeBack = new IRequestTimeBack() {
            @Override
            public void onRequestTime(long l) {}

            @Override
            public void onRequestSuccessTime(long l) {
                AnalyticsSa.reportDuration(40000010, l);
            }
        };
        builder.callback = new HttpCallback<ProtocolData.Response_1204>(0) {
            @Override
            public void onPulled(@Nullable ProtocolData.Response_1204 result) {
                // This runs before the presenter lookup, so the toast appears even when the
                // presenter is already gone.
                if (result != null) {
                    ToastUtil.showToast(result.errMsg);
                }

                final Personal2Presenter presenter = presenterRef.get();
                if (presenter == null) return;
                presenter.handleResponse(result);
            }

            @Override
            public void onError(int errCode, @Nullable Throwable error) {
                // Errors only show a toast for the code and never reach handleResponse.
                ToastUtil.showErrorCode(errCode);
            }
        };

        builder.request();
    }

    /**
     * 处理数据
     */
    public final void handleResponse(ProtocolData.Response_1204 data) {
        if(null == data) return;

        // Only resultState 10000 updates the model and the view; any other state, like a null
        // response, changes nothing. The model is updated first, so a view that reads banners
        // during showResult sees the new list.
        if(data.resultState == 10000) {
            getModel().setBanners(data.banners);
            getView().showResult(data);
        }
    }

    @Override
    public Personal2.Model createModel() {
        return new Personal2Model();
    }
}
