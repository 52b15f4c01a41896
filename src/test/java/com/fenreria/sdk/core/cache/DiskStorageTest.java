/*
 * Robolectric tests, run under the SdkHarness rule, of three things: how URLDiskCache names cached
 * files, how it evicts old files once their total size passes a limit, and how SerializeObject
 * saves and loads a value by key. sparseFile creates files in the app's cache dir with a chosen
 * length and modification time. Eviction can then be checked against sizes of many megabytes
 * without writing that much data.
 */
package com.fenreria.sdk.core.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fenreria.sdk.SdkHarness;
import com.fenreria.sdk.core.utils.SerializeObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.RandomAccessFile;

@RunWith(RobolectricTestRunner.class)
public class DiskStorageTest {
    @Rule
    public final SdkHarness sdk = new SdkHarness();

    /**
     * setLength grows the file without writing its content, so a 50 MB file is cheap to create.
     * The modification time is set only after the file is closed, so the length change cannot
     * overwrite it.
     */
    private static File sparseFile(String name, long length, long modified) throws Exception {
        File file = new File(SdkHarness.app().getCacheDir(), name);
        try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
            raf.setLength(length);
        }
        file.setLastModified(modified);
        return file;
    }

    @Test
    public void namesFilesByUrlHashAndExtension() {
        String url = "https://a.example/path/video.mp4?t=1#x";
        // The name is the hex of String.hashCode over the whole URL, query and fragment included.
        // The extension comes from the last path segment, so "?t=1#x" does not end up in it.
        assertEquals(Integer.toHexString(url.hashCode()) + ".mp4", URLDiskCache.convertUrlToFilename(url));
        // The dot in the directory "dir.v2" gives no extension, because the last segment, "file",
        // has none.
        assertEquals(Integer.toHexString("https://a.example/dir.v2/file".hashCode()),
                URLDiskCache.convertUrlToFilename("https://a.example/dir.v2/file"));
    }

    @Test
    public void passing150MbEvictsTheOldestFiles() throws Exception {
        URLDiskCache cache = URLDiskCache.getInstance(SdkHarness.app());
        long now = System.currentTimeMillis();
        long mb = 1024 * 1024;
        // Each test check uses the File returned by setURLDownloaded, not the sparse file passed
        // in, since the returned one is what the cache holds.
        File oldest = cache.setURLDownloaded("https://a.example/1.mp4", sparseFile("1", 50 * mb, now - 3000));
        File older = cache.setURLDownloaded("https://a.example/2.mp4", sparseFile("2", 50 * mb, now - 2000));
        File newer = cache.setURLDownloaded("https://a.example/3.mp4", sparseFile("3", 40 * mb, now - 1000));
        // The times are set again on the returned files, so the eviction order is oldest, then
        // older, then newer, whatever storing them did to their times.
        oldest.setLastModified(now - 3000);
        older.setLastModified(now - 2000);
        newer.setLastModified(now - 1000);
        assertTrue(oldest.exists() && older.exists() && newer.exists());

        // This file brings the total to 50 + 50 + 40 + 20 = 160 MB, past the 150 MB limit.
        File newest = cache.setURLDownloaded("https://a.example/4.mp4", sparseFile("4", 20 * mb, now));

        // 160 MB in 4 files: 4 * 0.4 + 1 = 2 files go, the oldest first.
        assertFalse(oldest.exists());
        assertFalse(older.exists());
        assertTrue(newer.exists() && newest.exists());
        // Once evicted, a URL no longer resolves to a cached file.
        assertNull(cache.loadCacheFile("https://a.example/1.mp4"));
    }

    @Test
    public void serializeObjectGivesBackWhatWasSavedAndNullOtherwise() {
        SerializeObject.saveDataToLocal(SdkHarness.app(), "trackers", new String[]{"a", "b"});

        assertEquals(2, SerializeObject.loadDataFromLocal(SdkHarness.app(), "trackers", String[].class).length);
        assertEquals("b", SerializeObject.loadDataFromLocal(SdkHarness.app(), "trackers", String[].class)[1]);
        // A key that was never saved gives null rather than an empty array.
        assertNull(SerializeObject.loadDataFromLocal(SdkHarness.app(), "nothing", String[].class));
    }
}
