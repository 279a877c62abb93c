/*
 * Implements UrlProxiable by deferring each proxy and retry method to the interface defaults,
 * adding behaviour only in onNetWorkError, which reports failed requests to AnalyticsSa. The
 * action id comes from the URL's actionid query parameter. The code comes from a ConnectException
 * when the throwable is one. No report is sent when the action id is missing.
 */
package com.tormelin.analytics;

import android.net.Uri;
import android.text.TextUtils;

import com.tormelin.extend.data.UrlProxiable;
import com.tormelin.net.utils.ConnectException;

public class NetWorkErrorProxy implements UrlProxiable
{
    public NetWorkErrorProxy()
    {
    }

    /**
     * The int argument is unused; this behaves like the no-arg constructor.
     */
    public NetWorkErrorProxy(int ignored)
    {
    }

    @Override
    public String qaNewUrl(String oldUrl)
    {
        return UrlProxiable.super.qaNewUrl(oldUrl);
    }

    @Override
    public boolean isProxyWork()
    {
        return UrlProxiable.super.isProxyWork();
    }

    @Override
    public boolean isQARetry()
    {
        return UrlProxiable.super.isQARetry();
    }

    @Override
    public boolean isForceRetry()
    {
        return UrlProxiable.super.isForceRetry();
    }

    @Override
    public String getRetryUrl(String oldUrl)
    {
        return UrlProxiable.super.getRetryUrl(oldUrl);
    }

    @Override
    public long getLanguageChangeTime()
    {
        return UrlProxiable.super.getLanguageChangeTime();
    }

    @Override
    public void onNetWorkError(String csUrl, Throwable throwable)
    {
        String actionId = "";

        // A URL that fails to parse leaves actionId empty, because the exception is swallowed.
        try
        {
            Uri uri = Uri.parse(csUrl);
            // Returns null when the URL has no actionid parameter; the isEmpty check below covers
            // that case.
            actionId = uri.getQueryParameter("actionid");
        }
        catch (Exception ex)
        {}

        int connectCode = 0;
        String message = "";

        if(throwable != null)
        {
            if(throwable instanceof ConnectException)
            {
                connectCode = ((ConnectException) throwable).code;
            }

            // The message stays empty only when there is no throwable; getMessage itself may
            // return null.
            message = throwable.getMessage();
        }

        // A URL without actionid produces no report even though the error occurred.
        if(!TextUtils.isEmpty(actionId)) {
            AnalyticsSa.reportNetworkError(csUrl,connectCode,message,actionId,throwable);
        }
    }
}
