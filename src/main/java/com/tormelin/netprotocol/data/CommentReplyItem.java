package com.tormelin.netprotocol.data;

/** A reply under a comment. */
public class CommentReplyItem {
    public String senderName;
    public String content;
    public String toName;
    public String replyHref;
}
