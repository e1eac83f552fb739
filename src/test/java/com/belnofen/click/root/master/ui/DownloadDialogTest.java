/*
 * Tests the download dialog against a LocalServer that serves a 409,600-byte body at the URL set
 * as root_now_url. Confirming downloads the body into the app's download folder as root_tool.apk
 * and starts an install intent for that file. A second confirm with the file already there starts
 * the intent at once. Cancelling mid-transfer leaves no file and starts nothing, and a later
 * confirm still ends with the full bytes.
 */
package com.belnofen.click.root.master.ui;

import static com.belnofen.click.root.master.TestUtil.setOnlineConfig;
import static com.belnofen.click.root.master.TestUtil.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.belnofen.click.root.master.LocalServer;
import com.belnofen.click.root.master.common.AppPaths;
import com.belnofen.click.root.master.ui.dialog.DownloadDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class DownloadDialogTest {
    private LocalServer server;
    private Activity activity;
    /**
     * 400 * 1024 = 409,600 bytes, filled in setUp with a pattern so that a mismatch at any offset
     * fails assertArrayEquals.
     */
    private final byte[] apk = new byte[400 * 1024];
    private File file;

    @Before
    public void setUp() throws Exception {
        server = new LocalServer();
        // The cast keeps the low eight bits: i = 9 gives 279, which is stored as 23, so the body
        // is not all zeros.
        for (int i = 0; i < apk.length; i++) {
            apk[i] = (byte) (i * 31);
        }
        server.files.put("/tools/root_tool.apk", apk);
        activity = Robolectric.setupActivity(Activity.class);
        setOnlineConfig(activity, "root_now_url", server.url("/tools/root_tool.apk"));
        // The expected path is the folder string with the file name appended directly, with no
        // separator added.
        file = new File(AppPaths.getDownloadDir(activity) + "root_tool.apk");
    }

    @After
    public void tearDown() {
        server.close();
    }

    @Test
    public void confirmDownloadsTheFileAndOpensIt() throws Exception {
        DownloadDialog dialog = new DownloadDialog(activity);
        dialog.show();
        dialog.leftButton.performClick();
        // waitFor polls until the dialog has closed, which marks the end of the transfer.
        waitFor(() -> !dialog.isShowing());
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Uri.fromFile(file), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());

        // with the file there, a second confirm opens it at once
        DownloadDialog again = new DownloadDialog(activity);
        again.show();
        again.leftButton.performClick();
        assertFalse(again.isShowing());
        assertEquals(Uri.fromFile(file), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void cancelStopsARunningDownload() throws Exception {
        // Slowing the server keeps the transfer running when the right button is pressed straight
        // after confirm.
        server.delayMillis = 50;
        DownloadDialog dialog = new DownloadDialog(activity);
        dialog.show();
        dialog.leftButton.performClick();
        dialog.rightButton.performClick();
        waitFor(() -> !dialog.isShowing());
        // After cancel, nothing sits at the final path and no activity has been started.
        assertFalse(file.exists());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // a second try resumes the partial file; this server sends the whole body again
        server.delayMillis = 0;
        DownloadDialog again = new DownloadDialog(activity);
        again.show();
        again.leftButton.performClick();
        waitFor(() -> !again.isShowing());
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
    }
}
