/*
 * A pager tab for one book-store channel, holding the channel data, its scheme id and a
 * pending-refresh mark. It also times how long the channel takes to load. markLoadStart stamps the
 * start, and reportLoadTime sends the elapsed time together with a value taken from the channel's
 * extra data.
 */
package com.tormelin.zone;

import androidx.annotation.Nullable;

import com.tormelin.analytics.AnalyticsSa;
import com.tormelin.common.view.PagerTabIndicator;
import com.tormelin.netprotocol.ProtocolData;

public class BookStoreFrame extends PagerTabIndicator.PagerTab {
    public ProtocolData.ChannelDto channel;
    public int schemeId;
    public boolean pendingRefresh;
    public long loadStartTime = -1;

    public BookStoreFrame(String title) {
        super(title, 0, 0);
    }

    @Override
    public String getTrackPosition() {
        return channel.trackPosition;
    }

    // 判断是否是同一个频道
    public boolean isSameChannel(@Nullable BookStoreFrame oldFrame) {
        // True only when both frames have a channel and share both the scheme id and the channel
        // id; a null old frame gives false.
        return oldFrame != null && oldFrame.channel != null && this.schemeId == oldFrame.schemeId && this.channel != null && channel.channelId == oldFrame.channel.channelId;
    }

    public long parseLoadTime() {
        long loadTime = 0;
        try{
            String[] exDatas = channel.extData.split("&");
            for (String item : exDatas) {
                if (item.contains("loadtimeposition=")) {
                    // Adding 17 skips the "loadtimeposition=" prefix, so
                    // "a=1&loadtimeposition=300" yields 300. A later match overwrites an earlier
                    // one, and a parse failure is caught, leaving the last good value or 0.
                    loadTime = Long.valueOf(item.substring(item.indexOf("loadtimeposition=")+17));
                }
            }
        }catch (Throwable e){
            e.printStackTrace();
        }

        return  loadTime;

    }

    public void markLoadStart(){
        // -1 means not started. reportLoadTime sets it to 0 afterwards, so it is never stamped
        // again and the frame reports once.
        if(loadStartTime==-1){
            loadStartTime =System.currentTimeMillis();
        }
    }

    public void reportLoadTime() {
        if(channel==null){
            return;
        }
        long loadTime = parseLoadTime();
        if (loadTime > 0 && loadStartTime > 0) {
            AnalyticsSa.trackFrameLoadTime(loadTime,System.currentTimeMillis() -loadStartTime,channel.channelId);
            //一个框架只上报一次
            loadStartTime =0;
        }
    }
}
