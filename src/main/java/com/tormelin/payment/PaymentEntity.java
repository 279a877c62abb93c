package com.tormelin.payment;

import com.tormelin.zone.novelzone.ROBookChapter;

/** A chapter to pay for and fetch: the chapter, its app path, where its text is served, the link that asked, whether it must be bought. */
public class PaymentEntity {
    public final ROBookChapter chapter;
    private final String path;
    public final String downloadUrl;
    public final String actionUrl;
    public final boolean needPay;
    private String returnMessage;

    public PaymentEntity(ROBookChapter chapter, String path, String downloadUrl, String actionUrl, boolean needPay) {
        this.chapter = chapter;
        this.path = path;
        this.downloadUrl = downloadUrl;
        this.actionUrl = actionUrl;
        this.needPay = needPay;
    }

    /** The chapter's app path ("/download/<book>/<index>.txt"). */
    public String getPath() {
        return path;
    }

    /** What the server said when the chapter was bought, for the reader. */
    public String getReturnMessage() {
        return returnMessage;
    }

    void setReturnMessage(String returnMessage) {
        this.returnMessage = returnMessage;
    }
}
