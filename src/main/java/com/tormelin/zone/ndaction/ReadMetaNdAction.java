/*
 * Shared base for read-related actions. executeWithoutView records the entity's "clickId" and then
 * calls the onExecute hook only if that click is still current in the StyleActivity. The
 * main-looper handler accepts messages to start an activity, show or hide the waiting indicator,
 * or hide it when the activity is disabled. Start requests are checked against the current click
 * again when they are handled, so a stale click blocks both the hook and any queued start.
 */
package com.tormelin.zone.ndaction;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.WebView;

import com.tormelin.frame.activity.BaseActivity;
import com.tormelin.bookshelf.BookShelfActivity;
import com.tormelin.zone.style.StyleActivity;

public abstract class ReadMetaNdAction extends BaseNdAction {

	/**
	 * When true, listen-type actions add auto-play extras to the intent they start.
	 */
	protected boolean autoPlay = false;
	protected static final int MSG_HIDE_WAITING = 0;
	protected static final int MSG_SHOW_WAITING = 1;
	protected static final int MSG_START_ACTIVITY = 2;
	protected static final int MSG_CHECK_ENABLED = 3;
	protected Handler handler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MSG_START_ACTIVITY:
				if (isCurrentStyle()) {
					Object object = msg.obj;
					if (object != null && object instanceof Intent) {
						Intent intent = (Intent) object;
						// Only for "listenbook" or "listenonline" with autoPlay set, the intent is
						// marked to play from the bookshop with auto-scroll off.
						if ((ReadMetaNdAction.this.getActionName().equals(
								"listenbook") || ReadMetaNdAction.this
								.getActionName().equals("listenonline"))
								&& autoPlay) {
							intent.putExtra("key_auto_scroll", false);
							intent.putExtra(
									"key_auto_playbook_from_bookshop",
									1);
						}
						getActivity().startActivity(intent);
					}
				}
				break;
			case MSG_SHOW_WAITING:
				showWaiting2();
				break;
			case MSG_HIDE_WAITING:
				hideWaiting2();
				break;
			case MSG_CHECK_ENABLED:
				// Only BookShelfActivity is checked (the search screen is not in this build).
				if (getActivity() != null 
						&& (getActivity() instanceof BookShelfActivity)) {
					if(!((BaseActivity) getActivity()).isEnable()){
						hideWaiting2();
					}
				}
				break;
			default:
				super.handleMessage(msg);
			}
		};
	};
	private String clickId;
	/**
	 * Hook for subclasses that runs only when isCurrentStyle passes. It does nothing here.
	 */
	protected void onExecute(ActionEntity actionEntity, ActionHandler inputHandler) {

	}

	@Override
	protected int execute(WebView webView, ActionEntity actionEntity, ActionHandler inputHandler) {
		return executeWithoutView(actionEntity, inputHandler);
	}

	@Override
	protected int executeWithoutView(ActionEntity actionEntity, ActionHandler inputHandler) {
		if (actionEntity != null) {
			// A null entity keeps the clickId from the previous run.
			clickId = actionEntity.getParam("clickId");
		}
		if (isCurrentStyle()) {
			onExecute(actionEntity, inputHandler);
		}
		return 0;
	}

	/**
	 * Returns false only when the activity is a StyleActivity, a clickId is set, and the activity
	 * is inactive or its current click id differs. For example, clickId "7" with current id 9
	 * returns false. A non-numeric clickId on an active StyleActivity throws
	 * NumberFormatException.
	 */
	protected boolean isCurrentStyle(){
		boolean current = true;
		Activity activity = getActivity();
		if (activity != null) {
			if(!TextUtils.isEmpty(clickId) && activity instanceof StyleActivity){
				StyleActivity styleActivity = (StyleActivity) activity;
				if(!styleActivity.isActive() || styleActivity.getCurrentClickId() != Integer.parseInt(clickId)){
					current = false;
				}
			}
		}
		return current;
	}
	protected void showWaiting2() {
		Activity activity = getActivity();
		if (activity == null) {
			return;
		}
		// StyleActivity is checked first and gets its own three-argument showWaiting. Other
		// BaseActivity screens use the two-argument form, and any other activity shows nothing.
		if (activity instanceof StyleActivity) {
			((StyleActivity) activity).showWaiting(false, true, 1);
		} else if (activity instanceof BaseActivity) {
			((BaseActivity) activity).showWaiting(true, 1);
		}
	}

	protected void hideWaiting2() {
		Activity activity = getActivity();
		if (activity == null) {
			return;
		}
		// Only BaseActivity instances can hide the indicator. Other activities are left as they
		// are.
		if (activity instanceof BaseActivity) {
			((BaseActivity) activity).hideWaiting();
		}
	}
}
