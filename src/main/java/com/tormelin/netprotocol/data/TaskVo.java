/*
 * Holds one task shown to the user: its type and style, texts, progress toward a condition value,
 * rewards, books, game subtasks and a client-side countdown. The countdown values are local state
 * kept out of serialization and reset together by clearCountDown. hashCode summarises the task's
 * content.
 */
package com.tormelin.netprotocol.data;

import com.alibaba.fastjson.annotation.JSONField;
import com.tormelin.netprotocol.ProtocolData;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class TaskVo {
	public String name;
	public int taskType;
	// 任务样式类型
	public int taskStyleType;
	// 任务标题
	public String title;
	// 任务副标题
	public String subhead;
	// 任务按钮标签，根据任务类型定义其需要的内容，当没有角标的时候不需要此字段
	public String cornerMark;
	// 任务按钮限定文字，根据任务类型定义其语意，当没有按钮的时候不需要此字段
	public String btnText;
	// 任务条件值，根据任务类型定义其所需达到的完成条件值
	public int taskConditionValue;
	// 任务当前进度，根据任务类型定义其完成条件当下的进度
	public int taskProgress;

	public int taskStatus;
	public int getCount;

	public long getTime;
	public ArrayList<TaskRewardVo> rewards;
	public ArrayList<LadderTaskProgressVo> ladderTaskProgress;
	public ArrayList<ProtocolData.BookInfoViewDto> books;
	public int sort;
	public int taskId;
	public String btnNdaction;
	/**
	 * Excluded from fastjson serialization, like countDownEndTime, so only hasCountDown of the
	 * countdown state is written out.
	 */
	@JSONField(serialize = false)
	public int countDown;
	public boolean hasCountDown;
	/** 倒计时结束时间 */
	@JSONField(serialize = false)
	public long countDownEndTime;
	public List<GameTaskInfoVo> gameTasks;
	public String sensorsData;
	// 任务在浏览页面的秒数
	public int browsingSeconds;
	// 进入页面后的最小停留时间
	public int guideSeconds;

	// 浏览三页任务类型
	public static final int BROWSE_THIRD_PAGE_TASK_TYPE = 121;

	/**
	 * Resets all three countdown fields together, so hasCountDown cannot stay true while the end
	 * time is zero.
	 */
	public void clearCountDown() {
		countDown = 0;
		countDownEndTime = 0;
		hasCountDown = false;
	}

	@Override
	public int hashCode() {
		// countDown, countDownEndTime, getCount and browsingSeconds are not hashed, so changing
		// only them leaves the hash unchanged.
		return Objects.hash(name, taskType, taskStyleType, title, subhead, cornerMark, btnText, taskConditionValue,
						taskProgress, taskStatus, getTime, rewards, ladderTaskProgress, books, sort, taskId, btnNdaction,
						gameTasks, sensorsData, hasCountDown,guideSeconds);
	}

	public boolean isBrowseThirdPageTask() {
		return taskType == BROWSE_THIRD_PAGE_TASK_TYPE;
	}
}
