package com.tormelin.analytics;

/**
 * Where a tracked click or exposure happened: the position code sent with it.
 */
public enum SaConst {
    SHOP_COIN_ITEM("shop_coin_item"),
    SHOP_DAILY_BONUS("shop_daily_bonus"),
    SHOP_ACT_RECHARGE("shop_act_recharge");

    public final String code;

    SaConst(String code) {
        this.code = code;
    }
}
