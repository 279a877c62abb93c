/*
 * Handles "readmsg" by opening SamsDetailActivity for a user described by the entity's parameters.
 * buildIntent is public and static and needs only a Context; execute starts its result only when
 * it is non-null.
 */
package com.tormelin.zone.ndaction;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.webkit.WebView;

import com.tormelin.bookshelf.usergrade.SamsDetailActivity;
import com.tormelin.zone.personal.MessageMetaData;

import model.UserInfo;

/**
 * 阅读用户的个人信息
 */
public class ReadMsgNdAction extends BaseNdAction {

	/**
	 * Returns null unless userid, nick and headurl are all non-empty. headFrameUrl is optional and
	 * becomes "" when missing. The user is sent as a MessageMetaData.Entry under the
	 * "message_user" extra.
	 */
	public static Intent buildIntent(Context context,ActionEntity actionEntity){
		String userid = actionEntity.getParam("userid");
		String nick = actionEntity.getParam("nick");
		String headurl = actionEntity.getParam("headurl");
		String headFrameUrl = actionEntity.getParam("headFrameUrl");
		if(TextUtils.isEmpty(headFrameUrl)){
			headFrameUrl = "";
		}
		if(TextUtils.isEmpty(userid) || TextUtils.isEmpty(headurl) || TextUtils.isEmpty(nick)){
			return null;
		}
		Intent intent = createIntentFor(context, actionEntity, SamsDetailActivity.class);
		UserInfo userInfo = new MessageMetaData.Entry();
		userInfo.uid = userid;
		userInfo.nickName = nick;
		userInfo.headUrl = headurl;
		userInfo.headFrameUrl = headFrameUrl;
		intent.putExtra("message_user", userInfo);
		return intent;
	}
	@Override
	public String getActionName() {
		return "readmsg";
	}

	@Override
	protected int execute(WebView webView, ActionEntity actionEntity, ActionHandler actionHandler) {
		Activity activity = getActivity();
		// Both an activity and an entity are needed, or nothing starts. In every case 0 is
		// returned.
		if (activity != null && actionEntity != null) {
			Intent intent = buildIntent(activity,actionEntity);
			if(intent != null)
			activity.startActivity(intent);
		}
		return 0;
	}

	@Override
	protected int executeWithoutView(ActionEntity actionEntity, ActionHandler actionHandler) {
		return execute(null, actionEntity, actionHandler);
	}

}
