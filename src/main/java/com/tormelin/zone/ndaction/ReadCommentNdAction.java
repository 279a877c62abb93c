/*
 * Handles "readcomment" like ReadAjaxNdAction. When no callback has been set, it instead calls
 * ByteReadCallback.onByteReading on the current activity through reflection.
 */
package com.tormelin.zone.ndaction;

import java.lang.reflect.Method;

import com.tormelin.mainutil.mutil.NumberUtils;

public class ReadCommentNdAction extends BaseNdAction {

	private ByteReadCallback byteListener;

	@Override
	public String getActionName() {
		return "readcomment";
	}

	@Override
	protected int executeWithoutView(ActionEntity actionEntity, ActionHandler actionHandler) {
		if (actionEntity != null) {
			int pull_tag = NumberUtils.parseInt(actionEntity.getParam("pull_tag"), -1);
			if (pull_tag != -1) {
				if (byteListener != null) {
					byteListener.onByteReading(pull_tag, actionEntity);
				} else {
					try {
						// The interface method is looked up by name with (int, ActionEntity).
						// Invoking it on an activity that does not implement ByteReadCallback, or
						// on a null activity, throws, and that exception is swallowed like any
						// other here.
						Method method = ByteReadCallback.class.getMethod("onByteReading", new Class<?>[] { Integer.TYPE, ActionEntity.class });
						if (method != null) {
							method.invoke(getActivity(), pull_tag, actionEntity);
						}
					} catch (Exception ex) {
						ex.getMessage();
					}
				}

			}

		}
		return 0;
	}

	public interface ByteReadCallback {
		boolean onByteReading(int pullTag, ActionEntity entity);
	}

	public void setByteListener(ByteReadCallback byteListener) {
		this.byteListener = byteListener;
	}

}
