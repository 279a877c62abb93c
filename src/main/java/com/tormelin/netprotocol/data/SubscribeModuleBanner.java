package com.tormelin.netprotocol.data;

import java.io.Serializable;

/** A banner sub module of the pay panel: its text, the link it opens and its tracking data. */
public class SubscribeModuleBanner implements Serializable {
    public String title;
    public String link;
    public String sensorsData;
}
