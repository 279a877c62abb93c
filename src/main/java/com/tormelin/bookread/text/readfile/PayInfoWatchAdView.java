package com.tormelin.bookread.text.readfile;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.tormelin.advertise.AdError;
import com.tormelin.advertise.AdResult;
import com.tormelin.advertise.AdSdkType;
import com.tormelin.advertise.AdType;
import com.tormelin.advertise.AdvertiseConfig;
import com.tormelin.advertise.AdvertiseHelper;
import com.tormelin.advertise.AdvertiseInfo;
import com.tormelin.advertise.AdvertiseListener;
import com.tormelin.advertise.NormalAdvertiseListener;
import com.tormelin.advertise.view.ViewAdvertiseWareHouse;
import com.tormelin.advertise.view.WareHouseProvider;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.frame.inflate.AsyncViewStub;
import com.tormelin.netprotocol.data.AdmobAdDto20018;

import java.util.Collections;

/**
 * The watch-ad sub module's view: the module's AdMob banner (its unitID), loaded through the
 * screen's ad warehouse into the module's frame. A banner that does not fill hides the frame; a
 * banner seen is told to the module's page holder.
 */
public class PayInfoWatchAdView extends PayInfoAsyncViewStubHolder<AdmobAdDto20018> {
    private ViewAdvertiseWareHouse.LoadTask loadTask;

    public PayInfoWatchAdView(AsyncViewStub stub, PayInfoSubModuleWatchAdHolder holder, ViewParagraph.ViewUpdateListener listener) {
        // No attach watch: the banner is loaded once the view stands in the page, on the main thread.
        super(stub, 0);
        setExposeCallBack(holder);
        setUpdateListener(listener);
    }

    public void bindAdBanner(AdmobAdDto20018 banner) {
        bindData(banner);
    }

    @Override
    public boolean isValidData(AdmobAdDto20018 banner) {
        return banner != null && !StringUtil.isEmpty(banner.unitID);
    }

    @Override
    public void bindViews(View rootView) {
    }

    @Override
    public void bindData(View rootView, AdmobAdDto20018 banner) {
        Activity activity = getActivity();
        if (!(activity instanceof WareHouseProvider)) {
            return;
        }
        ViewAdvertiseWareHouse wareHouse = ((WareHouseProvider) activity).getWareHouse();
        if (loadTask != null) {
            wareHouse.cancelLoad(loadTask);
        }
        AdvertiseHelper.AdRequest request = new AdvertiseHelper.AdRequest();
        request.advertise = new AdvertiseConfig.AdvertiseItem();
        request.advertise.network = AdSdkType.ADMOB;
        request.advertise.scene = AdType.BANNER;
        request.advertise.adUnitId = banner.unitID;
        loadTask = wareHouse.loadAd(Collections.singletonList(request), null, new AdvertiseListener<AdResult>() {
            @Override
            public void onAdLoad(AdResult ad) {
                // A banner is handed out while it loads; how the load ends reaches the render listener.
                ad.render((ViewGroup) rootView, null, new NormalAdvertiseListener<AdResult>() {
                    @Override
                    public void onAdLoad(AdResult result) {
                    }

                    @Override
                    public void onAdError(AdError error) {
                        hideView();
                    }

                    @Override
                    public void onAdExposure(AdvertiseInfo info) {
                        expose();
                    }
                });
            }

            @Override
            public void onAdError(AdError error) {
                hideView();
            }
        });
    }
}
