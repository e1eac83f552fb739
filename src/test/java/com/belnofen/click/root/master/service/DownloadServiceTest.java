/*
 * Tests DownloadService through its binder interface against a LocalServer. The cases are two
 * downloads at once, a stale partial file, and a URL that cannot be reached. Each callback appends
 * a line to events, and the tests idle the main looper until the expected lines appear. Finished
 * lines carry the entry's state as a number.
 */
package com.belnofen.click.root.master.service;

import static com.belnofen.click.root.master.TestUtil.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.belnofen.click.root.master.LocalServer;
import com.belnofen.click.root.master.common.AppPaths;
import com.belnofen.click.root.master.util.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {
    /**
     * Made in setUp from a fresh service instance for each test.
     */
    private IDownloadService service;
    /**
     * Written by the callbacks and read by waitFor's conditions, as lines such as "started a.bin",
     * "finished a.bin 4" or "state gone.apk" followed by a state number.
     */
    private final List<String> events = new ArrayList<>();
    private final DownloadClient client = new DownloadClient.Stub() {
        @Override
        public void onStarted(DownloadEntry entry) {
            events.add("started " + entry.key);
        }

        @Override
        public void onFinished(DownloadEntry entry) {
            events.add("finished " + entry.key + " " + entry.state);
        }

        @Override
        public void onStateChanged(DownloadEntry entry, int state) {
            events.add("state " + entry.key + " " + state);
        }
    };

    @Before
    public void setUp() {
        // Storage is reported as mounted before the service is created.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        service = IDownloadService.Stub.asInterface(Robolectric.setupService(DownloadService.class).onBind(null));
    }

    private static DownloadEntry entry(String url, String name) {
        // Each entry gets a size of 64 KiB, and its name as the key that the event lines show.
        return new DownloadEntry(url, AppPaths.getDownloadDir(null) + name, 64 * 1024, name);
    }

    @Test
    public void twoDownloadsAtOnceFinishBoth() throws Exception {
        byte[] a = new byte[64 * 1024];
        byte[] b = new byte[64 * 1024];
        // a holds i mod 256 and b holds 3i mod 256 (at i = 1 these are 1 and 3), so the files
        // differ and a mix-up shows in the byte compare.
        for (int i = 0; i < a.length; i++) {
            a[i] = (byte) i;
            b[i] = (byte) (i * 3);
        }
        try (LocalServer server = new LocalServer()) {
            server.files.put("/a.bin", a);
            server.files.put("/b.bin", b);
            // A 20 ms pause after each 4 KiB chunk makes each 64 KiB body take about 16 × 20 = 320
            // ms, long enough for the two downloads to overlap.
            server.delayMillis = 20;
            DownloadEntry first = entry(server.url("/a.bin"), "a.bin");
            DownloadEntry second = entry(server.url("/b.bin"), "b.bin");
            // Each add returns a value, and two different entries must not get the same one.
            assertNotEquals(service.addDownloadWithCallback(first, client), service.addDownloadWithCallback(second, client));
            waitFor(() -> events.contains("finished a.bin 4") && events.contains("finished b.bin 4"));
            // both ran at the same time
            assertTrue(events.indexOf("started b.bin") < events.indexOf("finished a.bin 4"));
            // Checks the bytes of the finished file, not only its state.
            assertArrayEquals(a, Files.readAllBytes(new File(first.path).toPath()));
            assertArrayEquals(b, Files.readAllBytes(new File(second.path).toPath()));
            assertEquals(DownloadEntry.STATE_DOWNLOADED, service.getDownload(second).state);
        }
    }

    @Test
    public void aPartialFileIsReplacedWhenTheServerSendsTheWholeBody() throws Exception {
        byte[] body = new byte[20000];
        Arrays.fill(body, (byte) 5);
        try (LocalServer server = new LocalServer()) {
            server.files.put("/c.bin", body);
            DownloadEntry entry = entry(server.url("/c.bin"), "c.bin");
            // an earlier run of the same file stopped after 1000 bytes
            new File(entry.path).getParentFile().mkdirs();
            // A 1000-byte temp file plus a timestamp file for the URL look like a stopped earlier
            // run. LocalServer answers with all 20000 bytes, so the result must be exactly the
            // body, not the old bytes followed by it.
            Files.write(new File(entry.getTempPath()).toPath(), new byte[1000]);
            AppUtils.writeObject(entry.getTimePath(), AppUtils.getUrlTimestamp(null, entry.url));
            service.addDownloadWithCallback(entry, client);
            waitFor(() -> events.contains("finished c.bin 4"));
            assertArrayEquals(body, Files.readAllBytes(new File(entry.path).toPath()));
        }
    }

    @Test
    public void aUrlThatFailsToConnectEndsFailed() throws Exception {
        // The server is started only to get a free port and is then stopped, so connecting to the
        // URL fails.
        LocalServer server = new LocalServer();
        String url = server.url("/gone.apk");
        server.close();
        DownloadEntry entry = entry(url, "gone.apk");
        service.addDownloadWithCallback(entry, client);
        waitFor(() -> events.contains("state gone.apk " + DownloadEntry.STATE_FAILED));
        assertEquals(DownloadEntry.STATE_FAILED, service.queryDownload(entry, null).state);
        // A failed download leaves no file at the target path.
        assertFalse(new File(entry.path).exists());
    }
}
