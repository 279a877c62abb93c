package com.tormelin.netprotocol.data;

import java.io.Serializable;

/** Another store product id of an item, by pay code (12: the store's own product). */
public class ChargeItemOther implements Serializable {
    public int code;
    public String itemId;
}
