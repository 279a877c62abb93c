package com.tormelin.netprotocol.data;

/**
 * One message from the server (3011) or a push: who sent it to whom, its text, the nd action it
 * opens, its type (0 system, 1 private, 9 refresh), the launcher badge and the push's tracking
 * title and text. msgid 0 means no message.
 */
public class MsgInfo {
    public long msgid;
    public long uid;
    public long touid;
    public String nick;
    public String head;
    public String headFrameUrl;
    public String msg;
    public String newMsg;
    public String ts;
    public int type;
    public String act;
    public String sensorsdata;
    public long ts2;
    public int source;
    public int isvip;
    public String badge;
    public String push_title;
    public String push_text;
}
