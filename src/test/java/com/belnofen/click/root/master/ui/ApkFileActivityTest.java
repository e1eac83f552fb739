/*
 * Drives ApkFileActivity on mounted storage that holds three real APKs. Two belong to the
 * installed package, one at a lower and one at a higher version, and one belongs to a package that
 * is not installed. The tests check the list, each file's install-state label, the install dialog,
 * select-by-state with delete, and batch rename. setUp waits until the loading view is gone, so
 * every test starts with the scan done.
 */
package com.belnofen.click.root.master.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.belnofen.click.root.master.R;
import com.belnofen.click.root.master.TestApks;
import com.belnofen.click.root.master.TestUtil;
import com.belnofen.click.root.master.model.AppFileInfo;
import com.belnofen.click.root.master.ui.activity.ApkFileActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ApkFileActivityTest {

    private File root;
    private ApkFileActivity activity;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // All three files are written under this root, at different folder depths.
        root = Environment.getExternalStorageDirectory();
        // installed at version 1; its own APK is off the storage
        TestApks.install(Robolectric.buildActivity(ApkFileActivity.class).get().getApplicationContext(),
                "com.example.app", "App", File.createTempFile("installed", ".apk").getPath(), 0);
        // Version 0 against the installed 1, so the list labels it older.
        TestApks.make(root + "/Download/old.apk", "com.example.app", 0, "0.9");
        // Version 2 in a nested folder, labelled newer.
        TestApks.make(root + "/a/b/new.apk", "com.example.app", 2, "2.0");
        // A package that is not installed and has no version name, so it gets no label and later
        // shows how rename drops the missing part.
        TestApks.make(root + "/other.apk", "com.example.other", 1, null);
        // The list fills after setup, hence the wait below.
        activity = Robolectric.setupActivity(ApkFileActivity.class);
        list = activity.findViewById(android.R.id.list);
        View loading = activity.findViewById(R.id.loading_view);
        // waitFor idles the main looper while polling, so results posted back to the main thread
        // get delivered.
        TestUtil.waitFor(() -> loading.getVisibility() == View.GONE);
    }

    private int position(String fileName) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Matched as a suffix after a slash, so a name only matches a whole file name; an
            // unknown name fails the test.
            if (((AppFileInfo) list.getAdapter().getItem(i)).sourceDir.endsWith("/" + fileName)) {
                return i;
            }
        }
        throw new AssertionError(fileName);
    }

    private String label(String fileName) {
        // Builds a fresh row from the adapter instead of reading a shown one, so it also works for
        // rows that are not on screen.
        TextView state = list.getAdapter().getView(position(fileName), null, list).findViewById(R.id.install_state);
        // A hidden label reads as the empty string, which is how "no label" is asserted.
        return state.getVisibility() == View.VISIBLE ? state.getText().toString() : "";
    }

    private void longPress(String fileName) {
        int i = position(fileName);
        // Calls the listener directly, with a null view and the position also used as the id.
        list.getOnItemLongClickListener().onItemLongClick(list, null, i, i);
    }

    @Test
    public void listsTheApkFilesWithTheirInstallState() {
        // Only the three files made under the root are listed.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Older version", label("old.apk"));
        assertEquals("Newer version", label("new.apk"));
        assertEquals("", label("other.apk"));
    }

    @Test
    public void theDialogsInstallStartsTheInstaller() {
        shadowOf(list).performItemClick(position("other.apk"));
        // Tapping a row opens a dialog, and its manual install button starts the installer.
        ShadowDialog.getLatestDialog().findViewById(R.id.action_install_manually).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The data is a file URI of the APK at its path under the root.
        assertEquals(Uri.fromFile(new File(root, "other.apk")), intent.getData());
        assertEquals("application/vnd.android.package-archive", intent.getType());
    }

    @Test
    public void choosingNewerSelectsItAndUninstallDeletesTheSelectedFile() {
        activity.findViewById(R.id.btn_select).performClick();
        Dialog choice = ShadowDialog.getLatestDialog();
        // The dialog's content group holds the choices by position; child 3 is the newer-version
        // choice, as the text check below confirms.
        TextView newer = (TextView) ((ViewGroup) choice.findViewById(R.id.content)).getChildAt(3);
        newer.performClick();
        assertEquals("Newer version (1/1)", newer.getText().toString());
        // The right button applies the choice to the rows' checked flags.
        choice.findViewById(R.id.btn_right).performClick();
        assertTrue(((AppFileInfo) list.getAdapter().getItem(position("new.apk"))).checked);
        assertFalse(((AppFileInfo) list.getAdapter().getItem(position("old.apk"))).checked);
        assertFalse(((AppFileInfo) list.getAdapter().getItem(position("other.apk"))).checked);

        activity.findViewById(R.id.btn_delete).performClick();
        // The left button of the confirm dialog deletes, so only the checked file goes and the
        // list drops to two rows.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_left).performClick();
        assertFalse(new File(root, "a/b/new.apk").exists());
        assertTrue(new File(root, "Download/old.apk").exists());
        assertTrue(new File(root, "other.apk").exists());
        assertEquals(2, list.getAdapter().getCount());
    }

    @Test
    public void renamesTheSelectedFilesAsThePreviewShows() throws Exception {
        // The long presses select old.apk and other.apk, which leaves new.apk out of the rename.
        longPress("old.apk");
        longPress("other.apk");
        activity.findViewById(R.id.btn_rename).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView preview = dialog.findViewById(R.id.preview);
        // app name is off, so package name stays on
        dialog.findViewById(R.id.apk_name_config_package_name).performClick();
        // Each toggle rebuilds the preview text at once.
        assertEquals("Preview: Package name_Version code.apk", preview.getText().toString());
        dialog.findViewById(R.id.apk_name_config_version_name).performClick();
        assertEquals("Preview: Package name_Version name_Version code.apk", preview.getText().toString());

        // The rename follows the preview's pattern, so old.apk becomes com.example.app_0.9_0.apk
        // in its own folder.
        dialog.findViewById(R.id.btn_batch_rename).performClick();
        File old = new File(root, "Download/com.example.app_0.9_0.apk");
        // other.apk has no version name, so that part is left out
        File other = new File(root, "com.example.other_1.apk");
        // The rename finishes later and then closes its dialog, so the wait covers both files and
        // the dialog.
        TestUtil.waitFor(() -> old.exists() && other.exists() && !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(new File(root, "Download/old.apk").exists());
        assertTrue(new File(root, "a/b/new.apk").exists());
        // The list entry's path follows the new name, not only the file on disk.
        assertEquals(old.getPath(), ((AppFileInfo) list.getAdapter().getItem(position(old.getName()))).sourceDir);
    }
}
