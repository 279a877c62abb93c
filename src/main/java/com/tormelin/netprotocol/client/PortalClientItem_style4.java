package com.tormelin.netprotocol.client;

import com.alibaba.fastjson.annotation.JSONType;
import com.tormelin.netprotocol.ProtocolData;

/**
 * A search item of a style page (form style WIN_MIX); shows the page's search key.
 */
@JSONType(typeName = "4")
public class PortalClientItem_style4 extends ProtocolData.PortalItem_BaseStyle {
    public String searchKey;

    public void setsearchKey(String searchKey) {
        this.searchKey = searchKey;
    }
}
