/*
 * Lists the device's system apps on a background thread, labels each with a keep level, and
 * removes the selected ones by copying each APK into the recycle bin folder and then deleting it
 * through a root shell. onCreateView wires the action bar, the list and the remove button, then
 * starts a root check thread, which posts message 2 when root is missing, and a scan, which posts
 * message 1 carrying itself; handleMessage applies both on the handler's thread. A removal goes
 * from startAction to a confirm dialog and then to ActionTask. The fragment's task field is the
 * shared handle: stopScan clears it while it is pending, and the confirm clicks execute it only
 * while it is still pending. The click, key and dismiss listeners are static nested classes that
 * hold the fragment.
 */
package com.belnofen.click.root.master.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belnofen.click.root.master.R;
import com.belnofen.click.root.master.common.AppPaths;
import com.belnofen.click.root.master.config.OnlineConfig;
import com.belnofen.click.root.master.model.SystemAppInfo;
import com.belnofen.click.root.master.prefs.PrefUtils;
import com.belnofen.click.root.master.root.RootChecker;
import com.belnofen.click.root.master.ui.activity.MainActivity;
import com.belnofen.click.root.master.ui.activity.RecycleBinActivity;
import com.belnofen.click.root.master.ui.dialog.BaseDialog;
import com.belnofen.click.root.master.ui.dialog.ConfirmDialog;
import com.belnofen.click.root.master.ui.dialog.DownloadDialog;
import com.belnofen.click.root.master.ui.widget.ActionBar;
import com.belnofen.click.root.master.util.AppUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * The installed system apps. Selected ones are removed through root, each APK kept in the recycle
 * bin first.
 */
