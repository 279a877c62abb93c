/*
 * Handles "loadrewardad" by asking AdvertiseFactory to load an AdMob reward ad for the entity's
 * "unitid" on the current activity. Callbacks go through a RewardAdListenerAdapter that wraps the
 * activity when it implements RewardAdListener, or wraps null otherwise. Debug mode is on when
 * either AppConfig.DEBUG or FrameConst.DEBUG is set.
 */
package com.tormelin.zone.ndaction;

import android.webkit.WebView;

import com.tormelin.advertise.AdSdkType;
import com.tormelin.advertise.AdvertiseFactory;
import com.tormelin.advertise.RewardAdListener;
import com.tormelin.advertise.RewardAdListenerAdapter;
import com.tormelin.AppConfig;
import com.tormelin.frame.FrameConst;

public class LoadRewardAdNdaction extends BaseNdAction{

	@Override
	public String getActionName() {
		return "loadrewardad";
	}

	@Override
	protected int execute(WebView webView, ActionEntity actionEntity,
			ActionHandler actionHandler) {
		// Without an activity nothing is loaded, but 0 is still returned.
		if(getActivity() != null){
			RewardAdListener mRewardAdListener = null;
			if(getActivity() instanceof RewardAdListener){
				mRewardAdListener = (RewardAdListener)getActivity();
			}
			String unitid = actionEntity.getParam("unitid");
			AdvertiseFactory.getInstance().loadRewardAd(getActivity(),unitid, AdSdkType.ADMOB,
					new RewardAdListenerAdapter(mRewardAdListener), AppConfig.DEBUG || FrameConst.DEBUG);
		}

		return 0;
	}

	@Override
	protected int executeWithoutView(ActionEntity actionEntity,
			ActionHandler actionHandler) {
		return execute(null, actionEntity, actionHandler);
	}

}
