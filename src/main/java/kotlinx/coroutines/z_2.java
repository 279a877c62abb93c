/*
 * Creates CompletableDeferredImpl instances: a returns one already completed with value, b one
 * attached to an optional parent Job, and c acts like b but drops the given parent when bit 1 of
 * mask is set. d completes a deferred from a Kotlin Result, exceptionally on Result.Failure.
 */
package kotlinx.coroutines;

import kotlin.Result;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class z_2 {
    @NotNull
    public static final <T> CompletableDeferred<T> a(T value) {
        CompletableDeferredImpl completableDeferredImpl = new CompletableDeferredImpl(null);
        completableDeferredImpl.complete(value);
        return completableDeferredImpl;
    }

    public static final <T> boolean d(@NotNull CompletableDeferred<T> completableDeferred, @NotNull Object result) {
        Throwable exception = result instanceof Result.Failure ? ((Result.Failure) result).exception : null;
        return exception == null ? completableDeferred.complete((T) result) : completableDeferred.completeExceptionally(exception);
    }

    @NotNull
    public static final <T> CompletableDeferred<T> b(@Nullable Job parent) {
        return new CompletableDeferredImpl(parent);
    }

    public static CompletableDeferred c(Job parent, int mask, Object marker) {
        if ((mask & 1) != 0) {
            parent = null;
        }
        return new CompletableDeferredImpl(parent);
    }
}
