package com.tormelin.zone.style;

import com.tormelin.netprotocol.ProtocolData;

/**
 * Paging of a style page's form: the page shown, its size, how many items there are in all, and
 * the form whose items the next page adds to.
 */
public class PageState {
    public final ProtocolData.PortalForm form;
    public int pageIndex;
    public int pageSize;
    public int recordNum;

    public PageState(ProtocolData.PortalForm form) {
        this.form = form;
        this.pageIndex = form.pageIndex;
        this.pageSize = form.pageSize;
        this.recordNum = form.recordNum;
    }

    /** Whether the form has items beyond the pages loaded. */
    public boolean hasMore() {
        return pageIndex * pageSize < recordNum;
    }
}
