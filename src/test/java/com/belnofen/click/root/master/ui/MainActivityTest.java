/*
 * Exercises the home screen: the side menu rows, switching to the hint page and back through each
 * action bar's left button, a rotation, the intent each row starts, the recommended-app pager
 * built from the cpa_json online config, and the font row. launch binds DownloadService before
 * building the activity, and start is the shortcut that returns the activity. Package state comes
 * from TestApks.install and PackageManager shadows, and online values come from setOnlineConfig.
 * Each is set before the activity is built so that the screen reads them when it starts.
 */
package com.belnofen.click.root.master.ui;

import static com.belnofen.click.root.master.TestUtil.setOnlineConfig;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belnofen.click.root.master.R;
import com.belnofen.click.root.master.TestApks;
import com.belnofen.click.root.master.service.DownloadService;
import com.belnofen.click.root.master.ui.activity.ApkFileActivity;
import com.belnofen.click.root.master.ui.activity.MainActivity;
import com.belnofen.click.root.master.ui.activity.MoveAppActivity;
import com.belnofen.click.root.master.ui.activity.RecycleBinActivity;
import com.belnofen.click.root.master.ui.activity.SystemAppActivity;
import com.belnofen.click.root.master.ui.activity.UserAppActivity;
import com.belnofen.click.root.master.ui.widget.ActionBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Template for one recommended-app entry: the two %s take the name and the package, and every
     * other field is the same for all entries.
     */
    private static final String ENTRY = "{\"name\":\"%s\",\"pkg\":\"%s\",\"size\":1024,"
            + "\"image_url\":\"cpa/filecleaner.png\",\"apk_url\":\"http://127.0.0.1:9/a.apk\"}";
    private final Application app = RuntimeEnvironment.getApplication();

    private ActivityController<MainActivity> launch() {
        // Registers a Robolectric-created DownloadService's binder for that component, so a bind
        // to DownloadService from the activity receives it.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadService.class),
                Robolectric.setupService(DownloadService.class).onBind(null));
        // setup takes the activity through create, start and resume and makes it visible.
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    private MainActivity start() {
        return launch().get();
    }

    @Test
    public void showsEveryRowAndTheSideMenuSwitchesToTheHintPage() {
        MainActivity activity = start();
        View menu = activity.findViewById(R.id.menu_container);
        View page = activity.findViewById(R.id.content_container);
        // Each of the eight menu rows must be visible, while the hint page starts hidden.
        for (int id : new int[]{R.id.menu_item_reclyce_bin, R.id.menu_item_system_app, R.id.menu_item_normal_app,
                R.id.menu_item_apk_file, R.id.menu_item_move_to_sdcard, R.id.menu_item_move_to_phone,
                R.id.menu_item_recommend, R.id.menu_item_font}) {
            assertEquals(View.VISIBLE, menu.findViewById(id).getVisibility());
        }
        assertEquals(View.GONE, page.getVisibility());

        ((ActionBar) menu.findViewById(R.id.action_bar)).leftButton.performClick();
        assertEquals(View.GONE, menu.getVisibility());
        assertEquals(View.VISIBLE, page.getVisibility());
        assertEquals(activity.getString(R.string.main_hint_content),
                ((TextView) page.findViewById(R.id.content)).getText().toString());
        // the ad banner, through AdManager
        assertEquals(1, ((ViewGroup) page.findViewById(R.id.ad_container)).getChildCount());

        ((ActionBar) page.findViewById(R.id.action_bar)).leftButton.performClick();
        assertEquals(View.VISIBLE, menu.getVisibility());
        assertEquals(View.GONE, page.getVisibility());
    }

    @Test
    public void turningThePhoneKeepsTheHintPageAndOneFunctionList() {
        ActivityController<MainActivity> controller = launch();
        // Copies the current configuration and changes only the orientation. Afterwards the hint
        // title must still head the content page's bar, and the menu container must hold exactly
        // one child, not a second function list.
        Configuration landscape = new Configuration(app.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        MainActivity activity = controller.configurationChange(landscape).get();
        assertEquals(activity.getString(R.string.main_hint_title), ((ActionBar) activity
                .findViewById(R.id.content_container).findViewById(R.id.action_bar)).titleView.getText().toString());
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.menu_container)).getChildCount());
    }

    @Test
    public void eachRowOpensItsScreen() {
        MainActivity activity = start();
        // Each row holds the view to click, the activity it must start and the expected
        // extra_type. Because getIntExtra defaults to 0, the first four rows pass whether they
        // send 0 or omit the extra.
        Object[][] rows = {{R.id.menu_item_reclyce_bin, RecycleBinActivity.class, 0},
                {R.id.menu_item_system_app, SystemAppActivity.class, 0},
                {R.id.menu_item_normal_app, UserAppActivity.class, 0},
                {R.id.menu_item_apk_file, ApkFileActivity.class, 0},
                {R.id.menu_item_move_to_sdcard, MoveAppActivity.class, 1},
                {R.id.menu_item_move_to_phone, MoveAppActivity.class, 2}};
        for (Object[] row : rows) {
            activity.findViewById((Integer) row[0]).performClick();
            // getNextStartedActivity consumes the intent, so each pass sees only the launch from
            // its own click.
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(((Class<?>) row[1]).getName(), started.getComponent().getClassName());
            assertEquals(row[2], started.getIntExtra("extra_type", 0));
        }
    }

    @Test
    public void pagerHasAPageForEachRecommendedAppNotInstalled() throws Exception {
        // com.example.installed is installed, so of the two cpa_json entries only
        // com.example.other gets a page, giving a count of 1.
        TestApks.install(app, "com.example.installed", "Installed", app.getCacheDir() + "/installed.apk", 0);
        setOnlineConfig(app, "cpa_json", "[" + String.format(ENTRY, "One", "com.example.installed") + ","
                + String.format(ENTRY, "Two", "com.example.other") + "]");
        ViewPager pager = start().findViewById(R.id.pager);
        assertEquals(1, pager.getAdapter().getCount());

        // Malformed JSON must give an empty pager without breaking the rest of the screen, and the
        // system-app row still starts its activity.
        setOnlineConfig(app, "cpa_json", "[{\"name\": broken");
        MainActivity activity = start();
        assertEquals(0, ((ViewPager) activity.findViewById(R.id.pager)).getAdapter().getCount());
        activity.findViewById(R.id.menu_item_system_app).performClick();
        assertEquals(SystemAppActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void fontRowLaunchesTheFontAppOrAsksTheMarket() throws Exception {
        String font = "com.example.font";
        setOnlineConfig(app, "font_package", font);
        MainActivity activity = start();
        activity.findViewById(R.id.menu_item_font).performClick();
        // With the font package not installed, the click opens its market details link; the launch
        // is read from the application shadow.
        assertEquals(Uri.parse("market://details?id=" + font), shadowOf(app).getNextStartedActivity().getData());

        TestApks.install(app, font, "Fonts", app.getCacheDir() + "/font.apk", 0);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = font;
        launcher.activityInfo.name = font + ".Main";
        // Adds a launcher activity for the font package so that a launch intent for it resolves,
        // and the same click must then start that package instead of the market.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(font), launcher);
        activity.findViewById(R.id.menu_item_font).performClick();
        assertEquals(font, shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
    }
}
