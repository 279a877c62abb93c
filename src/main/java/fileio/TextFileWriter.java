package fileio;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Writes a text file in UTF-8, replacing what it held. */
public class TextFileWriter {
    public static void write(String path, String text) throws IOException {
        Files.write(new File(path).toPath(), (text == null ? "" : text).getBytes(StandardCharsets.UTF_8));
    }
}
