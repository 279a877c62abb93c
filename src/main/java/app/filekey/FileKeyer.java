/*
 * Builds Coil cache keys for files from the file path, and when includeModified is set appends ":"
 * and lastModified, so an edited file gets a new key.
 */
package app.filekey;

import coil.request.Options;

import java.io.File;

import org.jetbrains.annotations.NotNull;

public final class FileKeyer implements KeyGenerator<File> {
    public final boolean includeModified;

    public FileKeyer(boolean includeModified) {
        this.includeModified = includeModified;
    }

    @Override
    @NotNull
    public String key(@NotNull File file, @NotNull Options options) {
        if (!this.includeModified) {
            return file.getPath();
        }
        return file.getPath() + ":" + file.lastModified();
    }
}
