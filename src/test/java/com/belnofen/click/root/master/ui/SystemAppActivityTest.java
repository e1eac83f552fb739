/*
 * Tests the system app screen and the recycle bin, with APKs placed under a temp folder. install
 * adds a FLAG_SYSTEM package whose APK lies at app/<label>/<label>.apk and sets its last update
 * time to now. backup maps an APK path to its name in the recycle bin folder. The tests cover the
 * listing and its core-app label, removing selected apps into the bin with a warning for a
 * persistent app, and the dialogs shown without root, which either launch an installed root tool
 * or offer a DownloadDialog. They also cover restoring one bin entry and deleting another.
 */
package com.belnofen.click.root.master.ui;

import static com.belnofen.click.root.master.TestUtil.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belnofen.click.root.master.R;
import com.belnofen.click.root.master.TestApks;
import com.belnofen.click.root.master.common.AppPaths;
import com.belnofen.click.root.master.model.RecycleBinItem;
import com.belnofen.click.root.master.root.RootChecker;
import com.belnofen.click.root.master.ui.activity.RecycleBinActivity;
import com.belnofen.click.root.master.ui.activity.SystemAppActivity;
import com.belnofen.click.root.master.ui.dialog.DownloadDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SystemAppActivityTest {
    private Application app;
    private File system;

    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        app = RuntimeEnvironment.getApplication();
        // stands for /system
        system = Files.createTempDirectory("system").toFile();
    }

    /** A system app whose APK the system has read (its record is not older than the file). */
    private String install(String pkg, String label, int flags) throws Exception {
        // For the label Browser this gives <system>/app/Browser/Browser.apk.
        String path = system + "/app/" + label + "/" + label + ".apk";
        TestApks.install(app, pkg, label, path, ApplicationInfo.FLAG_SYSTEM | flags);
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(pkg).lastUpdateTime =
                System.currentTimeMillis();
        return path;
    }

    private static String backup(Application app, String path) {
        return AppPaths.getRecycleBinDir(app) + path.substring(1).replace('/', '@');
    }

    private static ListView start() throws Exception {
        SystemAppActivity activity = Robolectric.setupActivity(SystemAppActivity.class);
        // The list is ready once the loading view is gone.
        waitFor(() -> activity.findViewById(R.id.loading).getVisibility() == View.GONE);
        return activity.findViewById(android.R.id.list);
    }

    private static String row(ListView list, int position) {
        // Builds a fresh row view for the position so its text can be read whether or not the row
        // is laid out.
        View row = list.getAdapter().getView(position, null, list);
        TextView type = row.findViewById(R.id.app_type);
        // The row text is the name, plus a space and the type label only when that label is
        // visible.
        return ((TextView) row.findViewById(R.id.app_name)).getText()
                + (type.getVisibility() == View.VISIBLE ? " " + type.getText() : "");
    }

    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.message)).getText().toString();
    }

    @Test
    public void listsTheSystemAppsWithTheirLabels() throws Exception {
        install("com.example.browser", "Browser", 0);
        install("com.example.phone", "Phone", ApplicationInfo.FLAG_PERSISTENT);
        // Game lacks FLAG_SYSTEM and is left out, so the list has 2 rows, and only the persistent
        // Phone carries the core-app label.
        TestApks.install(app, "com.example.game", "Game", system + "/user/game.apk", 0);
        ListView list = start();
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Browser", row(list, 0));
        assertEquals("Phone Core app, keep", row(list, 1));
    }

    @Test
    public void removesTheSelectedAppsIntoTheRecycleBin() throws Exception {
        String browser = install("com.example.browser", "Browser", 0);
        String mail = install("com.example.mail", "Mail", ApplicationInfo.FLAG_PERSISTENT);
        String notes = install("com.example.notes", "Notes", 0);
        ListView list = start();
        View remove = list.getRootView().findViewById(R.id.btn_remove);

        // With no selection the button shows a toast and opens no dialog.
        remove.performClick();
        assertEquals("Select the apps to remove first", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        shadowOf(list).performItemClick(0);
        shadowOf(list).performItemClick(1);
        remove.performClick();
        // Mail is a core app: a warning names it before the removal is asked
        Dialog warning = ShadowDialog.getLatestDialog();
        assertTrue(message(warning).contains(": Mail."));
        // Left on the warning leads on to the removal prompt, and left there confirms the removal.
        warning.findViewById(R.id.btn_left).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_left).performClick();
        // Two of the three rows were removed, so the list settles at the single Notes row.
        waitFor(() -> list.getAdapter().getCount() == 1);

        assertEquals("Notes", row(list, 0));
        assertEquals("Removed 2 of 2 apps. The recycle bin keeps their APKs.",
                message(ShadowDialog.getLatestDialog()));
        // Each removed APK is gone from its place and present under its bin name, while the
        // unselected Notes APK stays.
        for (String path : new String[] {browser, mail}) {
            assertFalse(new File(path).exists());
            assertTrue(new File(backup(app, path)).exists());
        }
        assertTrue(new File(notes).exists());
    }

    /**
     * Starts a new screen, waits until the latest dialog shows the root message, then presses left
     * on it and again on the latest dialog after that.
     */
    private void confirmRootDialogs() throws Exception {
        Robolectric.setupActivity(SystemAppActivity.class);
        String text = app.getString(R.string.system_app_root_message);
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && text.equals(message(ShadowDialog.getLatestDialog())));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_left).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_left).performClick();
    }

    @Test
    public void withoutRootTheDialogsLaunchARootToolOrOfferItsDownload() throws Exception {
        String su = RootChecker.suCommand;
        // With no file at the su path the screen finds no root; the finally block restores the
        // static field for the other tests.
        RootChecker.suCommand = system + "/missing-su";
        try {
            confirmRootDialogs();
            assertTrue(ShadowDialog.getLatestDialog() instanceof DownloadDialog);
            // shown, it still asks: nothing is downloading yet
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(app.getString(R.string.root_now_hint_confirm), message(ShadowDialog.getLatestDialog()));

            // Installs the root tool's package with a launcher activity, so the same dialog
            // sequence must now start that activity instead of offering a download.
            TestApks.install(app, "com.kingroot.kinguser", "Root tool", system + "/user/root.apk", 0);
            ComponentName main = new ComponentName("com.kingroot.kinguser", "com.kingroot.kinguser.Main");
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
            confirmRootDialogs();
            assertEquals(main, shadowOf(app).getNextStartedActivity().getComponent());
        } finally {
            RootChecker.suCommand = su;
        }
    }

    @Test
    public void recycleBinRestoresOneAppAndDeletesTheOther() throws Exception {
        String browser = system + "/app/Browser/Browser.apk";
        String mail = system + "/app/Mail/Mail.apk";
        // Both APKs exist only in the bin, and only Browser's folder is created, giving the
        // restore a parent directory to write into.
        TestApks.make(backup(app, browser), "com.example.browser", 1, "1.0");
        TestApks.make(backup(app, mail), "com.example.mail", 1, "1.0");
        byte[] apk = Files.readAllBytes(new File(backup(app, browser)).toPath());
        new File(browser).getParentFile().mkdirs();
        RecycleBinActivity activity = Robolectric.setupActivity(RecycleBinActivity.class);
        ListView list = activity.findViewById(android.R.id.list);
        // Bin entries are named by package and listed browser first, then mail.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("com.example.browser", ((RecycleBinItem) list.getAdapter().getItem(0)).name);
        assertEquals("com.example.mail", ((RecycleBinItem) list.getAdapter().getItem(1)).name);

        shadowOf(list).performItemClick(0);
        // Restoring the first entry writes identical bytes back at the original path and removes
        // the bin copy.
        activity.findViewById(R.id.btn_restore).performClick();
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertArrayEquals(apk, Files.readAllBytes(new File(browser).toPath()));
        assertFalse(new File(backup(app, browser)).exists());

        activity.findViewById(R.id.btn_select_all).performClick();
        // Select all, then delete, empties the bin without restoring anything, so Mail's original
        // path stays absent.
        activity.findViewById(R.id.btn_delete).performClick();
        waitFor(() -> list.getAdapter().getCount() == 0);
        assertFalse(new File(backup(app, mail)).exists());
        assertFalse(new File(mail).exists());
    }
}
