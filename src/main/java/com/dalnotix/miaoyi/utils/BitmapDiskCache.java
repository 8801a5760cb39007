/*
 * Maps string keys to PNG files in a cache directory on the SD card and writes bitmaps there
 * through FileManager. Each constructor passes a directory to initCache, which appends it to
 * FileManager's SD card path and creates the folders if they are absent. If that path is empty,
 * cacheDirectoryPath stays empty, and every later call logs an error and returns false or null. A
 * key's file is the directory, the key and the suffix joined with no separator.
 */
package com.dalnotix.miaoyi.utils;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;

public class BitmapDiskCache {
    private static final String TAG                     = "BitmapDiskCache";
    private static final String CACHE_SUFFIX            = ".png";

    private String              cacheDirectoryPath      = "";

    public BitmapDiskCache() {
        initCache("/com.xiaojianya.youjia/cache/");
    }

    public BitmapDiskCache(Context context) {
        String packagePath = context.getApplicationInfo().packageName;
        // For package a.b the folder is /a.b/cache/ under the SD card path.
        String directoryPath = "/" + packagePath + "/cache/";
        initCache(directoryPath);
    }

    public BitmapDiskCache(String directoryPath) {
        initCache(directoryPath);
    }

    /**
     * The given path is appended as is, so it needs a leading and a trailing separator for key
     * files to land inside it.
     */
    public void initCache(String directoryPath) {
        if (FileManager.getSDCardPath().equals("")) {
            LogUtility.LOGE(TAG,
                    "Initializing bitmap disk cache failed.SD card is not exsited");
            return;
        } else {
            cacheDirectoryPath = FileManager.getSDCardPath() + directoryPath;
            File file = new File(cacheDirectoryPath);
            if (file.exists() != true) {
                file.mkdirs();
            }
        }
    }

    public boolean isCacheExist(String key) {
        if (cacheDirectoryPath.equals("")) {
            LogUtility
                    .LOGE(TAG,
                            "Operating bitmap disk cache failed.SD card is not exsited");
            return false;
        } else {
            String cachePath = cacheDirectoryPath + key + CACHE_SUFFIX;
            File file = new File(cachePath);
            if (file.exists()) {
                return true;
            } else {
                return false;
            }
        }
    }

    public String getCachePath(String key) {
        if (cacheDirectoryPath.equals("")) {
            LogUtility
                    .LOGE(TAG,
                            "Operating bitmap disk cache failed.SD card is not exsited");
            return null;
        } else {
            String cachePath = cacheDirectoryPath + key + CACHE_SUFFIX;
            File file = new File(cachePath);
            // The path is returned only when the file already exists, so null means either no SD
            // card or no cached image for this key.
            if (file.exists()) {
                return cachePath;
            } else {
                return null;
            }
        }
    }

    public boolean saveBitmapToDisk(String key, Bitmap bitmap) {
        if (cacheDirectoryPath.equals("")) {
            LogUtility
                    .LOGE(TAG,
                            "Operating bitmap disk cache failed.SD card is not exsited");
            return false;
        } else {
            String cachePath = cacheDirectoryPath + key + CACHE_SUFFIX;
            // Returns true as soon as the write is handed to FileManager; its outcome is not
            // checked here.
            FileManager.saveBitmapToFile(bitmap, cachePath);
            return true;
        }
    }
}
