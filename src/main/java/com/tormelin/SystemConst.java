package com.tormelin;

import com.tormelin.net.app.NetInit;

/** The server's web pages the app opens by address. */
public class SystemConst {
    /** The page for adding books to the shelf. */
    public static final String URL_ADD_BOOK = NetInit.getBaseUrl() + "pages/add_book.html";
    /** The page for putting the store's books on the shelf. */
    public static final String URL_ADD_SHELF_ONLINE = NetInit.getBaseUrl() + "pages/add_shelf_online.html";
}
