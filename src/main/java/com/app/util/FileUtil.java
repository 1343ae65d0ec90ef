/*
 * Checks a path before use: a null path, a directory, or a missing or zero-length file all give
 * false.
 */
package com.app.util;

import java.io.File;

public class FileUtil {
    /**
     * True when the path names an existing, non-empty file.
     */
    public static boolean checkFile(String path) {
        if (path == null) {
            return false;
        }
        File file = new File(path);
        return file.isFile() && file.length() > 0;
    }
}
