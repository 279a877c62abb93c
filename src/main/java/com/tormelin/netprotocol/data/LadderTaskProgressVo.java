package com.tormelin.netprotocol.data;

/** A step of a progressive task (e.g. read 10, 30, 60 minutes). */
public class LadderTaskProgressVo {
    public int value;
    public String text;
    public boolean reached;
}
