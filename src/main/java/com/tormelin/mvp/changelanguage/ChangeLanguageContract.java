package com.tormelin.mvp.changelanguage;

import com.tormelin.mvp.IPresent;
import com.tormelin.mvp.MvpView;
import com.tormelin.netprotocol.ProtocolData;

public interface ChangeLanguageContract {
    interface View extends MvpView {
        void onLanguageList(ProtocolData.Response_1301 data);

        /** The app's screens were refreshed in the new language. */
        void onResourceChange();
    }

    interface Presenter extends IPresent {
        void loadLanguageList();
    }
}
