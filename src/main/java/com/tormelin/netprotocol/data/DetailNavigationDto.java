package com.tormelin.netprotocol.data;

/**
 * The detail page's bottom bar: whether the book is collected (on the shelf), the read link and
 * the batch-buy entry.
 */
public class DetailNavigationDto {
    public boolean hasCollect;
    public String readLink;
    public BatchBuy batchBuy;

    /** The batch download/buy entry: its tip, the discount's countdown and the purchase URL. */
    public static class BatchBuy {
        public String prompt;
        public String actionUrl;
        public DetailActiveDataDto activeData;
    }
}
