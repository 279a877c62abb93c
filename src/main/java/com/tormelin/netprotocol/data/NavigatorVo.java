package com.tormelin.netprotocol.data;

/** A welfare tab: type 1 opens successorContent (a link), type 2 scrolls to the module of that type. */
public class NavigatorVo {
    public String title;
    public int successorType;
    public String successorContent;
}
