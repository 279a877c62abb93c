package com.tormelin.netprotocol.data;

import com.tormelin.netprotocol.ProtocolData;

import java.util.ArrayList;

/**
 * A module of the welfare page, by moduleType: 6102 sign-in, 6104 banners, 100/6103 tasks (the
 * first num shown, the rest folded), 6201/6202 book lists.
 */
public class WelfareModuleVo {
    public int moduleType;
    public String title;
    public int num;
    public ArrayList<TaskVo> tasks;
    public WelfareCenterSignInfoVo signInfo;
    public ArrayList<BannerVo> banners;
    public ProtocolData.BookListViewDto bookListViewDto;
    public String sensorsData;

    public static class BannerVo {
        public String img;
        public String ndaction;
    }
}
