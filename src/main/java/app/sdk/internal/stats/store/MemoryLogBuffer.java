package app.sdk.internal.stats.store;

import com.fenreria.sdk.core.stat.StatsHelper;

import java.util.Hashtable;
import java.util.Map;

/**
 * Events kept in memory when the disk fails: buffer collects lines, saveBuffer moves them into
 * savedLogs under a new name, and an upload moves a saved log to uploading until it ends.
 */
public class MemoryLogBuffer implements StatsHelper.UploadStore {
    public final StringBuffer buffer = new StringBuffer();
    public final Hashtable<String, String> savedLogs = new Hashtable<>();
    public final Map<String, String> uploadingLogs = new Hashtable<>();
    public int savedCount = 0;

    public synchronized void saveBuffer() {
        if (buffer.length() == 0) {
            return;
        }
        savedLogs.put("memory_" + System.currentTimeMillis() + "_" + savedCount++, buffer.toString());
        buffer.setLength(0);
    }

    @Override
    public String readContent(String fileName) {
        return uploadingLogs.get(fileName);
    }

    @Override
    public boolean removeUploading(String uploadingFileName) {
        return uploadingLogs.remove(uploadingFileName) != null;
    }

    @Override
    public boolean resumeFile(String saveFileName) {
        return move(uploadingLogs, savedLogs, saveFileName);
    }

    @Override
    public boolean markUploading(String saveFileName) {
        return move(savedLogs, uploadingLogs, saveFileName);
    }

    public synchronized boolean move(Map<String, String> from, Map<String, String> to, String name) {
        String content = from.remove(name);
        if (content == null) {
            return false;
        }
        to.put(name, content);
        return true;
    }
}
