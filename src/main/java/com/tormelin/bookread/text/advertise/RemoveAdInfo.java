package com.tormelin.bookread.text.advertise;

import com.tormelin.netprotocol.data.Response_20002_FootLink;

import java.util.ArrayList;

/** What the remove-ads popup offers for a chapter: its price in coins and the links beside it. */
public class RemoveAdInfo {
    /** Coins the chapter costs to read without ads. */
    public int price;
    public Data data;

    public static class Data {
        /** The charge offer (option 1): its text and the link it runs. */
        public Response_20002_FootLink chargeItem;
        /** Up to three links under the options. */
        public ArrayList<Response_20002_FootLink> footLinks;
    }
}
