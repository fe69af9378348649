/*
 * Static helpers that read a whole file as UTF-8 text, create directories, test whether a path
 * exists and cut a path at its last slash. Failures come back as null or false instead of being
 * thrown.
 */
package com.core.android.common.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class FileUtils {

    public static String readFile(File file) {
        FileInputStream is = null;

        try {
            is = new FileInputStream(file);
            // The buffer is sized from file.length(), filled by one read and decoded as UTF-8; any
            // failure prints the trace, closes the stream if it was opened, and the method returns
            // null.
            byte[] buffer = new byte[(int) file.length()];
            is.read(buffer);
            is.close();
            return new String(buffer, "UTF-8");
        } catch (Throwable t) {
            t.printStackTrace();
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }

        return null;
    }

    public static boolean createDirectory(String path) {
        try {
            File dir = new File(path);
            // mkdirs returns false for a directory that already exists, so isDirectory makes that
            // case count as success.
            return dir.mkdirs() || dir.isDirectory();
        } catch (Throwable t) {

        }

        return false;
    }

    public static boolean fileExists(String filePath) {
        File file = new File(filePath);
        return file.exists();
    }

    public static String getParentDir(String filePath) {
        // Example: "/data/a/b.txt" gives "/data/a"; "b.txt" has no slash and gives ""; "/b.txt"
        // also gives "" because its slash is at index 0.
        int lastDirPos = filePath.lastIndexOf('/');
        if (lastDirPos == -1) {
            return "";
        }
        return filePath.substring(0, lastDirPos);
    }

    public static String readFileAt(String filePath) {
        File file = new File(filePath);
        return FileUtils.readFile(file);
    }
}
