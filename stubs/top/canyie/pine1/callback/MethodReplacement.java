// Stand-in for Pine's MethodReplacement (not served): a hook whose replaceCall runs instead of the
// hooked member. On a JVM it runs only through Pine.callHooked.
package top.canyie.pine1.callback;

import top.canyie.pine1.Pine;

public abstract class MethodReplacement extends MethodHook {
    public abstract Object replaceCall(Pine.CallFrame callFrame) throws Throwable;
}
