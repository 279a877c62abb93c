package com.ralmetix.util;

import com.ralmetix.app.PayChannelFactory;

/** The payment library's settings: the kinds of payment, by pay code. */
public class PayConfigs {
    public enum Category {
        GOOGLE_PLAY(PayChannelFactory.GOOGLE_PLAY);

        public final int payCode;

        Category(int payCode) {
            this.payCode = payCode;
        }
    }
}
