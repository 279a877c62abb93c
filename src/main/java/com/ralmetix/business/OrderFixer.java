package com.ralmetix.business;

import android.content.Context;
import android.os.Bundle;

import com.ralmetix.app.PayServiceHelper;

/**
 * Asks every registered pay agent to look again at its unfinished orders, telling it which
 * kind of work asked (type).
 */
public class OrderFixer {
    public static final String KEY_TYPE = "type";

    private final Context context;
    private final int type;

    public OrderFixer(Context context, int type) {
        this.context = context;
        this.type = type;
    }

    public void fix() {
        if (context == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_TYPE, type);
        PayServiceHelper.fixOrders(bundle);
    }
}
