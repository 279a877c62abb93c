/*
 * Gives BinderHook the content service's name, taken from ContentObserverHooker, the
 * IContentService Stub and the handle that intercepts registerContentObserver. ContentResolver
 * keeps its service in the static sContentService, so onInstalled puts the proxy there too, and
 * registrations through ContentResolver reach the handle even when it already held the service.
 */
package com.cd.anr.hooker.system.binder;

import android.content.ContentResolver;
import android.content.Context;

import com.cd.anr.hooker.checker.ContentObserverHooker;
import com.cd.anr.hooker.system.BaseHookHandle;
import com.cd.anr.hooker.system.handle.IContentServiceHookHandle;
import com.tencent.matrix.util.ReflectUtils;

import java.lang.reflect.Field;

/** The content service behind IContentServiceHookHandle; ContentResolver's static service is replaced too. */
public class IContentServiceBinderHook extends BinderHook {
    public IContentServiceBinderHook(Context hostContext) {
        super(hostContext);
    }

    @Override
    protected BaseHookHandle createHookHandle() {
        return new IContentServiceHookHandle(mHostContext);
    }

    @Override
    protected String getServiceName() {
        return ContentObserverHooker.CONTENT_SERVICE_NAME;
    }

    @Override
    protected String getStubClassName() {
        return "android.content.IContentService$Stub";
    }

    @Override
    protected void onInstalled(Object proxy) throws Throwable {
        Field service = ReflectUtils.getField(ContentResolver.class, "sContentService");
        // When the field is not found, only ServiceManager's cache holds the proxy.
        if (service != null) {
            service.set(null, proxy);
        }
    }
}
