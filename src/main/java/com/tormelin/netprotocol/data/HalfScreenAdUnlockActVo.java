package com.tormelin.netprotocol.data;

public class HalfScreenAdUnlockActVo {
	public int popType;		// 弹窗类型:0 广告 其它无
	public String title;
	public String content;
	public String btnText;
	public String btnNdaction;
	// 最小停留秒数
	public int guideSeconds;
	// 浏览页面可点击，倒计时秒数
	public int browsingSeconds;
	// browsingSeconds 未倒计完成前的提示文案
	public String browsingText;
	/** 用来上报神策 */
	public String sensorsData;
	// 额外埋点数据
	public String extraParam;

	/**
	 * Only popType 0 counts as an ad. An int field defaults to 0, so an instance whose popType was
	 * never set also returns true.
	 */
	public boolean isAdType() {
		return popType == 0;
	}
}
