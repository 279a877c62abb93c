package app.filekey;

import annotations.Nullable2;

import coil.request.Options;

import org.jetbrains.annotations.NotNull;

/**
 * Implementations may return null from key.
 */
public interface KeyGenerator<T> {
    @Nullable2
    String key(@NotNull T data, @NotNull Options options);
}
