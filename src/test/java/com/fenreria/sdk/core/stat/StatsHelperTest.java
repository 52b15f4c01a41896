/*
 * Tests StatsHelper's event pipeline. asyncInsertStat writes each event as one JSON line on
 * singleExecutor, into fileStore's log file, or into memoryStore's buffer when the file store has
 * no paths. transSaveFiles2Upload hands the current log over, as a file named "upload…" or a
 * savedLogs entry. startUpload posts what was handed over, gzipped, using the config's URL,
 * headers and extra params. Stored data is removed after a 200 and kept after a 500. Tests call
 * drain before reading any store, because writes are queued on the executor.
 */
package com.fenreria.sdk.core.stat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import adserver.AdServer;
import app.sdk.internal.stats.store.LogFileStore;

import com.fenreria.sdk.SdkHarness;
import com.fenreria.sdk.core.FenreRiaSdk;
import com.fenreria.sdk.core.SdkConfiguration;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class StatsHelperTest {
    /**
     * Minimal event. Its adId field appears in the logged line's data object as "ad_id".
     */
    static class ClickStat extends StatsEvent {
        String adId;

        ClickStat(String adId) {
            this.adId = adId;
        }

        @Override public String getModule() { return "advert"; }
        @Override public String getEventName() { return "click"; }
    }

    /**
     * Accepts every event and uploads to the stand-in server, which answers the given code.
     */
    static class UploadConfig implements StatsHelper.StatsConfig {
        final int code;

        UploadConfig(int code) {
            this.code = code;
        }

        @Override public String getSource() { return "test"; }
        /**
         * These params land at the top level of the uploaded JSON body, next to the "stats" array.
         */
        @Override public Map<String, Object> getExtraParams() { return Map.of("app", "galdelia"); }
        @Override public String getProcessName() { return "com.galdelia.android"; }
        @Override public boolean needUploadLog(StatsEvent event) { return true; }
        @Override public String requestUrl(String body) { return "https://api.sdkhost.example/stats/" + code; }
        @Override public Map<String, String> requestHeaders(String body) { return Map.of("sign", "signed"); }
    }

    @Rule
    public final SdkHarness sdk = new SdkHarness();

    @Before
    public void setUp() {
        // lastStatsBody is static and outlives a test. Clearing it keeps an earlier upload from
        // satisfying a later await.
        AdServer.lastStatsBody = null;
    }

    /**
     * The executor runs one task at a time in order. Once this empty task has run, every task
     * queued before it has finished.
     */
    private static void drain() throws Exception {
        StatsHelper.instance.singleExecutor.submit(() -> { }).get();
    }

    private static File[] uploadFiles() {
        // Logs handed over for upload sit in fileStore's root, under names that start with
        // "upload".
        return new File(StatsHelper.instance.fileStore.rootPath).listFiles((dir, name) -> name.startsWith("upload"));
    }

    @Test
    public void eventsAreLoggedOneLineEachRotatedPast10KAndUploadedGzipped() throws Exception {
        StatsHelper.initialize(SdkHarness.app(), new UploadConfig(200));
        StatsHelper.asyncInsertStat(new StatsEvent[]{new ClickStat("a1"), new ClickStat("a2")});
        drain();
        List<String> lines = Files.readAllLines(new File(StatsHelper.instance.fileStore.logFilePath).toPath());
        // One insert call with two events gives two lines, in the order given.
        assertEquals(2, lines.size());
        JsonObject first = JsonParser.parseString(lines.get(0)).getAsJsonObject();
        assertEquals("click", first.get("event").getAsString());
        assertEquals("a1", first.getAsJsonObject("data").get("ad_id").getAsString());

        // Single events are added until the log is larger than MAX_LOG_FILE_LENGTH.
        while (new File(StatsHelper.instance.fileStore.logFilePath).length() <= StatsHelper.MAX_LOG_FILE_LENGTH) {
            StatsHelper.asyncInsertStat(new StatsEvent[]{new ClickStat("more")});
            drain();
        }
        // This insert finds the log over the limit and moves it out for upload. It then writes
        // "last" into a fresh log, which is why the log holds exactly one line at the end.
        StatsHelper.asyncInsertStat(new StatsEvent[]{new ClickStat("last")});
        drain();

        // The full file was handed over, uploaded with the config's headers and removed.
        SdkHarness.await(() -> AdServer.lastStatsBody != null && uploadFiles().length == 0);
        assertEquals("gzip", AdServer.lastStatsHeaders.get("content-encoding"));
        assertEquals("signed", AdServer.lastStatsHeaders.get("sign"));
        JsonObject body = JsonParser.parseString(AdServer.lastStatsBody).getAsJsonObject();
        assertEquals("galdelia", body.get("app").getAsString());
        // The body carries the events from the rotated file, which is more than the first two.
        assertTrue(body.getAsJsonArray("stats").size() > 2);
        assertEquals(1, Files.readAllLines(new File(StatsHelper.instance.fileStore.logFilePath).toPath()).size());
    }

    @Test
    public void aFailedUploadKeepsTheStoredFile() throws Exception {
        StatsHelper.initialize(SdkHarness.app(), new UploadConfig(500));
        StatsHelper.asyncInsertStat(new StatsEvent[]{new ClickStat("a1")});
        // Forces the hand-over without waiting for the log to reach the size limit.
        StatsHelper.transSaveFiles2Upload();
        drain();
        assertEquals(1, uploadFiles().length);

        StatsHelper.startUpload();
        SdkHarness.await(() -> AdServer.lastStatsBody != null);
        // After the 500, one upload file remains, and its name must not end in .tmp, so it stays
        // under an upload name.
        SdkHarness.await(() -> uploadFiles().length == 1 && !uploadFiles()[0].getName().endsWith(".tmp"));
    }

    @Test
    public void withoutADiskEventsWaitInMemoryUntilUploaded() throws Exception {
        StatsHelper.initialize(SdkHarness.app(), new UploadConfig(200));
        // The store is replaced by one built without paths, so events go to memoryStore instead of
        // a file.
        StatsHelper.instance.fileStore = new LogFileStore(true, null, null);
        StatsHelper.asyncInsertStat(new StatsEvent[]{new ClickStat("a1"), new ClickStat("a2")});
        drain();
        // The buffer holds one newline-separated line per event.
        assertEquals(2, StatsHelper.instance.memoryStore.buffer.toString().split("\n").length);

        StatsHelper.transSaveFiles2Upload();
        drain();
        // The hand-over moves the whole buffer into a single savedLogs entry.
        assertEquals(1, StatsHelper.instance.memoryStore.savedLogs.size());
        StatsHelper.startUpload();
        // The wait lasts until the upload has finished and left uploadingLogs, and a 200 also
        // clears savedLogs.
        SdkHarness.await(() -> AdServer.lastStatsBody != null && StatsHelper.instance.memoryStore.uploadingLogs.isEmpty());
        assertTrue(StatsHelper.instance.memoryStore.savedLogs.isEmpty());
        assertEquals(2, JsonParser.parseString(AdServer.lastStatsBody).getAsJsonObject().getAsJsonArray("stats").size());
    }

    @Test
    public void theSdksOwnConfigLeavesEventsOut() throws Exception {
        // The SDK's own initialization sets StatsHelper up with a config that declines events. So
        // neither a log file nor buffered text appears.
        FenreRiaSdk.initialize(SdkHarness.app(), new SdkConfiguration("key", "secret"), null);
        assertNotNull(StatsHelper.instance);
        StatsHelper.asyncInsertStat(new StatsEvent[]{new ClickStat("a1")});
        drain();
        assertFalse(new File(StatsHelper.instance.fileStore.logFilePath).exists());
        assertEquals(0, StatsHelper.instance.memoryStore.buffer.length());
    }
}
