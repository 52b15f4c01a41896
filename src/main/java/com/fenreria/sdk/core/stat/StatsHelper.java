/*
 * Takes stats events and either posts them at once or stores them for later upload, with every
 * failed direct post falling back to storage. Stored events become JSON lines, written to the file
 * store's current log file on the single-thread executor, or added to the in-memory buffer when
 * the file cannot be written. When the file or buffer passes 10240, it is rotated or saved and
 * startUpload runs. startUpload sends each saved memory log and each finished "upload" file
 * through UploadFileTask on the cached pool. All static entry points act on one shared instance,
 * so initialize must run first or checkInitialized throws.
 */
package com.fenreria.sdk.core.stat;

import app.sdk.internal.stats.store.LogFileStore;
import app.sdk.internal.stats.store.MemoryLogBuffer;

import android.content.Context;
import android.text.TextUtils;

import com.fenreria.sdk.core.net.http.Http;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPOutputStream;

/**
 * Collects stats events, buffers them on disk or in memory and uploads them.
 */
public class StatsHelper {

    public static final String LTAG = "Stats";

    /**
     * UI
     */
    public static final int LOG_TYPE_UI = 0;
    /**
     * so
     */
    public static final int LOG_TYPE_SO = 1;
    /**
     * Compared with a strict greater-than, in bytes for the log file and in chars for the memory
     * buffer, so a single write may push either one past 10240 before the next write triggers
     * rotation.
     */
    public static final long MAX_LOG_FILE_LENGTH = 10 * 1024; // 10K

    public StatsConfig config;
    /**
     * The stats dir may be null when it cannot be created; it is passed to LogFileStore as is, and
     * the write and scan paths test the store's rootPath for null.
     */
    public StatsHelper(Context ctx, StatsConfig config) {
        this.config = config;

        String logRootPath = getStatsDir(ctx);

        memoryStore = new MemoryLogBuffer();

        // A process name from config wins; otherwise /proc is read, and a null result makes
        // isMainProcess false, because TextUtils.equals(null, packageName) is false.
        String processName = config.getProcessName();
        if (processName == null) {
            processName = readProcessNameFromProc();
        }

        boolean isMainProcess = TextUtils.equals(processName, ctx.getPackageName());
        fileStore = new LogFileStore(isMainProcess, processName, logRootPath);

        // The single thread keeps file writes, buffer appends, rotations and directory scans in
        // submission order, while the cached pool runs network uploads in parallel.
        singleExecutor = Executors.newSingleThreadExecutor();
        cachedExecutor = Executors.newCachedThreadPool();
    }

    public interface StatsConfig {
        String getSource();

        /**
         * Must not be null, as both payload builders iterate it directly; only String, Boolean,
         * Number and Character values reach the payload, and other types are dropped.
         */
        Map<String,Object> getExtraParams();
        /**
         * Returning null makes the constructor read the name from /proc.
         */
        String getProcessName();

        /**
         * Whether the given event should be recorded and uploaded.
         */
        boolean needUploadLog(StatsEvent event);

        /**
         * Receives the uncompressed JSON body, built before gzip, as does requestHeaders.
         */
        String requestUrl(String body);

        Map<String, String> requestHeaders(String body);
    }

    public MemoryLogBuffer memoryStore;
    public LogFileStore fileStore;

    /**
     * Posts already filtered events straight away; on any status other than 200, or on any
     * exception (including one thrown by the config callbacks), it hands the events to
     * asyncInsertStat so they are kept for file upload.
     */
    public static class UploadEventsTask implements Runnable {
        public StatsConfig config;
        public StatsEvent[] events;
        public UploadEventsTask(StatsConfig cfg, StatsEvent[] evt) {
            this.config = cfg;
            this.events = evt;
        }

        @Override
        public void run() {
            try {
                // Happens when needUploadLog rejected every event in asyncUploadStats; no request
                // is made.
                if (events.length == 0) {
                    return;
                }

                String body = buildEventPayload(config, events);
                byte[] rawBody = body.getBytes();
                byte[] gzipBody = gzipCompress(rawBody);

                String requestUrl = config.requestUrl(body);
                Http.HttpBuilder httpBuilder = new Http.HttpBuilder(requestUrl);
                httpBuilder.header("Content-Type", "application/json;charset=UTF-8");
                // When gzip fails, the raw bytes go out with no Content-Encoding header.
                if (gzipBody != null) {
                    httpBuilder.body(gzipBody);
                    httpBuilder.header("Content-Encoding","gzip");
                } else {
                    httpBuilder.body(rawBody);
                }

                Map<String, String> headers = config.requestHeaders(body);
                if (headers != null) {
                    for (Map.Entry<String, String> header: headers.entrySet()) {
                        httpBuilder.header(header.getKey(), header.getValue());
                    }
                }

                Http httpTask = httpBuilder.build();
                Http.HttpResult result = httpTask.postExt();
                // Only 200 counts as success, so, for example, a 204 reply re-stores the same
                // events.
                if (result.code != HttpURLConnection.HTTP_OK) {
                    asyncInsertStat(events);
                }

            } catch (Exception e) {
                asyncInsertStat(events);
            }
        }
    }


