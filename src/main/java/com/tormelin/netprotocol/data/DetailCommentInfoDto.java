package com.tormelin.netprotocol.data;

import java.util.ArrayList;

/**
 * One comment on the detail page. supportList names who liked it, joined by the zan_divider
 * string; hasSupport is whether this user did.
 */
public class DetailCommentInfoDto {
    public long commentId;
    public String content;
    public String senderName;
    public String senderNameHref;
    public int score;
    public String headUrl;
    public String headFrameUrl;
    public ArrayList<String> iconList;
    public String supportList = "";
    public int supportNum;
    public boolean hasSupport;
    public int commentNum;
    public ArrayList<CommentReplyItem> replyList;
    public String chapterName;
    public String sendTime;
    /** 1 for a comment on a paragraph of a chapter. */
    public int isParagraph;
    /** The comment is this user's own, so it may be deleted. */
    public boolean canDelete;
}
