package com.tormelin.netprotocol.data;

import java.util.ArrayList;

/** The comments shown on the detail page and how many the book has. */
public class DetailCommentDto {
    public long commentCount;
    public ArrayList<DetailCommentInfoDto> comments;
}
