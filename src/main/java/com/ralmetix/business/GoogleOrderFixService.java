package com.ralmetix.business;

import com.ralmetix.LocalPriceDataCheckHelper;
import com.ralmetix.app.OrderFixService;

/**
 * Google Play's order-fix service. Its step: the local prices of the items saved for it are asked
 * of the store (GoodsInfoService); the store's purchases are only ever credited by the server,
 * so nothing is credited here.
 */
public class GoogleOrderFixService extends OrderFixService {

    /** One step of the chain has ended; the next may run. */
    public interface StepCompleteListener {
        void onComplete();
    }

    @Override
    protected void fix(Runnable done) {
        LocalPriceDataCheckHelper.INSTANCE.queryStorePrices(this, done);
    }
}
