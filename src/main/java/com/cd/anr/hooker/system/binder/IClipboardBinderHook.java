/*
 * Gives BinderHook the clipboard service's name, the IClipboard Stub and the clipboard handle.
 * There is no onInstalled here, so only ServiceManager's cache holds the proxy and a clipboard
 * manager that already holds its service keeps calling it directly.
 */
package com.cd.anr.hooker.system.binder;

import android.content.Context;

import com.cd.anr.hooker.system.BaseHookHandle;
import com.cd.anr.hooker.system.handle.IClipboardHookHandle;

/** The clipboard service behind IClipboardHookHandle (clipboard managers made from then on). */
public class IClipboardBinderHook extends BinderHook {
    public IClipboardBinderHook(Context hostContext) {
        super(hostContext);
    }

    @Override
    protected BaseHookHandle createHookHandle() {
        return new IClipboardHookHandle(mHostContext);
    }

    @Override
    protected String getServiceName() {
        return Context.CLIPBOARD_SERVICE;
    }

    @Override
    protected String getStubClassName() {
        return "android.content.IClipboard$Stub";
    }
}
