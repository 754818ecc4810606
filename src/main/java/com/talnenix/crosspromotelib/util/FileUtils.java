/*
 * File helpers for the download folder under the app's private files directory: they resolve its
 * path, empty it, and create folders or files only when absent, each reporting the outcome as a
 * boolean.
 */
package com.talnenix.crosspromotelib.util;

import android.content.Context;

import java.io.File;
import java.io.IOException;

public class FileUtils {

    // Covered by res/xml/cross_file_paths.xml, so that the FileProvider can hand the APK on.
    public static String getDownloadPath(Context context) {
        return new File(context.getFilesDir(), "download").getAbsolutePath();
    }

    public static void deleteAllFile(String dirPath) {
        File[] files = new File(dirPath).listFiles();
        if (files == null) return;
        for (File file : files) {
            // Only plain files are deleted; subfolders and their contents stay.
            if (file.isFile()) file.delete();
        }
    }

    public static boolean createOrExistsDir(String dirPath) {
        File dir = new File(dirPath);
        // An existing path counts as success only if it is a folder; otherwise the folder is
        // created along with any missing parents.
        return dir.exists() ? dir.isDirectory() : dir.mkdirs();
    }

    public static boolean isFileExists(File file) {
        return file != null && file.exists();
    }

    public static boolean createOrExistsFile(File file) {
        if (file == null) return false;
        // An existing file is reused, while a folder at that path gives false.
        if (file.exists()) return file.isFile();
        if (!createOrExistsDir(file.getParent())) return false;
        try {
            return file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
