/*
 * Plain record of one message row; callers read and write its public fields directly.
 */
package com.tormelin.db.entity;

/** A stored message (table message). */
public class MessageInfo {
    public long msgId;
    public long uid;
    public String nickName;
    public String msg;
    public String ts;
    public int type;
    public String act;
    public boolean isRead;
}
