package com.tormelin.netprotocol.data;

/** A game of a play-games task. */
public class GameTaskInfoVo {
    public long appGameId;
    public String title;
    public String icon;
    public int taskStatus;
    public String btnText;
    public String btnNdaction;
}
