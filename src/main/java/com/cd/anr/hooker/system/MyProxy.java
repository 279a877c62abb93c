/*
 * Wraps Proxy.newProxyInstance and tests whether a throwable raised inside a proxied call fits
 * what the called method may throw.
 */
package com.cd.anr.hooker.system;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.SocketException;

public class MyProxy {
    public static Object newProxyInstance(ClassLoader loader, Class<?>[] interfaces, InvocationHandler iv) {
        return Proxy.newProxyInstance(loader, interfaces, iv);
    }

    public static boolean isMethodDeclaredThrowable(Method method, Throwable throwable) {

        // Unchecked exceptions pass for any method, even a null one.
        if (throwable instanceof RuntimeException) {
            return true;
        }
        boolean isAccept = false;

        boolean rst = false;
        if (method != null && throwable != null) {
            Class[] exceptionTypes = method.getExceptionTypes();

            if (exceptionTypes != null || exceptionTypes.length > 0) {
                try {
                    String name = method.getName();
                    // accept or sendto on a class whose name contains libcore lets a
                    // SocketException through without checking declared types; any error in this
                    // check is ignored.
                    if ("accept".equals(name) || "sendto".equals(name)) {
                        isAccept = true;
                    }
                    if (throwable instanceof SocketException && isAccept) {
                        if (method.getDeclaringClass().getName().indexOf("libcore") >= 0) {
                            return true;
                        }
                    }

                } catch (Throwable throwable1) {
                }
                for (Class exceptionType : exceptionTypes) {

                    // Example: a method declaring IOException accepts a SocketException, its
                    // subclass; an undeclared Error falls through to false.
                    if (exceptionType.isInstance(throwable) || exceptionType.isAssignableFrom(throwable.getClass())) {
                        return true;
                    }
                }
            }
        }
        return rst;
    }
}
