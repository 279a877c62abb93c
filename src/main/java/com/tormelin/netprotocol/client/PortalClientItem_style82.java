package com.tormelin.netprotocol.client;

import com.alibaba.fastjson.annotation.JSONType;
import com.tormelin.netprotocol.ProtocolData;

/**
 * A search item of a style page (form style STYLE_82); shows the page's search key.
 */
@JSONType(typeName = "82")
public class PortalClientItem_style82 extends ProtocolData.PortalItem_BaseStyle {
    public String searchKey;

    public void setsearchKey(String searchKey) {
        this.searchKey = searchKey;
    }
}
