/*
 * Tests the user app screen. It covers listing installed apps with a Backed up mark, the
 * long-press hint and its stored preference, backing up selected apps, and uninstalling through
 * the system delete request. It also covers choosing a backup folder through
 * DirectoryChooserActivity and showing the package and path lines chosen in the menu dialog. start
 * must run after the apps are installed, since it builds the activity, and the row helpers read
 * the list field it sets. Backups are expected under AppPaths.getBackupDir as
 * <package>_<versionName>.apk.
 */
package com.belnofen.click.root.master.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.belnofen.click.root.master.R;
import com.belnofen.click.root.master.TestApks;
import com.belnofen.click.root.master.TestUtil;
import com.belnofen.click.root.master.common.AppPaths;
import com.belnofen.click.root.master.model.AppItem;
import com.belnofen.click.root.master.model.DirectoryItem;
import com.belnofen.click.root.master.prefs.PrefUtils;
import com.belnofen.click.root.master.ui.activity.DirectoryChooserActivity;
import com.belnofen.click.root.master.ui.activity.UserAppActivity;
import com.belnofen.click.root.master.ui.fragment.AppListFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class UserAppActivityTest {

    private Context context;
    private Activity activity;
    private ListView list;

    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        context = RuntimeEnvironment.getApplication();
    }

    private File install(String name) throws Exception {
        // The APK is written under the files folder as <name>.apk, with package com.example.<name>
        // and the name as its label.
        File apk = new File(context.getFilesDir(), name + ".apk");
        TestApks.install(context, "com.example." + name, name, apk.getPath(), 0);
        return apk;
    }

    private void start() throws Exception {
        activity = Robolectric.setupActivity(UserAppActivity.class);
        list = activity.findViewById(android.R.id.list);
        // The list turns visible once loading ends, so the helpers never read a half-filled
        // adapter.
        TestUtil.waitFor(() -> list.getVisibility() == View.VISIBLE);
    }

    /**
     * Finds an item by name; an unknown name fails the test with an AssertionError that carries
     * the name.
     */
    private int position(String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((AppItem) list.getAdapter().getItem(i)).name.equals(name)) {
                return i;
            }
        }
        throw new AssertionError(name);
    }

    private TextView rowText(String name, int id) {
        // Builds a new row view for the item's position so its fields can be read regardless of
        // layout.
        return list.getAdapter().getView(position(name), null, list).findViewById(id);
    }

    private void select(String name) {
        shadowOf(list).performItemClick(position(name));
    }

    private File backup(String name) {
        // For alpha this is <backup dir>/com.example.alpha_1.0.apk.
        return new File(AppPaths.getBackupDir(context), "com.example." + name + "_1.0.apk");
    }

    private String backUp() throws Exception {
        // Presses backup, waits for the ResultDialog, and returns its message, which has one line
        // per app.
        activity.findViewById(R.id.btn_backup).performClick();
        TestUtil.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AppListFragment.ResultDialog);
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString();
    }

    private Dialog openMenu() {
        ((ViewGroup) activity.findViewById(R.id.action_container)).getChildAt(0).performClick();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void listsTheUserAppsWithTheirBackupState() throws Exception {
        install("alpha");
        File beta = install("beta");
        install("gamma");
        backup("beta").getParentFile().mkdirs();
        // Copying beta's APK to its backup name before start makes beta the only row marked Backed
        // up.
        Files.copy(beta.toPath(), backup("beta").toPath());
        start();

        assertEquals(3, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, rowText("beta", R.id.install_state).getVisibility());
        assertEquals("Backed up", rowText("beta", R.id.install_state).getText().toString());
        assertEquals(View.GONE, rowText("alpha", R.id.install_state).getVisibility());
        assertEquals(View.GONE, rowText("gamma", R.id.install_state).getVisibility());

        // the long-press hint stays until closed
        View hint = activity.findViewById(R.id.hint_view);
        assertEquals(View.VISIBLE, hint.getVisibility());
        // Closing the hint hides it and stores false under user_app_show_long_press_hint, which is
        // read with a default of true.
        activity.findViewById(R.id.hint_close).performClick();
        assertEquals(View.GONE, hint.getVisibility());
        assertFalse(PrefUtils.getBoolean(context, "user_app_show_long_press_hint", true));
    }

    @Test
    public void backsUpTheSelectedApps() throws Exception {
        File alpha = install("alpha");
        File beta = install("beta");
        install("gamma");
        // beta has no version name: its backup is named by the package alone
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo("com.example.beta").versionName = null;
        File betaBackup = new File(AppPaths.getBackupDir(context), "com.example.beta.apk");
        start();

        activity.findViewById(R.id.btn_backup).performClick();
        // With nothing selected a toast appears, and the backup folder is not even created.
        assertEquals("Select apps first", ShadowToast.getTextOfLatestToast());
        assertFalse(backup("alpha").getParentFile().exists());

        select("alpha");
        select("beta");
        String report = backUp();
        // Backup sizes match the source APKs, and gamma was not selected so it has no backup. The
        // report lists the two labels in selection order.
        assertEquals(alpha.length(), backup("alpha").length());
        assertEquals(beta.length(), betaBackup.length());
        assertFalse(backup("gamma").exists());
        assertEquals("alpha: backed up\nbeta: backed up", report);
        assertEquals(View.VISIBLE, rowText("alpha", R.id.install_state).getVisibility());
        assertEquals(View.VISIBLE, rowText("beta", R.id.install_state).getVisibility());
        assertEquals(View.GONE, rowText("gamma", R.id.install_state).getVisibility());
    }

    @Test
    public void uninstallsTheSelectedApp() throws Exception {
        install("alpha");
        install("beta");
        start();

        // a back press first clears the selection
        select("beta");
        // A back press with a selection only clears the selection and leaves the activity running.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertFalse(((AppItem) list.getAdapter().getItem(position("beta"))).selected);

        select("beta");
        activity.findViewById(R.id.btn_uninstall).performClick();
        // Uninstall is started for a result as ACTION_DELETE with a package: URI.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_DELETE, request.intent.getAction());
        assertEquals("package:com.example.beta", request.intent.getDataString());

        // the system removes it; the row goes when the request comes back
        shadowOf(context.getPackageManager()).removePackage("com.example.beta");
        // Returning RESULT_OK after the package is gone makes the screen reload, leaving one row;
        // position throws if that row is not alpha.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
        assertEquals(1, list.getAdapter().getCount());
        position("alpha");
    }

    @Test
    public void backsUpIntoTheChosenFolder() throws Exception {
        install("alpha");
        start();
        File chosen = new File(Environment.getExternalStorageDirectory(), "mine");
        chosen.mkdirs();

        openMenu().findViewById(R.id.backup_dir).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // Builds the chooser from the exact intent the screen sent, opens the mine row, confirms
        // it, and hands the chooser's result code and intent back to the screen.
        Activity chooser = Robolectric.buildActivity(DirectoryChooserActivity.class, request.intent)
                .setup().get();
        ListView folders = chooser.findViewById(android.R.id.list);
        for (int i = 0; i < folders.getAdapter().getCount(); i++) {
            if (((DirectoryItem) folders.getAdapter().getItem(i)).name.equals("mine")) {
                shadowOf(folders).performItemClick(i);
            }
        }
        chooser.findViewById(R.id.btn_right).performClick();
        shadowOf(activity).receiveResult(request.intent, shadowOf(chooser).getResultCode(),
                shadowOf(chooser).getResultIntent());
        // Handling the result reloads the list, so the test waits for it to be visible again.
        TestUtil.waitFor(() -> list.getVisibility() == View.VISIBLE);

        select("alpha");
        backUp();
        // The backup lands in the chosen folder under the usual name.
        assertTrue(new File(chosen, "com.example.alpha_1.0.apk").exists());
    }

    @Test
    public void showsThePackageAndPathLinesChosenInTheMenu() throws Exception {
        File alpha = install("alpha");
        start();
        assertEquals(View.GONE, rowText("alpha", R.id.app_package).getVisibility());

        Dialog menu = openMenu();
        // Ticking show_package and show_path and then confirming with left makes those two row
        // lines appear, while app_time stays hidden.
        menu.findViewById(R.id.show_package).performClick();
        menu.findViewById(R.id.show_path).performClick();
        menu.findViewById(R.id.btn_left).performClick();
        assertEquals("com.example.alpha", rowText("alpha", R.id.app_package).getText().toString());
        assertEquals(alpha.getPath(), rowText("alpha", R.id.app_path).getText().toString());
        assertEquals(View.VISIBLE, rowText("alpha", R.id.app_path).getVisibility());
        assertEquals(View.GONE, rowText("alpha", R.id.app_time).getVisibility());
    }
}
