/*
 * Stores downloaded asset files in one app cache folder, names each by a hash of its URL, and
 * trims the folder by deleting the least recently used files. A single instance from getInstance
 * sets the static cacheDirPath, and every method builds its paths from it. setURLDownloaded moves
 * a file in and then calls freeCache. loadCacheFile refreshes a file's modification time, and
 * freeCache sorts by that time, so recently read files are deleted later.
 */
package com.fenreria.sdk.core.cache;

import android.content.Context;

import com.fenreria.sdk.core.utils.TypeFactory;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

public class URLDiskCache {
    // 150 MB
    private static final long DEFAULT_MAX_SIZE = 1024 * 1024 * 150;
    /**
     * Share of the current file count deleted once the folder passes DEFAULT_MAX_SIZE (150 MB,
     * 157,286,400 bytes).
     */
    private static final double EVICTION_FACTOR = 0.4;

    public static String cacheDirPath;
    public static URLDiskCache instance;

    /**
     * Prefers the internal cache folder and falls back to the external one; mkdir creates only the
     * last folder level.
     */
    public URLDiskCache(Context context) {
        if (context.getCacheDir() != null) {
            cacheDirPath = context.getCacheDir() + File.separator + "adflyassets";
        } else {
            cacheDirPath = context.getExternalCacheDir() + File.separator + "adflyassets";
        }
        File cacheDir = new File(cacheDirPath);
        if (!cacheDir.exists()) {
            cacheDir.mkdir();
        }
    }

    public static synchronized URLDiskCache getInstance(Context context) {
        if (instance == null) {
            synchronized (URLDiskCache.class) {
                if (instance == null) {
                    instance = new URLDiskCache(context);
                }
            }
        }
        return instance;
    }

    public File setURLDownloaded(String url, File assetFile) {
        String filename = convertUrlToFilename(url);
        String cacheFilePath = cacheDirPath + File.separator + filename;
        File cacheFile = new File(cacheFilePath);

        if (cacheFile.exists()) {
            cacheFile.delete();
        }
        // Null means the move failed, and any old cached copy for this URL is already gone.
        boolean result = assetFile.renameTo(cacheFile);
        if (!result) {
            return null;
        }
        freeCache();
        return cacheFile;
    }

    public File loadCacheFile(String url) {
        String filename = convertUrlToFilename(url);
        String cacheFilePath = cacheDirPath + File.separator + filename;
        File cacheFile = new File(cacheFilePath);

        if (cacheFile.exists()) {
            synchronized (this) {
                // Touching the time marks the file as recently used, which keeps it out of the
                // next freeCache pass.
                cacheFile.setLastModified(System.currentTimeMillis());
            }
            return cacheFile;
        } else {
            return null;
        }
    }

    public boolean removeCacheFile(String url) {
        String filename = convertUrlToFilename(url);
        String cacheFilePath = cacheDirPath + File.separator + filename;
        File cacheFile = new File(cacheFilePath);

        return cacheFile.delete();
    }

    public void clearCache() {
        File cacheDir = new File(cacheDirPath);
        File[] listFiles = cacheDir.listFiles();
        if (listFiles == null) {

            return;
        }
        for (File file : listFiles) {
            file.delete();
        }
    }

    public synchronized void freeCache() {
        File cacheDir = new File(cacheDirPath);
        File[] listFiles = cacheDir.listFiles();
        if (listFiles == null) {
            return;
        }

        int totalSize = 0;
        for (int i = 0; i < listFiles.length; i++) {
            totalSize = (int) (totalSize + listFiles[i].length());
        }
        if (totalSize > DEFAULT_MAX_SIZE) {
            int len = listFiles.length;
            // Example: 10 files over the limit give (int)(10 * 0.4 + 1) = 5 oldest files deleted,
            // whatever their sizes; a single file gives 1.
            int removeLen = (int) (len * EVICTION_FACTOR + 1);
            // oldest files first
            Arrays.sort(listFiles, new LastModifiedComparator());
            for (int i = 0; i < removeLen; i++) {
                File needDelete = listFiles[i];
                needDelete.delete();
            }
        }
    }

    public static String convertUrlToFilename(String url) {
        // The same URL always maps to the same name, so load, remove and overwrite all find the
        // earlier file.
        String filename = Integer.toHexString(url.hashCode());
        filename += TypeFactory.getExtension(url);

        return filename;
    }

    public String getCacheDir() {
        return cacheDirPath;
    }

    public static class LastModifiedComparator implements Comparator<File> {
        @Override
        public int compare(File lhs, File rhs) {
            // Ascending by modification time, so the oldest file sorts first.
            return lhs.lastModified() > rhs.lastModified() ? 1 : (lhs.lastModified() == rhs
                    .lastModified() ? 0 : -1);
        }
    }
}