public class SystemAppFragment extends LazyFragment implements Handler.Callback,
        View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    /**
     * The application context, set in onAttach; preferences, the package manager and string
     * lookups all go through it.
     */
    Context context;
    /**
     * Created without a Looper, so it posts to the thread that constructs the fragment; ScanThread
     * and RootCheck reach handleMessage through it.
     */
    final Handler handler = new Handler(this);
    /**
     * The removal prepared by startAction; null before the first one, and after stopScan has
     * dropped it while it was still pending.
     */
    ActionTask task;

    private SystemAppAdapter adapter;
    /**
     * The list the adapter shows; a finished scan replaces it, and a finished task takes the
     * removed apps out of it.
     */
    private ArrayList<SystemAppInfo> apps = new ArrayList<SystemAppInfo>();
    private View loadingView;
    /**
     * The latest scan; older scans are only marked stopped and are never joined.
     */
    private ScanThread scanThread;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity.getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_system_app, container, false);

        // Back, recycle bin and options (ScanDialog) buttons; each listener holds the fragment.
        ActionBar actionBar = (ActionBar) root.findViewById(R.id.action_bar);
        actionBar.leftButton.setOnClickListener(new BackClick(this));
        actionBar.addRightItemAt(R.drawable.ic_recycle_bin, new RecycleBinClick(this));
        actionBar.addRightItemAt(R.drawable.ic_options, new OptionsClick(this));

        View hintView = root.findViewById(R.id.hint);
        // The long-press hint defaults to shown and stays gone once HintCloseClick stores false.
        if (PrefUtils.getBoolean(context, "system_app_show_long_press_hint", true)) {
            root.findViewById(R.id.hint_close).setOnClickListener(new HintCloseClick(this, hintView));
        } else {
            hintView.setVisibility(View.GONE);
        }

        adapter = new SystemAppAdapter(context);
        adapter.setItems(apps);
        ListView listView = (ListView) root.findViewById(android.R.id.list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        // Must be found before scan() below, which makes it visible.
        loadingView = root.findViewById(R.id.loading);
        root.findViewById(R.id.btn_remove).setOnClickListener(this);

        // RootChecker starts a su process and waits for it, so the check runs on its own thread;
        // it reports back only when root is missing.
        new Thread(new RootCheck(this)).start();
        scan();
        return root;
    }

    /**
     * 1: a scan is done; 2: the phone has no root.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                ScanThread scan = (ScanThread) msg.obj;
                // A scan stopped after its loop has finished still sends its message; this check
                // drops that list, so an older scan cannot overwrite the one that replaced it.
                if (!scan.stopped) {
                    apps = scan.result;
                    adapter.setItems(apps);
                    adapter.notifyDataSetChanged();
                    loadingView.setVisibility(View.GONE);
                }
                break;
            case 2:
                Activity activity = getActivity();
                // The root check can finish after the user has left the screen, so the dialog
                // needs a live activity.
                if (activity != null && !activity.isFinishing()) {
                    new RootDialog(activity).show();
                }
                break;
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        // The remove button; false lets startAction show the keep warning when a kept app is
        // selected.
        startAction(this, false);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A tap flips the flag that the adapter's getSelectedItems and getSelectedSize read.
        SystemAppInfo info = adapter.getAppInfo(position);
        info.selected = !info.selected;
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        Activity activity = getActivity();
        if (activity != null) {
            // A long press opens the actions for that app's package.
            AppUtils.performAppAction(activity, adapter.getAppInfo(position).applicationInfo.packageName);
        }
        return true;
    }

    /**
     * Lists the system apps again in the background.
     */
    final void scan() {
        // Marks the previous scan stopped so that only this scan's list is applied; this also
        // drops a prepared task that has not run.
        stopScan(this);
        scanThread = new ScanThread();
        loadingView.setVisibility(View.VISIBLE);
        scanThread.start();
    }

    /**
     * Stops a running scan (its list is dropped) and forgets a task that was prepared and not run.
     */
    static void stopScan(SystemAppFragment fragment) {
        // scanThread is never reset to null, so after the first scan this branch runs on every
        // call and hides the loading view.
        if (fragment.scanThread != null) {
            fragment.scanThread.stopped = true;
            fragment.loadingView.setVisibility(View.GONE);
        }
        // Only a task that has not started is forgotten; a running one goes on and still updates
        // its dialog and the list.
        if (fragment.task != null && fragment.task.getStatus() == AsyncTask.Status.PENDING) {
            fragment.task = null;
        }
    }

    /**
     * Prepares the removal of the selected apps and asks for it. Apps the list marks to keep (30
     * and up) are named in a warning first, unless warned says the user has accepted it.
     */
    static void startAction(SystemAppFragment fragment, boolean warned) {
        // Also reached from WarningConfirmClick, by which time the fragment may be detached.
        Activity activity = fragment.getActivity();
        if (activity == null) {
            return;
        }
        ArrayList<SystemAppInfo> selected = fragment.adapter.getSelectedItems();
        // With nothing selected a toast is shown and no task is made.
        if (selected.isEmpty()) {
            AppUtils.showToast(fragment.context, R.string.system_app_toast_select);
            return;
        }
        // Names of selected apps of type 30 and up, joined by ", ", e.g. "A, B".
        StringBuilder kept = new StringBuilder();
        for (SystemAppInfo info : selected) {
            if (info.type >= 30) {
                kept.append(kept.length() > 0 ? ", " : "").append(info.name);
            }
        }
        // A new task replaces any earlier one; ActionTask is an inner class, so it is built on
        // this fragment and uses its context, list and adapter.
        fragment.task = fragment.new ActionTask(selected);
        ConfirmDialog dialog;
        // Example: A (type 40) and B (type 10) are selected and warned is false, so kept is "A"
        // and the warning sets action 1; confirming it calls startAction(fragment, true), which
        // builds a fresh task and asks to remove both apps.
        if (!warned && kept.length() > 0) {
            fragment.task.action = 1;
            dialog = new ConfirmDialog(activity, activity.getString(R.string.system_app_confirm_keep, kept));
            dialog.leftButton.setOnClickListener(new WarningConfirmClick(fragment, dialog));
            dialog.setOnKeyListener(new BackKey(fragment));
            dialog.rightButton.setOnClickListener(new CancelClick(fragment, dialog));
        } else {
            // The remove prompt gives the number of selected apps and their total size.
            dialog = new ConfirmDialog(activity, activity.getString(R.string.system_app_confirm_remove,
                    selected.size(), AppUtils.formatFileSize(fragment.adapter.getSelectedSize())));
            dialog.leftButton.setOnClickListener(new ConfirmClick(fragment, dialog));
            // Back, like the cancel button, dismisses the dialog and calls stopScan, which drops
            // the pending task and also marks the latest scan stopped.
            dialog.setOnKeyListener(new BackKey(fragment));
            dialog.rightButton.setOnClickListener(new CancelClick(fragment, dialog));
        }
        dialog.show();
    }

    /**
     * The label of a system app from what the device tells about it, first match wins: 60 (never
     * delete) the system itself and apps running as the system user; 50 (core app) persistent
     * apps, kept running at all times; 40 (key signature) apps signed with the system's key; 30
     * (should keep) apps sharing a user id with others; 0 (just restored) an APK changed after the
     * system last read it; 10 (could delete) apps with a launcher icon; 20 (no label) the rest.
     */
    static int getType(PackageManager pm, PackageInfo info, File apk) {
        // The checks run in order, so a package that fits several gets the first label: a
        // persistent app signed with the system key gets 50, not 40.
        if ("android".equals(info.packageName) || "android.uid.system".equals(info.sharedUserId)) {
            return 60;
        }
        if ((info.applicationInfo.flags & ApplicationInfo.FLAG_PERSISTENT) != 0) {
            return 50;
        }
        // Compares the package's signing certificates with those of the "android" package.
        if (pm.checkSignatures("android", info.packageName) == PackageManager.SIGNATURE_MATCH) {
            return 40;
        }
        // Example: a package sharing any other user id that is neither persistent nor signed with
        // the system key gets 30.
        if (info.sharedUserId != null) {
            return 30;
        }
        // The APK file was modified after the package manager's last update time for the package.
        if (apk.lastModified() > info.lastUpdateTime) {
            return 0;
        }
        // Having a launch intent means the app has an entry in the launcher.
        return pm.getLaunchIntentForPackage(info.packageName) != null ? 10 : 20;
    }

    /**
     * Lists the installed system apps by name; a stopped scan ends early and sends nothing.
     */
    final class ScanThread extends Thread {
        /**
         * volatile because stopScan writes it on the main thread while run() reads it on the scan
         * thread.
         */
        volatile boolean stopped;
        /**
         * Written only by this thread; the main thread reads it after the message sent below.
         */
        ArrayList<SystemAppInfo> result = new ArrayList<SystemAppInfo>();

        @Override
        public void run() {
            PackageManager pm = context.getPackageManager();
            // Each package is checked for stopped before any work on it, so a stopped scan ends
            // within one package and sends nothing.
            for (PackageInfo packageInfo : pm.getInstalledPackages(0)) {
                if (stopped) {
                    return;
                }
                ApplicationInfo appInfo = packageInfo.applicationInfo;
                // Only packages with FLAG_SYSTEM are listed.
                if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                    File apk = new File(appInfo.sourceDir);
                    SystemAppInfo info = new SystemAppInfo();
                    // The id is the position in scan order; the sort below reorders the list
                    // without changing the ids.
                    info.id = result.size();
                    info.name = appInfo.loadLabel(pm).toString();
                    // File.length and lastModified give 0 when the file can't be read.
                    info.size = apk.length();
                    info.time = apk.lastModified();
                    info.type = getType(pm, packageInfo, apk);
                    info.applicationInfo = appInfo;
                    result.add(info);
                }
            }
            // A Collator for the default locale orders names by that language's rules rather than
            // by character codes.
            final Collator collator = Collator.getInstance();
            Collections.sort(result, new Comparator<SystemAppInfo>() {
                @Override
                public int compare(SystemAppInfo a, SystemAppInfo b) {
                    return collator.compare(a.name, b.name);
                }
            });
            // Sends the thread itself, so handleMessage can check stopped before taking result.
            handler.obtainMessage(1, this).sendToTarget();
        }
    }

    /**
     * Removes the apps through root, each APK copied into the recycle bin first. action tells
     * what confirming does (WarningConfirmClick): 0 runs the task, 1 and 2 go back to startAction
     * with true or false.
     */
    final class ActionTask extends AsyncTask<Void, Integer, ArrayList<SystemAppInfo>> {
        int action;
        private final ArrayList<SystemAppInfo> selected;
        private ActionDialog dialog;

        ActionTask(ArrayList<SystemAppInfo> selected) {
            this.selected = selected;
        }

        /**
         * Read by WarningConfirmClick to choose what confirming the warning does.
         */
        int getAction() {
            return action;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread when execute() is called, before any background work.
            dialog = new ActionDialog(getActivity());
            dialog.show();
        }

        @Override
        protected ArrayList<SystemAppInfo> doInBackground(Void... params) {
            // The recycle bin path ends with '/', so a backup's name is simply appended to it.
            String bin = AppPaths.getRecycleBinDir(context);
            new File(bin).mkdirs();
            ArrayList<SystemAppInfo> removed = new ArrayList<SystemAppInfo>();
            for (int i = 0; i < selected.size(); i++) {
                // Published before each app, so the dialog names the app being removed.
                publishProgress(i);
                String path = selected.get(i).applicationInfo.sourceDir;
                // The backup's name is the path it came from, '@' for '/' (as dalvik-cache names
                // its files); the recycle bin restores it there.
                String backup = bin + path.substring(1).replace('/', '@');
                if (RootChecker.runAsRoot("mount -o remount,rw /system || true",
                        "cp '" + path + "' '" + backup + "'", "rm '" + path + "'")) {
                    // Apps that failed stay in the list and only lower the result count.
                    removed.add(selected.get(i));
                }
            }
            return removed;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // values[0] is the loop index; with 4 apps, the third one (index 2) gives a bar of 50
            // and the count "3/4".
            dialog.setProgress(values[0], selected.size(), selected.get(values[0]).name);
        }

        @Override
        protected void onPostExecute(ArrayList<SystemAppInfo> removed) {
            // Runs on the UI thread once all apps are done: the removed apps leave the shown list,
            // then the dialog switches to the result.
            apps.removeAll(removed);
            adapter.notifyDataSetChanged();
            // Removed against selected, e.g. 2 of 3 when one script failed.
            dialog.setResult(removed.size(), selected.size());
        }
    }

    /**
     * The extra lines of the list (system_app_extra_info bits 2 time, 4 package, 8 path); OK
     * scans the apps again with them.
     */
    final class ScanDialog extends BaseDialog implements View.OnClickListener {
        final SystemAppFragment fragment = SystemAppFragment.this;
        /**
         * One box for each setting bit, in the order of ids below.
         */
        private final CheckBox[] boxes = new CheckBox[3];

        ScanDialog(Activity activity) {
            super(activity);
            setTitle(R.string.system_app_scan_title);
            View content = inflateContent(R.layout.dialog_system_app_scan);
            int[] ids = {R.id.extra_time, R.id.extra_package, R.id.extra_path};
            int bits = PrefUtils.getInt(fragment.context, "system_app_extra_info", 0);
            for (int i = 0; i < 3; i++) {
                boxes[i] = (CheckBox) content.findViewById(ids[i]);
                // Box i maps to bit 2 << i, that is 2, 4 and 8; a stored 6 checks time and
                // package.
                boxes[i].setChecked((bits & (2 << i)) != 0);
            }
            leftButton.setOnClickListener(this);
            rightButton.setOnClickListener(this);
        }

        @Override
        public final void onClick(View v) {
            dismiss();
            // Only the left (OK) button saves and scans again; the right one just closes the
            // dialog.
            if (v.getId() == R.id.btn_left) {
                int bits = 0;
                for (int i = 0; i < 3; i++) {
                    // Example: time and path checked give 2 | 8 = 10.
                    bits |= boxes[i].isChecked() ? 2 << i : 0;
                }
                PrefUtils.putInt(fragment.context, "system_app_extra_info", bits);
                scan();
            }
        }
    }

    /**
     * The task's progress, then its result.
     */
    final class ActionDialog extends BaseDialog implements View.OnClickListener {
        private final TextView messageView;
        private final ProgressBar progressBar;
        private final TextView countView;

        ActionDialog(Activity activity) {
            super(activity);
            // Not cancelable, so Back cannot close it while apps are being removed.
            setCancelable(false);
            setTitle(R.string.menu_system_app);
            View content = inflateContent(R.layout.dialog_progress_bar);
            messageView = (TextView) content.findViewById(R.id.message);
            progressBar = (ProgressBar) content.findViewById(R.id.progressbar);
            countView = (TextView) content.findViewById(R.id.progressbar_progress_size);
            // Buttons stay hidden until setResult shows the container; only the right button,
            // labelled OK, is used.
            buttonContainer.setVisibility(View.GONE);
            leftButton.setVisibility(View.GONE);
            rightButton.setText(R.string.common_ok);
            rightButton.setOnClickListener(this);
            setOnDismissListener(new DismissListener());
        }

        final void setProgress(int index, int count, String name) {
            messageView.setText(context.getString(R.string.system_app_removing, name));
            // Percent of the apps already started; count is at least 1 because startAction refuses
            // an empty selection.
            progressBar.setProgress(index * 100 / count);
            // One-based, so the first app reads "1/n".
            countView.setText((index + 1) + "/" + count);
        }

        final void setResult(int removed, int count) {
            messageView.setText(context.getString(R.string.system_app_result, removed, count));
            progressBar.setVisibility(View.GONE);
            countView.setVisibility(View.GONE);
            buttonContainer.setVisibility(View.VISIBLE);
        }

        @Override
        public final void onClick(View v) {
            dismiss();
        }
    }

    /**
     * Tells that the phone has no root; confirming offers a root tool (RootAppDialog).
     */
    final class RootDialog extends BaseDialog implements View.OnClickListener {

        RootDialog(Activity activity) {
            super(activity);
            setTitle(R.string.root_now_title);
            View content = inflateContent(R.layout.dialog_confirm);
            ((TextView) content.findViewById(R.id.message)).setText(R.string.system_app_root_message);
            // Both buttons dismiss; only the left one goes on to RootAppDialog.
            leftButton.setOnClickListener(this);
            rightButton.setOnClickListener(this);
            setOnDismissListener(new DismissListener());
        }

        @Override
        public final void onClick(View v) {
            dismiss();
            if (v.getId() == R.id.btn_left) {
                new RootAppDialog().show((Activity) context);
            }
        }
    }

    /**
     * Asks to open a root tool; confirming (OpenRootToolClick) launches one or offers its download.
     */
    final class RootAppDialog {
        final SystemAppFragment fragment = SystemAppFragment.this;

        final void show(Activity activity) {
            ConfirmDialog dialog = new ConfirmDialog(activity, activity.getString(R.string.system_app_root_app_message));
            dialog.setTitle(R.string.root_now_title);
            dialog.leftButton.setOnClickListener(new OpenRootToolClick(this, dialog));
            dialog.show();
        }
    }

    /**
     * Runs on its own thread; posts message 2 when su does not run as uid 0, and logs an analytics
     * event with the result either way.
     */
    static final class RootCheck implements Runnable {

        private final SystemAppFragment fragment;

        RootCheck(SystemAppFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public final void run() {
            if (!RootChecker.isRooted()) {
                fragment.handler.sendEmptyMessage(2);
                MobclickAgent.onEvent(fragment.context, "property_root_access_given", "false");
            } else {
                MobclickAgent.onEvent(fragment.context, "property_root_access_given", "true");
            }
        }
    }

    /**
     * The remove prompt's confirm button.
     */
    static final class ConfirmClick implements View.OnClickListener {

        private final SystemAppFragment fragment;
        final ConfirmDialog dialog;

        ConfirmClick(SystemAppFragment fragment, ConfirmDialog confirmDialog) {
            this.fragment = fragment;
            this.dialog = confirmDialog;
        }

        @Override
        public final void onClick(View v) {
            dialog.dismiss();
            // AsyncTask.execute throws unless the task is pending, and the task is null after a
            // cancel, so this guard keeps a task from being run twice or after it was dropped.
            if ((fragment.task != null) && (AsyncTask.Status.PENDING == fragment.task.getStatus())) {
                fragment.task.execute();
            }
        }
    }

    /**
     * Back in a confirm dialog acts like its cancel button.
     */
    static final class BackKey implements DialogInterface.OnKeyListener {
        private final SystemAppFragment fragment;

        BackKey(SystemAppFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public final boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                dialogInterface.dismiss();
                SystemAppFragment.stopScan(fragment);
                return true;
            }
            // Other keys are left to the dialog.
            return false;
        }
    }

    static final class BackClick implements View.OnClickListener {
        private final SystemAppFragment fragment;

        BackClick(SystemAppFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public final void onClick(View v) {
            final Activity activity = fragment.getActivity();
            if (activity != null) {
                // Inside the main activity the side menu steps back; in any other activity the
                // screen finishes with a slide-out animation.
                if (activity instanceof MainActivity) {
                    ((MainActivity) activity).getSideMenu().navigateBack();
                } else {
                    activity.finish();
                    activity.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                }
            }
        }
    }

    static final class RecycleBinClick implements View.OnClickListener {
        private final SystemAppFragment fragment;

        RecycleBinClick(SystemAppFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public final void onClick(View v) {
            final Activity activity = fragment.getActivity();
            if (activity != null) {
                // Opens the recycle bin screen with a slide-in animation.
                fragment.startActivity(new Intent(activity, RecycleBinActivity.class));
                activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        }
    }

    static final class OptionsClick implements View.OnClickListener {
        private final SystemAppFragment fragment;

        OptionsClick(SystemAppFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public final void onClick(View v) {
            final Activity activity = fragment.getActivity();
            if (activity != null) {
                SystemAppFragment.ScanDialog scanDialog = fragment.new ScanDialog(activity);
                // The dialog is built first and shown only while the activity is not finishing.
                if (!activity.isFinishing()) {
                    scanDialog.show();
                }
            }
        }
    }

    static final class HintCloseClick implements View.OnClickListener {

        private final SystemAppFragment fragment;
        final View hintView;

        HintCloseClick(SystemAppFragment fragment, View view) {
            this.fragment = fragment;
            this.hintView = view;
        }

        @Override
        public final void onClick(View v) {
            hintView.setVisibility(View.GONE);
            // 提示只显示一次
            PrefUtils.putBoolean(fragment.context, "system_app_show_long_press_hint", false);
        }

    }

    static final class CancelClick implements View.OnClickListener {
        private final SystemAppFragment fragment;
        final ConfirmDialog dialog;

        CancelClick(SystemAppFragment fragment, ConfirmDialog dialog) {
            this.fragment = fragment;
            this.dialog = dialog;
        }

        @Override
        public final void onClick(View v) {
            dialog.dismiss();
            // Cancel also drops the pending task through stopScan.
            SystemAppFragment.stopScan(fragment);
        }
    }

    static final class WarningConfirmClick implements View.OnClickListener {
        private final SystemAppFragment fragment;
        final ConfirmDialog dialog;

        WarningConfirmClick(SystemAppFragment fragment, ConfirmDialog dialog) {
            this.fragment = fragment;
            this.dialog = dialog;
        }

        @Override
        public final void onClick(View v) {
            dialog.dismiss();
            // The same pending guard as ConfirmClick; startAction set action to 1 for the keep
            // warning, so confirming builds a fresh task with warned true.
            if ((fragment.task != null) && (AsyncTask.Status.PENDING == fragment.task.getStatus())) {
                switch (fragment.task.getAction()) {
                    case 0:
                        fragment.task.execute();
                        break;
                    case 1:
                        SystemAppFragment.startAction(fragment, true);
                        break;
                    case 2:
                        SystemAppFragment.startAction(fragment, false);
                        break;
                }
            }
        }
    }

    /**
     * Dismiss listener of the action and root dialogs; a dismiss does nothing more.
     */
    static final class DismissListener implements DialogInterface.OnDismissListener {
        @Override
        public final void onDismiss(DialogInterface dialogInterface) {
        }
    }

    static final class OpenRootToolClick implements View.OnClickListener {

        final SystemAppFragment.RootAppDialog rootAppDialog;
        final ConfirmDialog confirmDialog;

        OpenRootToolClick(SystemAppFragment.RootAppDialog rootAppDialog, ConfirmDialog confirmDialog) {
            this.rootAppDialog = rootAppDialog;
            this.confirmDialog = confirmDialog;
        }

        @Override
        public final void onClick(View v) {
            confirmDialog.dismiss();

            // The fragment may have been detached by the time the dialog is confirmed.
            FragmentActivity activity = rootAppDialog.fragment.getActivity();
            if (activity != null) {
                // The preferred tool comes from the online config, with a default; when it is
                // installed it is launched directly (else branch).
                String packageName = OnlineConfig.getString(rootAppDialog.fragment.context,
                        "root_now_package", "com.kingroot.RushRoot");

                if (!AppUtils.isAppInstalled(rootAppDialog.fragment.context, packageName)) {
                    // Semicolon-separated package names, tried in this order.
                    String fallbackPackages =
                            "com.kingroot.RushRoot;com.kingroot.kinguser;com.zhiqupk.root;com.qihoo.permroot;com.baidu.easyroot";

                    // 启动第一个已安装的 root 工具，都没有则弹出下载对话框
                    String[] packageNames = fallbackPackages.split(";");
                    for (String pkg : packageNames) {
                        // Skips an empty piece, such as one between two ';'.
                        if (!TextUtils.isEmpty(pkg)) {
                            if (AppUtils.isAppInstalled(rootAppDialog.fragment.context, pkg)) {
                                AppUtils.launchApp(rootAppDialog.fragment.context, pkg);
                                return;
                            }
                        }
                    }

                    // Reached only when none of the listed tools is installed.
                    new DownloadDialog(activity).show();
                } else {
                    AppUtils.launchApp(rootAppDialog.fragment.context, packageName);
                }

            }
        }
    }
}
