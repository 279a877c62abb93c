/*
 * Each constant pairs the path of a tracked element with the element id reported for it. The
 * values are set once by the constructor and read through the public final fields.
 */
package com.tormelin.analytics;

/**
 * Where on screen a tracked element is (path) and its element id.
 */
public enum SaConst {
    /**
     * Of all the constants, only this one uses different texts for its path and its id.
     */
    DefaultSource("default", ""),
    STORE_BOOK("store_book", "store_book"),
    STORE_S17("store_s17", "store_s17"),
    STORE_HEADER("store_header", "store_header"),
    ADD_TO_SHELF("add_to_shelf", "add_to_shelf"),
    PUSH_CLICK("push_click", "push_click"),
    DetailAddShelf("detail_add_shelf", "detail_add_shelf"),
    DetailRead("detail_read", "detail_read"),
    DetailBatchDownload("detail_batch_download", "detail_batch_download"),
    DetailFans("detail_fans", "detail_fans"),
    DETAIL_MARKET("detail_market", "detail_market"),
    SHOP_COIN_ITEM("shop_coin_item", "shop_coin_item"),
    SHOP_DAILY_BONUS("shop_daily_bonus", "shop_daily_bonus"),
    SHOP_ACT_RECHARGE("shop_act_recharge", "shop_act_recharge"),
    ModuleNameForBookStore("book_store", "book_store"),
    CHAPTER_PAY("chapter_pay", "chapter_pay"),
    CHAPTER_PAY_THIRD("chapter_pay_third", "chapter_pay_third"),
    CHAPTER_PAY_BANNER("chapter_pay_banner", "chapter_pay_banner");

    /**
     * For every constant except DefaultSource, path and elementId hold the same text.
     */
    public final String path;
    public final String elementId;

    SaConst(String path, String elementId) {
        this.path = path;
        this.elementId = elementId;
    }
}
