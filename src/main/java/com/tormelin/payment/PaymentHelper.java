package com.tormelin.payment;

import com.tormelin.zone.novelzone.ROBookChapter;

/** Whether a chapter has to be bought before it is read. */
public class PaymentHelper {
    /** A charged chapter this user has not bought (as the chapter list said) with a price. */
    public static boolean isNeedPay(String bookId, String actionUrl, ROBookChapter chapter) {
        return chapter != null && chapter.isCharge() && chapter.price > 0;
    }
}
