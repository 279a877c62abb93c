package com.tormelin.netprotocol.data;

import java.io.Serializable;

/**
 * Base of the priced store items: prices come in cents (e.g. 499 for 4.99); the client marks an
 * item exposed once it has reported it.
 */
public class AbsMoneyPrice implements Serializable {
    public transient boolean exposed;

    public AbsMoneyPrice() {
    }

    public AbsMoneyPrice(AbsMoneyPrice src) {
        if (src != null) {
            exposed = src.exposed;
        }
    }

    public void clearExposureData() {
        exposed = false;
    }

    /** A price in cents as the currency's unit (499 gives 4.99). */
    public float getActualPriceYuan(int cents) {
        return cents / 100f;
    }
}
