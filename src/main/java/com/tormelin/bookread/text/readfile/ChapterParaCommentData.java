package com.tormelin.bookread.text.readfile;

import com.tormelin.netprotocol.ProtocolData;

import java.util.ArrayList;

/** A chapter's paragraph comment summaries, with the hash of their JSON to spot changes. */
public class ChapterParaCommentData {
    public final ArrayList<ProtocolData.Response_31002_Item> items;
    public final int hash;
    /** From the server (not a cache). */
    public final boolean online;

    public ChapterParaCommentData(ArrayList<ProtocolData.Response_31002_Item> items, int hash, boolean online) {
        this.items = items;
        this.hash = hash;
        this.online = online;
    }
}
