package com.ralmetix.web;

import android.webkit.WebViewClient;

/** The payment library's web client for pay pages. */
public class RalmeTixWebViewClient extends WebViewClient {
    /** Told how a pay link a pay agent took over (PayAgent.interceptWebPay) ended. */
    public interface H5PayCallBack {
    }
}