    /**
     * Implemented by both memoryStore and fileStore as passed by startUpload; UploadFileTask calls
     * markUploading, then readContent, then removeUploading on success or resumeFile on failure,
     * and ignores every boolean result.
     */
    public interface UploadStore {
        String readContent(String fileName);
        boolean removeUploading(String uploadingFileName);
        boolean resumeFile(String saveFileName);
        boolean markUploading(String saveFileName);
    }
    public static class UploadFileTask implements Runnable {
        public StatsConfig config;
        public UploadStore store;
        public String fileName;
        public UploadFileTask(StatsConfig config, UploadStore store, String fileName) {
            this.config = config;
            this.store = store;
            this.fileName = fileName;
        }

        @Override
        public void run() {
            // A null read below returns without calling resumeFile or removeUploading.
            store.markUploading(fileName);
            try {
                String contents = store.readContent(fileName);
                if (contents == null) {
                    return;
                }
                // Each line holds one event JSON; lines that fail to parse are dropped by
                // buildRawPayload and not sent.
                String[] lines = contents.split("\n");
                String body = buildRawPayload(config, lines);
                byte[] rawBody = body.getBytes();
                byte[] gzipBody = gzipCompress(rawBody);

                String requestUrl = config.requestUrl(body);
                Http.HttpBuilder httpBuilder = new Http.HttpBuilder(requestUrl);
                httpBuilder.header("Content-Type", "application/json;charset=UTF-8");
                if (gzipBody != null) {
                    httpBuilder.body(gzipBody);
                    httpBuilder.header("Content-Encoding","gzip");
                } else {
                    httpBuilder.body(rawBody);
                }

                Map<String, String> headers = config.requestHeaders(body);
                if (headers != null) {
                    for (Map.Entry<String, String> header: headers.entrySet()) {
                        httpBuilder.header(header.getKey(), header.getValue());
                    }
                }

                Http httpTask = httpBuilder.build();
                Http.HttpResult result = httpTask.postExt();
                // On 200 the stored entry is removed; any other code or exception gives it back
                // through resumeFile for a later run.
                if (result.code == HttpURLConnection.HTTP_OK) {
                    store.removeUploading(fileName);
                } else {
                    store.resumeFile(fileName);
                }

            } catch (Exception e) {
                store.resumeFile(fileName);
            }
        }
    }

    /**
     * Gzips the input, returns null on failure.
     */
    public static byte[] gzipCompress(byte[] input) {
        ByteArrayOutputStream baos = null;
        GZIPOutputStream os = null;
        try {
            baos = new ByteArrayOutputStream();
            // Returns null on any failure so callers send the uncompressed body.
            os = new GZIPOutputStream(baos);
            os.write(input);
            os.flush();
            // Closing writes the gzip trailer, which toByteArray needs for a complete stream;
            // setting os to null stops the finally block from closing it a second time.
            os.close();
            os = null;
            return baos.toByteArray();

        } catch (Exception e) {
            // compression failed, caller falls back to the raw body

        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (Exception ignore) {
                }
            }
        }

