package com.tormelin.netprotocol.data;

import java.io.Serializable;

/** The wording a third-party store requires on an item (its seal text and icon). */
public class ThirdSealVo implements Serializable {
    public String text;
    public String icon;
}
