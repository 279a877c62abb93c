/*
 * Repairs orders of a given type through KotlinUtils.runOnIoSafely: types 8, 1 and 6 first
 * re-check local prices (type 8 also public prices), then OrderFixer runs for every type.
 */
package com.tormelin.home;

import com.tormelin.ApplicationInit;
import com.tormelin.frame.kotlin.KotlinUtils;
import com.ralmetix.LocalPriceDataCheckHelper;
import com.ralmetix.business.OrderFixer;

public class PayBusinessWork {
    public static void repairOrders(final int type) {
        KotlinUtils.INSTANCE.runOnIoSafely(null, new Runnable() {
            @Override
            public void run() {
                try {
                    final boolean isWeb = type == 8;
                    if (isWeb) {
                        LocalPriceDataCheckHelper.INSTANCE.checkPublicPrices();
                    }

                    if (isWeb || type == 1 || type == 6) {
                        LocalPriceDataCheckHelper.INSTANCE.checkPrices();
                    }

                } catch (Exception ignore) {
                }

                new OrderFixer(ApplicationInit.appContext, type).fix();
            }
        });
    }
}
