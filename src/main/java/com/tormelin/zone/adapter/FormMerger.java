package com.tormelin.zone.adapter;

import com.tormelin.netprotocol.ProtocolData;

/**
 * Folds a tab's fresh content (a "refresh" pull) into the tab shown: its items and paging.
 */
public class FormMerger {
    public static void merge(ProtocolData.PortalForm shown, ProtocolData.PortalForm fresh) {
        shown.dataItemList = fresh.dataItemList;
        shown.pageIndex = fresh.pageIndex;
        shown.pageSize = fresh.pageSize;
        shown.recordNum = fresh.recordNum;
        shown.pageParams = fresh.pageParams;
    }
}
