/*
 * Handles "readbyte" by reading an integer "pull_tag" from the entity and passing it, together
 * with the entity, to the registered ByteReadListener.
 */
package com.tormelin.zone.ndaction;

import com.tormelin.mainutil.mutil.NumberUtils;

/**
 * 记录用户阅读ajax调用的动作
 */
public class ReadAjaxNdAction extends BaseNdAction {

	private ByteReadListener byteListener;

	@Override
	public String getActionName() {
		return "readbyte";
	}

	@Override
	protected int executeWithoutView(ActionEntity actionEntity,
			ActionHandler actionHandler) {
		if (actionEntity != null) {
			int pull_tag = NumberUtils.parseInt(
					actionEntity.getParam("pull_tag"), -1);			
			// A tag of -1 (the default given to parseInt) or an unset listener makes the call do
			// nothing. The listener's boolean result is ignored.
			if (pull_tag != -1 && byteListener != null) {
				byteListener.onByteReading(pull_tag,actionEntity);
			}

		}
		return 0;
	}

	public interface ByteReadListener {
		boolean onByteReading(int pullTag,ActionEntity entity);
	}


	public void setByteListener(ByteReadListener byteListener) {
		this.byteListener = byteListener;
	}

}
