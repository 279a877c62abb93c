package com.tormelin.netprotocol.data;

/** A link of a chapter's pay screen: its text and the link (an nd action or a page) it runs. */
public class Response_20002_FootLink {
    public String title;
    public String linkUrl;
}
