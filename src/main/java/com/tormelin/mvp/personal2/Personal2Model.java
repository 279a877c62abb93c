package com.tormelin.mvp.personal2;

import com.tormelin.netprotocol.ProtocolData;

import java.util.List;

/**
 * The personal centre's banners from the last 1204 answer.
 */
public class Personal2Model implements Personal2.Model {
    private List<ProtocolData.Response_1204_Banners> banners;

    @Override
    public void setBanners(List<ProtocolData.Response_1204_Banners> data) {
        banners = data;
    }

    /** The banner to show: the first one, or null when there is none. */
    @Override
    public ProtocolData.Response_1204_Banners getBanner() {
        return banners == null || banners.isEmpty() ? null : banners.get(0);
    }
}
