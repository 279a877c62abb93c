/*
 * Declares the splash screen's MVP contracts: the presenter loads ads and runs a cancellable
 * countdown, the view shows ad data and remaining seconds, and the model adds no methods.
 */
package com.tormelin.mvp.splash;

import com.tormelin.mvp.IModel;
import com.tormelin.mvp.IPresent;
import com.tormelin.mvp.IView;
import com.tormelin.netprotocol.ProtocolData;

import java.util.List;

public class Splash {

    public interface Viewer extends IView {
        void showAdvert(ProtocolData.PandaAdvInfo info,List<ProtocolData.Response_1019_AdItem> adItemList);
        void updateCountdown(int second);
    }

    public interface Presenter extends IPresent {
        void loadAd();
        void startCountdown(int second);
        void cancelTimer();
    }

    public interface Model extends IModel {

    }
}