        return null;
    }

    /**
     * Returns the absolute path of <files dir>/Stats, creating it when needed and making it
     * readable and traversable by all users, or null if mkdirs fails.
     */
    public static String getStatsDir(Context context) {
        File statsDir = new File(context.getFilesDir()+File.separator+"Stats");
        // A plain file named Stats also takes this branch; mkdirs then fails and null is returned.
        if (!statsDir.exists() || !statsDir.isDirectory()) {
            if (!statsDir.mkdirs()) {
                return null;
            }
            statsDir.setReadable(true, false);
            statsDir.setExecutable(true, false);
        }
        // fall back to the external cache dir
        if (!statsDir.exists()) {
            statsDir = new File(context.getExternalCacheDir()+File.separator+"Stats");
            if (!statsDir.exists() || !statsDir.isDirectory()) {
                if (!statsDir.mkdirs()) {
                    return null;
                }
                statsDir.setReadable(true, false);
                statsDir.setExecutable(true, false);
            }
        }

        return statsDir.getAbsolutePath();
    }

    public ExecutorService singleExecutor;
    public ExecutorService cachedExecutor;
    /**
     * Set once by initialize; every static entry point checks it first.
     */
    public static StatsHelper instance;

    /**
     * Never returns false; an uninitialized helper throws IllegalStateException instead.
     */
    public static boolean checkInitialized() {
        if (instance == null) {
            throw new IllegalStateException("StatsHelp not initialized");
        }
        return true;
    }

    /**
     * Later calls keep the first context and config and ignore the new ones.
     */
    public static void initialize(Context cxt, StatsConfig config) {
        if (instance == null) {
            instance = new StatsHelper(cxt, config);
        }
    }

    public static void startUpload() {
        checkInitialized();
        List<String> files = new ArrayList<>();
        // Names of saved memory logs are copied into a list first, then each gets its own
        // UploadFileTask on the cached pool.
        Enumeration<String> savedNames = instance.memoryStore.savedLogs.keys();
        while (savedNames.hasMoreElements()) {
            files.add(savedNames.nextElement());
        }
        for (final String fileName : files) {
            instance.cachedExecutor.execute(new UploadFileTask(instance.config, instance.memoryStore, fileName));
        }

        // Queued on the single thread so the scan runs after every write or rotation submitted
        // before it; when called from inside asyncInsertStat, it runs after that whole batch
        // finishes.
        instance.singleExecutor.execute(new Runnable() {
            @Override
            public void run() {
                LogFileStore fileStore = instance.fileStore;
                List<String> files = new ArrayList<>();
                if (fileStore.rootPath != null) {
                    File rootDir = new File(fileStore.rootPath);
                    if (rootDir.exists()) {
                        File[] children = rootDir.listFiles();
                        if (children != null) {
                            for (File child : children) {
                                // finished upload files, skipping ones still being written
                                if (child.getName().startsWith("upload") && !child.getName().endsWith(".tmp")) {
                                    files.add(child.getName());
                                }
                            }
                        }
                    }
                }
                for (final String fileName : files) {
                    instance.cachedExecutor.execute(new UploadFileTask(instance.config, instance.fileStore, fileName));
                }
            }
        });
    }

    /**
     * Queues saving the memory buffer and rotating the log file on the single thread, in that
     * order; it starts no upload itself.
     */
    public static void transSaveFiles2Upload() {
        checkInitialized();
        instance.singleExecutor.execute(new Runnable() {
            @Override
            public void run() {
                instance.memoryStore.saveBuffer();
                instance.fileStore.rotateLogFile();
            }
        });
    }

    /**
     * Filtering runs on the caller's thread; if every event is rejected, an empty task is still
     * queued and returns at once.
     */
    public static void asyncUploadStats(final StatsEvent[] events) {
        checkInitialized();

        List<StatsEvent> acceptedEvents = new ArrayList<>();
        for (StatsEvent e: events) {
            if (instance.config.needUploadLog(e)) {
                acceptedEvents.add(e);
            }
        }
        StatsEvent[] uploadEvents = acceptedEvents.toArray(new StatsEvent[acceptedEvents.size()]);
        instance.cachedExecutor.execute(new UploadEventsTask(instance.config, uploadEvents));
    }

    /**
     * Events are processed one by one on the single thread, and each is filtered again through
     * needUploadLog, so events from a failed UploadEventsTask are checked twice.
     */
    public static void asyncInsertStat(final StatsEvent[] events) {
        checkInitialized();

        instance.singleExecutor.execute(new Runnable() {
            @Override
            public void run() {

                for (StatsEvent e: events) {
                    checkInitialized();

                    if (instance.config.needUploadLog(e)) {
                        // Serialized once; the same line goes to the file or, failing that, to the
                        // memory buffer.
                        String body = e.toJsonTree().toString();

                        LogFileStore fileStore = instance.fileStore;
                        boolean fileWritten = false;
                        if (fileStore.rootPath != null) {
                            File logFile = new File(fileStore.logFilePath);
                            // Rotation happens only before a write, for example with the file at
                            // 10300 bytes; at 10000 bytes the line is still appended. logFile
                            // keeps the path read before rotation, so the write below targets that
                            // same path.
                            if (logFile.exists() && logFile.length() > MAX_LOG_FILE_LENGTH) {
                                // current log file is full, hand it over for upload
                                fileStore.rotateLogFile();
                                startUpload();
                            }
                            boolean fileReady = true;
                            // If a directory sits at the path, createNewFile returns false and the
                            // event goes to memory.
                            if (!logFile.exists() || logFile.isDirectory()) {
                                try {
                                    fileReady = logFile.createNewFile();
                                } catch (IOException ioe) {
                                    ioe.printStackTrace();
                                    fileReady = false;
                                }
                            }
                            if (fileReady) {
                                fileWritten = LogFileStore.appendLine(logFile, body);
                            }
                        }
                        // Reached when rootPath is null, the file could not be created, or
                        // appendLine returned false.
                        if (!fileWritten) {
                            // keep the event in memory when it could not be written to disk
                            MemoryLogBuffer memoryStore = instance.memoryStore;
                            // Locks memoryStore so the size check, save and append happen as one
                            // step for any code that locks the same object.
                            synchronized (memoryStore) {
                                // Uses the same 10240 limit in chars; after saveBuffer, the length
                                // check below decides whether a separator is still needed.
                                if (memoryStore.buffer.length() > MAX_LOG_FILE_LENGTH) {
                                    memoryStore.saveBuffer();
                                    startUpload();
                                }
                                // The newline goes only between entries, so the buffer never
                                // starts with a blank line, and split("\n") in UploadFileTask gets
                                // the entries back.
                                if (memoryStore.buffer.length() > 0) {
                                    memoryStore.buffer.append("\n");
                                }
                                memoryStore.buffer.append(body);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Builds one object from the extra params plus a "stats" array of each event's toJsonTree; for
     * example {"app":"x","n":1} gives {"app":"x","n":1,"stats":[...]}, and an extra key named
     * "stats" is replaced by the array.
     */
    public static String buildEventPayload(StatsConfig config, StatsEvent[] events) {
        JsonObject json = new JsonObject();
        Map<String,Object> extraParams = config.getExtraParams();
        {
            Iterator<Map.Entry<String, Object>> iterator = extraParams.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, Object> entry = iterator.next();
                String k = entry.getKey();
                Object v = entry.getValue();
                if (v instanceof String) {
                    json.addProperty(k, (String) v);
                } else if (v instanceof Boolean) {
                    json.addProperty(k, (Boolean) v);
                } else if (v instanceof Number) {
                    json.addProperty(k, (Number) v);
                } else if (v instanceof Character) {
                    json.addProperty(k, (Character) v);
                }
            }
        }

        JsonArray array = new JsonArray();
        {
            for (StatsEvent evt: events ) {
                JsonElement jElement = evt.toJsonTree();
                array.add(jElement);
            }
        }
        json.add("stats", array);
        return json.toString();
    }

    /**
     * Same layout as buildEventPayload, but each stored line is parsed back into JSON, and lines
     * that throw while parsing are skipped.
     */
    public static String buildRawPayload(StatsConfig config, String[] events) {
        JsonObject json = new JsonObject();
        Map<String,Object> extraParams = config.getExtraParams();
        {
            Iterator<Map.Entry<String, Object>> iterator = extraParams.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, Object> entry = iterator.next();
                String k = entry.getKey();
                Object v = entry.getValue();
                if (v instanceof String) {
                    json.addProperty(k, (String) v);
                } else if (v instanceof Boolean) {
                    json.addProperty(k, (Boolean) v);
                } else if (v instanceof Number) {
                    json.addProperty(k, (Number) v);
                } else if (v instanceof Character) {
                    json.addProperty(k, (Character) v);
                }
            }
        }

        JsonArray array = new JsonArray();
        {
            for (String evt: events ) {
                try {
                    JsonElement jElement = new JsonParser().parse(evt);
                    array.add(jElement);
                } catch (Exception e) {
                    // ignore
                }
            }
        }
        json.add("stats", array);
        return json.toString();
    }

    /**
     * cmdline holds NUL-separated arguments; trim drops trailing NULs because they are below
     * space, so "name\0" becomes "name". Any failure, including an empty file where readLine
     * returns null, gives null.
     */
    public static String readProcessNameFromProc() {
        try {
            File file = new File("/proc/" + android.os.Process.myPid() + "/" + "cmdline");
            BufferedReader reader = new BufferedReader(new FileReader(file));
            String processName = reader.readLine().trim();
            reader.close();
            return processName;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
