/*
 * Coil Keyer subtype that restates key: non-null data and options in, a nullable cache key out.
 */
package app.filekey;

import coil.key.Keyer;
import coil.request.Options;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface KeyGenerator<T> extends Keyer<T> {
    @Override
    @Nullable
    String key(@NotNull T data, @NotNull Options options);
}
