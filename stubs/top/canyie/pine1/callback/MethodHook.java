// Stand-in for Pine's MethodHook (not served): callbacks run before and after a hooked call. On a
// JVM Pine cannot patch the runtime: they run only through Pine.callHooked.
package top.canyie.pine1.callback;

import java.lang.reflect.Member;

import top.canyie.pine1.Pine;

public abstract class MethodHook {
    public void beforeCall(Pine.CallFrame callFrame) throws Throwable {
    }

    public void afterCall(Pine.CallFrame callFrame) throws Throwable {
    }

    /** What Pine.hook returns: here always a hook that was not set. */
    public static final class Unhook {
        private final Member hooked;
        private final MethodHook callback;

        public Unhook(Member hooked, MethodHook callback) {
            this.hooked = hooked;
            this.callback = callback;
        }

        @Override
        public String toString() {
            return "not hooked (no ART): " + hooked + " -> " + callback;
        }
    }
}
