/*
 * Builds a function menu with fixed entries that open activities, optional recommend and font
 * entries, and a pager of CpaFragment pages. The fixed entries work only when the host is
 * MainActivity. The recommend entry depends on BaseAdActivity, and the font entry depends on
 * OnlineConfig. The pages come from a JSON list, read from online config with a bundled asset as
 * fallback, and any entry whose package is already installed is skipped. selectPage tracks the
 * selected index and tells only the affected pages that they became visible or hidden, and page
 * swipes go through it too. When a download service connects, downloadEntry is refreshed from it
 * and from its callback.
 */
package com.belnofen.click.root.master.ui.fragment;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belnofen.click.root.master.R;
import com.belnofen.click.root.master.ad.BaseAdActivity;
import com.belnofen.click.root.master.config.OnlineConfig;
import com.belnofen.click.root.master.model.CpaInfo;
import com.belnofen.click.root.master.service.DownloadClient;
import com.belnofen.click.root.master.service.DownloadEntry;
import com.belnofen.click.root.master.service.IDownloadService;
import com.belnofen.click.root.master.ui.activity.ApkFileActivity;
import com.belnofen.click.root.master.ui.activity.MainActivity;
import com.belnofen.click.root.master.ui.activity.MoveAppActivity;
import com.belnofen.click.root.master.ui.activity.RecycleBinActivity;
import com.belnofen.click.root.master.ui.activity.SystemAppActivity;
import com.belnofen.click.root.master.ui.activity.UserAppActivity;
import com.belnofen.click.root.master.ui.widget.ActionBar;
import com.belnofen.click.root.master.util.AppUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MenuFragment extends LazyFragment implements View.OnClickListener {

    private final static String TAG = MenuFragment.class.getSimpleName();

    private Context context;

    private ViewPager pager;

    private MenuPagerAdapter pagerAdapter;

    private DownloadEntry downloadEntry;

    /**
     * Pages backing the adapter; the list is cleared and rebuilt on every onCreateView.
     */
    private ArrayList<LazyFragment> fragments = new ArrayList<LazyFragment>();

    /**
     * -1 means nothing is selected yet, so the first selectPage(0) is never skipped as a repeat.
     */
    private int selectedIndex = -1;

    /**
     * Does nothing if the index is already selected; otherwise only the new page gets markVisible
     * and only the old one gets markHidden. Example: selectedIndex 0 and index 2 mark page 2
     * visible and page 0 hidden, and page 1 gets no call. With an empty list no page is marked,
     * but selectedIndex still becomes the index.
     */
    private void selectPage(int index) {
        if (selectedIndex != index) {
            for (int i = 0; i < fragments.size(); i++) {

                LazyFragment f = fragments.get(i);

                if (i == index) {
                    f.markVisible();
                } else if (i == selectedIndex) {
                    f.markHidden();
                }
            }

            pager.setCurrentItem(index);
            selectedIndex = index;

        }
    }

    /**
     * Sends user swipes through selectPage, so the visibility marks follow the pager.
     */
    private ViewPager.SimpleOnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {

        @Override
        public final void onPageSelected(int position) {
            super.onPageSelected(position);
            selectPage(position);
        }
    };

    /**
     * Null until the service connects, and null again after it disconnects.
     */
    private IDownloadService downloadService = null;

    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public final void onServiceConnected(ComponentName name, IBinder service) {
            // Wraps the binder, then asks the service for the current state of downloadEntry,
            // registering downloadCallback for later events. A non-null reply replaces the local
            // entry; any exception, including RemoteException, leaves the old entry in place.
            downloadService = IDownloadService.Stub.asInterface(service);
            try {
                DownloadEntry download = downloadService.queryDownload(downloadEntry, downloadCallback);
                if (download != null) {
                    downloadEntry = download;
                }
            } catch (Exception e) {
            }
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            downloadService = null;
        }
    };

    /**
     * Each callback event just replaces downloadEntry with the service's copy; the state argument
     * is not used.
     */
    private DownloadClient downloadCallback = new DownloadClient.Stub() {

        @Override
        public final void onStarted(DownloadEntry downloadEntry) throws RemoteException {
            MenuFragment.this.downloadEntry = downloadEntry;
        }

        @Override
        public final void onStateChanged(DownloadEntry downloadEntry, int state) throws RemoteException {
            MenuFragment.this.downloadEntry = downloadEntry;
        }

        @Override
        public final void onFinished(DownloadEntry downloadEntry) throws RemoteException {
            MenuFragment.this.downloadEntry = downloadEntry;
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Application context used for config reads, string lookups and installed-app checks.
        context = activity.getApplicationContext();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_function_list, container, false);

        ActionBar bar = (ActionBar) root.findViewById(R.id.action_bar);
        bar.leftButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View v) {
                Activity activity = getActivity();
                if (activity != null) {
                    if (activity instanceof MainActivity) {
                        MainActivity mainActivity = (MainActivity) activity;
                        mainActivity.getSideMenu().toggle();
                    } else {
                        activity.finish();
                        activity.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                    }
                }
            }
        });

        root.findViewById(R.id.menu_item_reclyce_bin).setOnClickListener(this);
        root.findViewById(R.id.menu_item_system_app).setOnClickListener(this);
        root.findViewById(R.id.menu_item_normal_app).setOnClickListener(this);

        root.findViewById(R.id.menu_item_apk_file).setOnClickListener(this);
        root.findViewById(R.id.menu_item_move_to_sdcard).setOnClickListener(this);
        root.findViewById(R.id.menu_item_move_to_phone).setOnClickListener(this);

        // The recommend entry is either wired up or hidden together with its divider, so no stray
        // divider remains.
        if (BaseAdActivity.isRecommendEnabled(getActivity())) {
            root.findViewById(R.id.menu_item_recommend).setOnClickListener(this);
        } else {
            root.findViewById(R.id.menu_item_recommend).setVisibility(View.GONE);
            root.findViewById(R.id.menu_item_recommend_divider).setVisibility(View.GONE);
        }
        // The font entry appears only when the configured package name is non-empty. The default
        // is non-empty, so the entry is hidden only when the config returns an empty value. Its
        // title and summary fall back to string resources.
        String font = OnlineConfig.getString(context, "font_package", "com.jumobile.manager.font");
        if (!TextUtils.isEmpty(font)) {
            root.findViewById(R.id.menu_item_font).setVisibility(View.VISIBLE);
            root.findViewById(R.id.menu_item_font).setOnClickListener(this);
            root.findViewById(R.id.menu_item_font_divider).setVisibility(View.VISIBLE);
            TextView t = (TextView) root.findViewById(R.id.menu_item_font_title);
            t.setText(OnlineConfig.getString(context, "font_title", context.getString(R.string.font_title)));
            t = (TextView) root.findViewById(R.id.menu_item_font_summary);
            t.setText(OnlineConfig.getString(context, "font_summary", context.getString(R.string.font_summary)));
        }

        pager = (ViewPager) root.findViewById(R.id.pager);
        // Without a host activity the pager gets no adapter and no pages, but the view is still
        // returned.
        FragmentActivity activity = getActivity();
        if (activity != null) {
            pagerAdapter = new MenuPagerAdapter(activity.getSupportFragmentManager());
            pager.setAdapter(pagerAdapter);
            pager.setOnPageChangeListener(pageListener);

            // Online config wins; the bundled asset text is the default.
            String cpaJson = OnlineConfig.getString(context, "cpa_json", AppUtils.readAsset(context, "cpa.txt"));
            // A rebuilt view starts a new page list.
            fragments.clear();
            // Reset so that selectPage(0) below runs for the new page list instead of being
            // skipped as already selected.
            selectedIndex = -1;
            if (!TextUtils.isEmpty(cpaJson)) {
                try {
                    // Every entry needs name, pkg, size, image_url and apk_url. A missing key or
                    // malformed JSON throws, which ends parsing but keeps the pages added before
                    // the failure. Example: with three entries where the second lacks size, only
                    // the first can become a page, and only if its app is not installed.
                    JSONArray arr = new JSONArray(cpaJson);
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject json = arr.getJSONObject(i);
                        CpaInfo c = new CpaInfo();
                        c.appName = json.getString("name");
                        c.packageName = json.getString("pkg");
                        c.size = json.getLong("size");
                        c.iconUrl = json.getString("image_url");
                        c.apkUrl = json.getString("apk_url");
                        if (AppUtils.isAppInstalled(context, c.packageName)) {
                            continue;
                        }
                        CpaFragment f = new CpaFragment();
                        f.setCpaInfo(c);
                        fragments.add(f);
                    }
                } catch (Exception e) {
                }
            }

            // Marks the first page visible and moves the pager there, even when the list is empty.
            selectPage(0);
            // Tells the pager that the list has been rebuilt, so the count and pages follow the
            // new contents.
            pagerAdapter.notifyDataSetChanged();
        }

        // Set once the view is built; a visibility mark that arrived earlier is replayed now.
        loaded = true;
        if (visible) {
            markVisible();
        }

        return root;
    }

    @Override
    public void onDestroyView() {
        loaded = false;
        super.onDestroyView();
    }

    @Override
    public final void markVisible() {
        super.markVisible();
    }

    @Override
    public void onClick(View view) {
        // Clicks from a host that is not MainActivity are ignored, and so are null views.
        if (view != null) {
            FragmentActivity activity = getActivity();
            if (activity instanceof MainActivity) {

                switch (view.getId()) {
                    case R.id.menu_item_reclyce_bin:
                        startActivity(new Intent(activity, RecycleBinActivity.class));
                        activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                        break;
                    case R.id.menu_item_system_app:
                        startActivity(new Intent(activity, SystemAppActivity.class));
                        activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                        break;
                    case R.id.menu_item_normal_app:
                        startActivity(new Intent(activity, UserAppActivity.class));
                        activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                        break;
                    case R.id.menu_item_recommend:
                        BaseAdActivity.showRecommend(activity);
                        activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                        break;
                    case R.id.menu_item_move_to_sdcard:
                        // extra_type separates the two move directions for MoveAppActivity: 1 for
                        // the sdcard entry, 2 for the phone entry.
                        startActivity(new Intent(activity, MoveAppActivity.class).putExtra("extra_type", 1));
                        activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                        break;
                    case R.id.menu_item_move_to_phone:
                        startActivity(new Intent(activity, MoveAppActivity.class).putExtra("extra_type", 2));
                        activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                        break;
                    case R.id.menu_item_apk_file:
                        startActivity(new Intent(activity, ApkFileActivity.class));
                        activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                        break;
                    case R.id.menu_item_font:
                        // The package is read again at click time. The app is launched if it is
                        // installed; otherwise installApp is called with the package name.
                        String pkg = OnlineConfig.getString(context, "font_package", "com.jumobile.manager.font");
                        if (AppUtils.isAppInstalled(context, pkg)) {
                            AppUtils.launchApp(context, pkg);
                        } else {
                            AppUtils.installApp(context, pkg);
                        }
                        break;
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Reads the outer fragments list directly, so its count changes whenever the list does;
     * notifyDataSetChanged must follow any change.
     */
    public final class MenuPagerAdapter extends FragmentPagerAdapter {

        public MenuPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public final int getCount() {
            return fragments.size();
        }

        @Override
        public final Fragment getItem(int position) {
            return fragments.get(position);
        }
    }
}
