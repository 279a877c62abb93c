/*
 * Declares the contracts for one screen's MVP trio: the presenter fetches data and loads banners,
 * the model stores a banner list and returns one banner, and the view shows the full response and
 * that banner.
 */
package com.tormelin.mvp.personal2;

import com.tormelin.mvp.IModel;
import com.tormelin.mvp.IPresent;
import com.tormelin.mvp.IView;
import com.tormelin.netprotocol.ProtocolData;

import java.util.List;

public class Personal2 {
    public interface Presenter extends IPresent {
        void requestData();
        void loadBanners();
    }

    public interface Model extends IModel {
        void setBanners(List<ProtocolData.Response_1204_Banners> data);
        ProtocolData.Response_1204_Banners getBanner();
    }

    public interface Viewer extends IView {
        void showResult(ProtocolData.Response_1204 data);
        void showBanners(ProtocolData.Response_1204_Banners data);
    }
}
