/*
 * Holds the text, link, type and timers of a welfare-center button.
 */
package com.tormelin.netprotocol.data;

import java.util.Objects;

public class WelfareCenterBtnInfoVo {
    // 按钮显示文字
    public String btnTitle;
    // 按钮下方文字
    public String btnSubTitle;
    // 按钮跳转地址
    public String btnLink;
    /**
     * 按钮类型
     */
    public int btnType;
    // 浏览页面的秒数
    public int browsingSeconds;
    // 按钮最小停留时间
    public int guideSeconds;


    @Override
    public int hashCode() {
        // guideSeconds is left out, so buttons that differ only in it hash alike.
        return Objects.hash(btnTitle, btnSubTitle, btnLink, btnType, browsingSeconds);
    }
}
