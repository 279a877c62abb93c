// Stand-in for Pine (not served): a native ART method hook, which cannot hook on a JVM. hook(...)
// installs nothing and says so in what it returns; CallFrame is the frame a hook callback gets.
package top.canyie.pine1;

import java.lang.reflect.Constructor;
import java.lang.reflect.Member;
import java.lang.reflect.Method;

import top.canyie.pine1.callback.MethodHook;

public final class Pine {
    private Pine() {
    }

    /** No hook can be set here: returns an Unhook that reports the member as not hooked. */
    public static MethodHook.Unhook hook(Member method, MethodHook callback) {
        return new MethodHook.Unhook(method, callback);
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

        /** Runs the member itself (nothing is hooked, so this is the plain call). */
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
