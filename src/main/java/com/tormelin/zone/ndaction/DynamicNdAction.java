/*
 * Runs a server-defined action. execute downloads text from the entity's URL, and parseMessage
 * splits it into an optional dialog message and an optional chained action string. With a message,
 * a confirm dialog is shown on the main thread and the chain runs only on confirm; without one,
 * the chain runs at once. dialogMessage, pendingAction and webView are instance fields that are
 * never reset, so a reused instance keeps values from an earlier run.
 */
package com.tormelin.zone.ndaction;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import com.tormelin.R;
import com.tormelin.common.ToastUtil;
import com.tormelin.common.widget.dialog.CommonDialog;
import com.tormelin.download.DownloadManager;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class DynamicNdAction extends BaseNdAction {

	private static final int MSG_SHOW_DIALOG = 4501;
	private static final String MSG_PREFIX = "msg";
	private static final String ACTION_KEY = "action";
	private static final String PARAM_SEPARATOR = ":";
	private static final String SEGMENT_SEPARATOR = "$$";
	private static final String ACTION_PREFIX = ACTION_KEY + PARAM_SEPARATOR;
	private static final int MSG_PREFIX_LENGTH = (MSG_PREFIX + PARAM_SEPARATOR).length();
	private static final int SEPARATOR_LENGTH = SEGMENT_SEPARATOR.length();

	private WebView webView;
	private String dialogMessage = null;
	private String pendingAction = null;

	/**
	 * The chained string is parsed with the "action:" prefix and its name is looked up as another
	 * action. A null entity or action is skipped. Any throwable is logged and swallowed, so it
	 * never reaches the dialog click or execute.
	 */
	private void executeAction(WebView webView) {
		try {
			ActionEntity actionEntity = ActionEntity.parse(pendingAction, ACTION_PREFIX);
			if (actionEntity != null) {
				BaseNdAction nextAction = getAction(getActivity(), actionEntity.getName());
				if (nextAction != null) {
					nextAction.setActivity(getActivity());
					nextAction.run(webView, actionEntity, null);
				}
			}
		} catch (Throwable e) {
			Log.e("DynamicNdAction", "chained action failed: " + pendingAction, e);
		}
	}

	/**
	 * 解析该对象，获取消息字符串和action对象
	 * 
	 * @param message
	 *            信息字符串
	 */
	private void parseMessage(String message) {
		// For example, "msg:Hello$$action:read" gives dialogMessage "Hello" and pendingAction
		// "action:read". "msg:Hello" sets only the message, and "action:go" is stored whole as the
		// action. Text starting with neither prefix changes nothing.
		if (message.startsWith(MSG_PREFIX)) {
			int indexOf = message.indexOf(SEGMENT_SEPARATOR);
			if (indexOf < 0) {
				dialogMessage = message.substring(MSG_PREFIX_LENGTH);
			} else if (indexOf >= MSG_PREFIX_LENGTH) {
				dialogMessage = message.substring(MSG_PREFIX_LENGTH,
						indexOf);
				pendingAction = message.substring(indexOf + SEPARATOR_LENGTH);
			} else {
				ToastUtil.showToast(R.string.msg_error);
			}
		}else if (message.startsWith(ACTION_KEY)) {
			pendingAction = message;
		}
		
	}

	/**
	 * The handler is bound to the main looper, so the dialog is built and shown on the UI thread
	 * whichever thread execute runs on.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == MSG_SHOW_DIALOG) {
				CommonDialog.Builder v_DHHDailog = new CommonDialog.Builder(getActivity());
				
				v_DHHDailog
						.setTitle(R.string.msg_title)
						.setMessage(dialogMessage)
						.setPositiveButton(R.string.common_btn_confirm,
								new DialogInterface.OnClickListener() {

									@Override
									@SensorsDataInstrumented
									public void onClick(DialogInterface dialog,
											int which) {
										// Confirm runs the chain with the WebView saved in
										// execute. Cancel only closes the dialog.
										executeAction(webView);
										dialog.dismiss();
										SensorsDataAutoTrackHelper.trackDialog(dialog, which);
									}
								});
				v_DHHDailog.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {

							@Override
							@SensorsDataInstrumented
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
								SensorsDataAutoTrackHelper.trackDialog(dialog, which);
							}
						});
				// If the activity is finishing or destroyed, no dialog appears and the chain never
				// runs.
				if (!getActivity().isFinishing()
						&& !getActivity().isDestroyed()) {
					v_DHHDailog.show();
				}
			}
		}
	};

	@Override
	public String getActionName() {
		return "__dynamic";
	}

	@Override
	protected int execute(WebView webView, ActionEntity actionEntity,
			ActionHandler actionHandler) {
		this.webView = webView;
		int result;

		String url = actionEntity.getUrl();

		DownloadManager downloadConfig = DownloadManager.getInstance();

		String message = downloadConfig.downloadString(url, -1);
		// An empty or null download returns -1. Otherwise 0 is returned right away, before any
		// dialog is answered.
		if (!TextUtils.isEmpty(message)) {
			parseMessage(message);
			if (!TextUtils.isEmpty(dialogMessage)) {
				handler.sendEmptyMessage(MSG_SHOW_DIALOG);
				result = 0;
			} else {
				executeAction(webView);
				result = 0;
			}
		}else{
			result = -1;
		}

		return result;
	}

	@Override
	protected int executeWithoutView(ActionEntity actionEntity,
			ActionHandler actionHandler) {
		return execute(null, actionEntity, actionHandler);
	}

}
