// Stand-in for Pine (not served): a native ART method hook, which cannot patch methods on a JVM.
// hook(...) keeps the callback for the member (its Unhook says it is not hooked in the runtime);
// callHooked(...) makes one call the way ART would once the member is hooked: a MethodReplacement
// runs instead of it, a MethodHook runs before and after it. Nothing calls it but a test, the way a
// test calls the Looper's Printer. CallFrame is the frame a hook callback gets.
package top.canyie.pine1;

import java.lang.reflect.Constructor;
import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import top.canyie.pine1.callback.MethodHook;
import top.canyie.pine1.callback.MethodReplacement;

public final class Pine {
    private static final Map<Member, MethodHook> HOOKS = new ConcurrentHashMap<>();

    private Pine() {
    }

    /** Keeps the callback for the member (the last one given); the runtime itself is not patched. */
    public static MethodHook.Unhook hook(Member method, MethodHook callback) {
        HOOKS.put(method, callback);
        return new MethodHook.Unhook(method, callback);
    }

    public static boolean isHooked(Member method) {
        return HOOKS.containsKey(method);
    }

    /** One call of the member on thisObject through its hook (a plain call when it has none). */
    public static Object callHooked(Member method, Object thisObject, Object... args) throws Throwable {
        CallFrame frame = new CallFrame(method, thisObject, args);
        MethodHook hook = HOOKS.get(method);
        if (hook instanceof MethodReplacement) {
            return ((MethodReplacement) hook).replaceCall(frame);
        }
        if (hook != null) {
            hook.beforeCall(frame);
        }
        Object result = frame.invokeOriginalMethod();
        if (hook != null) {
            hook.afterCall(frame);
        }
        return result;
    }

    /** The call a hook callback sees: the hooked member, its receiver and its arguments. */
    public static class CallFrame {
        public final Member method;
        public Object thisObject;
        public Object[] args;

        public CallFrame(Member method, Object thisObject, Object[] args) {
            this.method = method;
            this.thisObject = thisObject;
            this.args = args;
        }

        /** Runs the member itself. */
        public Object invokeOriginalMethod() throws Throwable {
            if (method instanceof Method) {
                ((Method) method).setAccessible(true);
                return ((Method) method).invoke(thisObject, args);
            }
            ((Constructor<?>) method).setAccessible(true);
            return ((Constructor<?>) method).newInstance(args);
        }
    }
}
