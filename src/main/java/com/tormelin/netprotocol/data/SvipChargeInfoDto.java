package com.tormelin.netprotocol.data;

import java.io.Serializable;

/** Another store product id of an SVIP item, by pay code (12: the store's own product). */
public class SvipChargeInfoDto implements Serializable {
    public int code;
    public String itemId;
}
