package app.sdk.internal.stats.store;

import com.fenreria.sdk.core.stat.StatsHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The events of one process, one JSON line each, in a log file under rootPath. A full log file is
 * renamed to "upload…" for upload; while it uploads it carries ".tmp", which startUpload skips.
 */
public class LogFileStore implements StatsHelper.UploadStore {
    public static final String UPLOADING_SUFFIX = ".tmp";

    public final String rootPath;
    public final String logFilePath;
    public final String processTag;

    /**
     * rootPath is null when the stats folder could not be made; nothing is then stored on disk.
     */
    public LogFileStore(boolean isMainProcess, String processName, String rootPath) {
        this.rootPath = rootPath;
        this.processTag = isMainProcess || processName == null ? "main" : processName.replaceAll("[^A-Za-z0-9]", "_");
        this.logFilePath = rootPath == null ? null : rootPath + File.separator + "stats_" + processTag + ".log";
    }

    /**
     * Hands the log file over for upload; false when there was nothing to hand over.
     */
    public boolean rotateLogFile() {
        if (logFilePath == null) {
            return false;
        }
        File logFile = new File(logFilePath);
        if (!logFile.isFile() || logFile.length() == 0) {
            return false;
        }
        File uploadFile;
        int i = 0;
        do {
            uploadFile = new File(rootPath, "upload_" + processTag + "_" + System.currentTimeMillis() + "_" + i++);
        } while (uploadFile.exists() || new File(uploadFile.getPath() + UPLOADING_SUFFIX).exists());
        return logFile.renameTo(uploadFile);
    }

    public static boolean appendLine(File file, String line) {
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file, true), StandardCharsets.UTF_8)) {
            writer.write(line);
            writer.write("\n");
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public File uploadingFile(String fileName) {
        return new File(rootPath, fileName + UPLOADING_SUFFIX);
    }

    @Override
    public String readContent(String fileName) {
        try {
            return new String(Files.readAllBytes(uploadingFile(fileName).toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    public boolean removeUploading(String uploadingFileName) {
        return uploadingFile(uploadingFileName).delete();
    }

    @Override
    public boolean resumeFile(String saveFileName) {
        return uploadingFile(saveFileName).renameTo(new File(rootPath, saveFileName));
    }

    @Override
    public boolean markUploading(String saveFileName) {
        return new File(rootPath, saveFileName).renameTo(uploadingFile(saveFileName));
    }
}
