/*
 * Tests CpaFragment, which shows one promoted app. Its icon is fetched from a LocalServer and
 * cached, and a tap starts a download through the bound DownloadService with a toast and a
 * notification. The finished download starts the installer, and once the package is installed a
 * tap launches it. A second test taps with no service bound and expects nothing to happen.
 */
package com.belnofen.click.root.master.ui;

import static com.belnofen.click.root.master.TestUtil.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.util.Base64;
import android.widget.ImageView;

import com.belnofen.click.root.master.LocalServer;
import com.belnofen.click.root.master.R;
import com.belnofen.click.root.master.TestApks;
import com.belnofen.click.root.master.common.AppPaths;
import com.belnofen.click.root.master.model.CpaInfo;
import com.belnofen.click.root.master.service.DownloadService;
import com.belnofen.click.root.master.ui.fragment.CpaFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CpaFragmentTest {
    private static final String PKG = "com.example.game";
    /**
     * Robolectric gives each test its own application, so bindings and recorded activity starts do
     * not carry over.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void pageDownloadsInstallsAndLaunchesTheApp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Binding DownloadService returns this instance's binder, so the fragment's bind connects.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadService.class),
                Robolectric.setupService(DownloadService.class).onBind(null));
        // The bytes are 7i mod 256, so a truncated or reordered download fails the compare. 100
        // KiB in 4 KiB chunks is 25 chunks, about 250 ms at 10 ms each.
        byte[] apk = new byte[100 * 1024];
        for (int i = 0; i < apk.length; i++) {
            apk[i] = (byte) (i * 7);
        }
        // These bytes are served as the icon and later compared with the cached file.
        byte[] png = Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAf"
                + "FcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==", 0);
        // an earlier run left part of the icon in the cache; the server sends the whole of it again
        File cached = new File(Environment.getExternalStorageDirectory(), "jumobile/cache/images/game.png");
        cached.getParentFile().mkdirs();
        Files.write(new File(cached.getPath() + ".tmp").toPath(), new byte[10]);
        try (LocalServer server = new LocalServer()) {
            server.files.put("/icons/game.png", png);
            server.files.put("/apk/game.apk", apk);
            // 1000 zero bytes, matching the size given for the chess page below.
            server.files.put("/apk/chess.apk", new byte[1000]);
            server.delayMillis = 10;
            FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
            // The last argument is the size set on the page's CpaInfo.
            ImageView icon = page(activity, server, "Game", PKG, "game", apk.length);
            // The cached icon must equal the full served bytes, not the 10 leftover bytes plus
            // more.
            assertArrayEquals(png, Files.readAllBytes(cached.toPath()));

            icon.performClick();
            // The toast text is the app name after "Downloading", followed by a one-character
            // ellipsis.
            assertEquals("Downloading Game…", ShadowToast.getTextOfLatestToast());
            NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            List<Notification> notifications = shadowOf(nm).getAllNotifications();
            // One notification for the started download, titled with the app name.
            assertEquals(1, notifications.size());
            assertEquals("Game", notifications.get(0).extras.getString(Notification.EXTRA_TITLE));

            // the finished download's intent reaches CpaReceiver, which starts the install
            File file = new File(AppPaths.getDownloadDir(app) + PKG + ".apk");
            // A one-slot array lets the lambda keep the intent it pulled, since a local variable
            // captured by a lambda must be effectively final.
            Intent[] started = new Intent[1];
            // getNextStartedActivity removes the intent it returns, so the wait consumes it and
            // later checks see only newer starts.
            waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
            assertInstall(file, started[0]);
            // The saved file is named after the package, not after the URL's game.apk.
            assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
            assertEquals("Game downloaded", ShadowToast.getTextOfLatestToast());
            // Index 0 is still the Game notification, now with the text Downloaded.
            assertEquals("Downloaded", shadowOf(nm).getAllNotifications().get(0).extras
                    .getCharSequence(Notification.EXTRA_TEXT).toString());

            // a second app's page hands on its own app, not the first one's
            page(activity, server, "Chess", "com.example.chess", "chess", 1000).performClick();
            // Named after com.example.chess; an install of the first app's file here would fail
            // assertInstall's data check.
            File chess = new File(AppPaths.getDownloadDir(app) + "com.example.chess.apk");
            waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
            assertInstall(chess, started[0]);
            assertEquals("Chess downloaded", ShadowToast.getTextOfLatestToast());
            // The second download's notification comes after the first one, at index 1.
            assertEquals("Chess", shadowOf(nm).getAllNotifications().get(1).extras.getString(Notification.EXTRA_TITLE));

            // With the file already downloaded, a tap starts the installer at once, so the next
            // line reads it without waiting.
            icon.performClick();
            assertInstall(file, shadowOf(app).getNextStartedActivity());

            // once installed, a tap launches it
            TestApks.install(app, PKG, "Game", file.getPath(), 0);
            ComponentName main = new ComponentName(PKG, PKG + ".Main");
            // An activity with a MAIN/LAUNCHER filter gives the installed package something to
            // launch.
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
            icon.performClick();
            assertEquals(main, shadowOf(app).getNextStartedActivity().getComponent());
        }
    }

    @Test
    public void aTapBeforeTheServiceHasConnectedDoesNothing() {
        CpaInfo info = new CpaInfo();
        info.packageName = PKG;
        info.iconUrl = "cpa/filecleaner.png";
        // No server is started in this test, so nothing is served at this URL.
        info.apkUrl = "http://127.0.0.1:9/game.apk";
        CpaFragment fragment = new CpaFragment();
        fragment.setCpaInfo(info);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // No DownloadService binding is set up in this test, so the fragment has no service when
        // tapped.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        activity.getSupportFragmentManager().executePendingTransactions();
        fragment.getView().findViewById(R.id.icon).performClick();
        // No toast means the tap did not start a download.
        assertNull(ShadowToast.getLatestToast());
    }

    /** Shows the app's page in the activity and returns its icon once loaded. */
    private static ImageView page(FragmentActivity activity, LocalServer server, String name, String pkg,
            String file, int size) throws Exception {
        CpaInfo info = new CpaInfo();
        info.appName = name;
        info.packageName = pkg;
        info.iconUrl = server.url("/icons/game.png");
        info.size = size;
        info.apkUrl = server.url("/apk/" + file + ".apk");
        CpaFragment fragment = new CpaFragment();
        fragment.setCpaInfo(info);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        // The commit is asynchronous; idling the looper in waitFor runs it and creates the view.
        waitFor(() -> fragment.getView() != null);
        ImageView icon = (ImageView) fragment.getView().findViewById(R.id.icon);
        // The icon load finishes later; only then does the ImageView hold a BitmapDrawable.
        waitFor(() -> icon.getDrawable() instanceof BitmapDrawable);
        return icon;
    }

    private static void assertInstall(File file, Intent intent) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.fromFile(file), intent.getData());
        // The file must exist when the installer starts, not only be named in the intent.
        assertTrue(file.exists());
    }
}
