/*
 * Gives BinderHook the audio service's name, its Stub class and the handle with the volume-read
 * handlers. AudioManager keeps the service it fetched in the static sService, so onInstalled puts
 * the proxy there as well; otherwise calls through that held service would skip ServiceManager's
 * cache.
 */
package com.cd.anr.hooker.system.binder;

import android.content.Context;
import android.media.AudioManager;

import com.cd.anr.hooker.system.BaseHookHandle;
import com.cd.anr.hooker.system.handle.IAudioServiceHookHandle;
import com.tencent.matrix.util.ReflectUtils;

import java.lang.reflect.Field;

/** The audio service behind IAudioServiceHookHandle; AudioManager's static service is replaced too. */
public class IAudioServiceBinderHook extends BinderHook {
    public IAudioServiceBinderHook(Context hostContext) {
        super(hostContext);
    }

    @Override
    protected BaseHookHandle createHookHandle() {
        return new IAudioServiceHookHandle(mHostContext);
    }

    @Override
    protected String getServiceName() {
        return Context.AUDIO_SERVICE;
    }

    @Override
    protected String getStubClassName() {
        return "android.media.IAudioService$Stub";
    }

    @Override
    protected void onInstalled(Object proxy) throws Throwable {
        Field service = ReflectUtils.getField(AudioManager.class, "sService");
        // When the field is not found, only ServiceManager's cache holds the proxy.
        if (service != null) {
            service.set(null, proxy);
        }
    }
}
