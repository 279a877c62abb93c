package com.tormelin.netprotocol.data;

import java.io.Serializable;

/** A straight-down price cut of an activity: the amount taken off (cents) and its text. */
public class StraightDownDto implements Serializable {
    public int amount;
    public String text;
}
