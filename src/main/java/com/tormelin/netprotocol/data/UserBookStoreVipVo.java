package com.tormelin.netprotocol.data;

/**
 * The store's VIP row: the user's VIP state and where its button leads.
 */
public class UserBookStoreVipVo {
    public String title;
    public String subTitle;
    public String buttonText;
    public String href;
}
