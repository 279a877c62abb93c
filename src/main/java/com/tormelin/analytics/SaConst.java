package com.tormelin.analytics;

/**
 * Where a tracked click happened: the position code sent with it.
 */
public enum SaConst {
    PUSH_CLICK("push_click");

    public final String code;

    SaConst(String code) {
        this.code = code;
    }
}
