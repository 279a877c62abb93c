/*
 * Handles "bookaddupdate" by finding a book id and opening ChapterAddMoreActivity for it. Nothing
 * opens when no id is found, and 0 is returned either way.
 */
package com.tormelin.zone.ndaction;

import android.text.TextUtils;
import android.webkit.WebView;

import com.tormelin.zone.personal.ChapterAddMoreActivity;

public class BookAddUpdateNdAction extends BaseNdAction{

	@Override
	public String getActionName() {
		return "bookaddupdate";
	}

	@Override
	protected int execute(WebView webView, ActionEntity actionEntity,
			ActionHandler actionHandler) {
		String bookId = actionEntity.getParam("bookId");
		if(TextUtils.isEmpty(bookId)){
			// This fallback handles a URL that carries the id inline, so "bookId=123" becomes
			// "123". Every occurrence of "bookId=" is removed and any other text is kept.
			bookId = actionEntity.getUrl().replace("bookId=","");
		}
		if(!TextUtils.isEmpty(bookId)){
			ChapterAddMoreActivity.start(getActivity(), bookId);
		}
		return 0;
	}

	@Override
	protected int executeWithoutView(ActionEntity actionEntity,
			ActionHandler actionHandler) {
		return execute(null, actionEntity, actionHandler);
	}

}
