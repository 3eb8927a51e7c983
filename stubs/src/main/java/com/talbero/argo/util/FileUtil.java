package com.talbero.argo.util;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Stand-in for the host framework: finds a file by path, on the class path first, and reads it as text. */
public class FileUtil {

    private FileUtil() {
    }

    public static File getFile(String inPath) {
        URL url = FileUtil.class.getClassLoader().getResource(inPath);
        try {
            return url != null ? new File(url.toURI()) : new File(inPath);
        } catch (URISyntaxException e) {
            return new File(inPath);
        }
    }

    public static String getFileAsString(File inFile) {
        try {
            return new String(Files.readAllBytes(inFile.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
