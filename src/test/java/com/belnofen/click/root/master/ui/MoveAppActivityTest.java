/*
 * Tests the app-moving screen in two modes: extra_type 1 lists apps that may move to the SD card,
 * and 2 lists apps already on it. setUp installs four packages with different install locations
 * and flags, and points the static RootChecker.suCommand at a path with no file. tearDown puts the
 * original command back. One test writes shell scripts named id, pm and su into the temp folder to
 * give the screen a root shell whose pm calls are logged. Another checks that without root a row
 * opens the system app-details screen.
 */
package com.belnofen.click.root.master.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;

import com.belnofen.click.root.master.R;
import com.belnofen.click.root.master.TestApks;
import com.belnofen.click.root.master.TestUtil;
import com.belnofen.click.root.master.model.AppItem;
import com.belnofen.click.root.master.root.RootChecker;
import com.belnofen.click.root.master.ui.activity.MoveAppActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MoveAppActivityTest {

    /**
     * Saved so that tearDown can restore the static command, which setUp and a test overwrite.
     */
    private final String su = RootChecker.suCommand;
    private File dir;
    private PackageManager pm;

    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        dir = Files.createTempDirectory("move").toFile();
        pm = RuntimeEnvironment.getApplication().getPackageManager();
        install("com.test.auto", PackageInfo.INSTALL_LOCATION_AUTO, 0);
        install("com.test.external", PackageInfo.INSTALL_LOCATION_PREFER_EXTERNAL, 0);
        install("com.test.internal", PackageInfo.INSTALL_LOCATION_INTERNAL_ONLY, 0);
        install("com.test.sdcard", PackageInfo.INSTALL_LOCATION_AUTO, ApplicationInfo.FLAG_EXTERNAL_STORAGE);
        RootChecker.suCommand = new File(dir, "missing").getPath();
    }

    @After
    public void tearDown() {
        RootChecker.suCommand = su;
    }

    private void install(String pkg, int location, int flags) throws Exception {
        TestApks.install(RuntimeEnvironment.getApplication(), pkg, pkg, dir + "/" + pkg + ".apk", flags);
        // installLocation is set on the package manager's record after the install, and the screen
        // reads auto, prefer-external or internal-only from there.
        shadowOf(pm).getInternalMutablePackageInfo(pkg).installLocation = location;
    }

    /**
     * Builds the screen with the given extra_type and waits for its loading view to go, so the
     * list is filled before it is returned.
     */
    private static ListView open(int type) throws Exception {
        MoveAppActivity activity = Robolectric.buildActivity(MoveAppActivity.class,
                new Intent().putExtra("extra_type", type)).setup().get();
        View loading = activity.findViewById(R.id.loading_view);
        TestUtil.waitFor(() -> loading.getVisibility() == View.GONE);
        return activity.findViewById(android.R.id.list);
    }

    private static String packages(ListView list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            sb.append(((AppItem) list.getAdapter().getItem(i)).applicationInfo.packageName).append(' ');
        }
        return sb.toString().trim();
    }

    @Test
    public void listsTheAppsThatCanMoveEachWay() throws Exception {
        // Type 1 keeps auto and prefer-external, and drops internal-only and the package already
        // flagged external. Type 2 keeps only com.test.sdcard, the one with FLAG_EXTERNAL_STORAGE.
        assertEquals("com.test.auto com.test.external", packages(open(1)));
        assertEquals("com.test.sdcard", packages(open(2)));
    }

    @Test
    public void withRootMovesTheSelectedAppsAndRefreshes() throws Exception {
        // a rooted phone: su runs sh with this folder's id and pm first on the PATH
        File log = new File(dir, "pm.log");
        // The pm script appends each call's arguments as one line to pm.log, so the test can read
        // back every move command.
        script("id", "echo 'uid=0(root)'");
        script("pm", "echo \"$@\" >> " + log);
        script("su", "PATH=" + dir + ":$PATH exec sh");
        RootChecker.suCommand = dir + "/su";
        ListView list = open(1);
        View move = list.getRootView().findViewById(R.id.btn_move_selected);

        // With nothing selected the move button runs no command, so no log file appears.
        move.performClick();
        assertFalse(log.exists());

        shadowOf(list).performItemClick(0);
        shadowOf(list).performItemClick(1);
        // what pm does on the phone: both apps now live on the SD card
        shadowOf(pm).getInternalMutablePackageInfo("com.test.auto").applicationInfo.flags |= ApplicationInfo.FLAG_EXTERNAL_STORAGE;
        shadowOf(pm).getInternalMutablePackageInfo("com.test.external").applicationInfo.flags |= ApplicationInfo.FLAG_EXTERNAL_STORAGE;
        move.performClick();
        // With both flags set, neither app qualifies for type 1 any more, so the refreshed list
        // empties. The log then holds one install -r -s line per selected APK, in list order.
        TestUtil.waitFor(() -> list.getAdapter().getCount() == 0);
        assertEquals("install -r -s " + dir + "/com.test.auto.apk\ninstall -r -s " + dir
                + "/com.test.external.apk\n", new String(Files.readAllBytes(log.toPath())));
    }

    @Test
    public void withoutRootARowOpensTheAppsSystemScreen() throws Exception {
        ListView list = open(1);
        // The second row's own move button is visible when there is no root.
        View row = list.getChildAt(1);
        assertEquals(View.VISIBLE, row.findViewById(R.id.btn_move).getVisibility());
        shadowOf(list).performItemClick(1);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
        assertEquals("package:com.test.external", intent.getDataString());
    }

    private void script(String name, String body) throws Exception {
        File file = new File(dir, name);
        // Each script starts with a sh shebang and is made executable so that it can be run by
        // name.
        Files.write(file.toPath(), ("#!/bin/sh\n" + body + "\n").getBytes());
        file.setExecutable(true);
    }
}
