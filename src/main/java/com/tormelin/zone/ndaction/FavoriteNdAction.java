/*
 * Handles "favorite" by getting the personal-data entry for the favorite meta and passing it, with
 * the action entity, to MetaDetailHelper.toMetaDeatil on the current activity. Both paths return
 * 0.
 */
package com.tormelin.zone.ndaction;

import android.webkit.WebView;

import com.tormelin.zone.personal.MetaDetail;
import com.tormelin.zone.personal.MetaDetailHelper;

/**
 * 收藏夹
 */
public class FavoriteNdAction extends BaseNdAction {

	@Override
	public String getActionName() {
		return "favorite";
	}

	@Override
	protected int execute(WebView webView, ActionEntity actionEntity, ActionHandler actionHandler) {
		return executeWithoutView(actionEntity, actionHandler);
	}

	@Override
	protected int executeWithoutView(ActionEntity actionEntity, ActionHandler actionHandler) {
		MetaDetailHelper.Entry entry = MetaDetailHelper.getPersonalDataEntry(MetaDetail.Meta.favorite);
		MetaDetailHelper.toMetaDeatil(getActivity(), entry, null, actionEntity);
		return 0;
	}

}
