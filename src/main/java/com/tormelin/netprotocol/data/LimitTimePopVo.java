package com.tormelin.netprotocol.data;

import java.io.Serializable;

/** The popup announcing a limited-time price: its title, text and button. */
public class LimitTimePopVo implements Serializable {
    public String title;
    public String content;
    public String btnText;
}
