/*
 * Lists the installed user apps, backs up the selected ones by copying their APK files into the
 * backup folder, and sends one system uninstall request per selected app. A scan runs on an
 * AppScanThread that reports to a ScanTask; the scan result, the backup progress and the backup
 * report all reach the UI as messages 1, 2 and 3 on RefreshHandler. Here loaded means the view
 * exists: it is set in onCreateView and cleared in onDestroyView, and loadData uses dataRequested
 * to wait for it. A tap toggles a row's selection, and a long press opens the app's details.
 */
package com.belnofen.click.root.master.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.belnofen.click.root.master.R;
import com.belnofen.click.root.master.common.AppPaths;
import com.belnofen.click.root.master.download.AppScanThread;
import com.belnofen.click.root.master.model.AppItem;
import com.belnofen.click.root.master.prefs.PrefUtils;
import com.belnofen.click.root.master.ui.activity.DirectoryChooserActivity;
import com.belnofen.click.root.master.ui.activity.MainActivity;
import com.belnofen.click.root.master.ui.activity.UserAppAdapter;
import com.belnofen.click.root.master.ui.dialog.BaseDialog;
import com.belnofen.click.root.master.ui.dialog.ConfirmDialog;
import com.belnofen.click.root.master.ui.dialog.ProgressDialog;
import com.belnofen.click.root.master.ui.widget.ActionBar;
import com.belnofen.click.root.master.util.AppUtils;
import com.belnofen.click.root.master.util.IconLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * User apps: lists them, backs up the selected ones into the backup folder and asks the system
 * to uninstall them.
 */
public class AppListFragment extends LazyFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    /**
     * Request codes told apart in onActivityResult: one for the folder chooser, one for the
     * uninstall requests.
     */
    private static final int REQUEST_DIRECTORY = 1;
    private static final int REQUEST_UNINSTALL = 2;

    /**
     * The application context taken in onAttach, which background threads and late messages can
     * still use after the activity is gone.
     */
    Context context;

    private UserAppAdapter adapter;
    /**
     * Null until the first scan finishes; the uninstall result check does nothing while it is
     * null.
     */
    private ArrayList<AppItem> items;
    private ListView listView;
    private View loadingView;
    /**
     * Set by backupSelected before its thread starts; handler messages 2 and 3 use it.
     */
    private ProgressDialog progressDialog;

    /** Set by loadData, which may come before the view exists. */
    private boolean dataRequested = false;
    /**
     * The latest scan; from here only its cancelled flag is ever set.
     */
    private ScanTask scanTask;

    /**
     * Built without a looper argument, so it handles messages on the looper of the thread that
     * creates the fragment.
     */
    final RefreshHandler handler = new RefreshHandler();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity.getApplicationContext();
    }

    @Override
    public void onDestroy() {
        if (scanTask != null) {
            // Marks the running scan cancelled, which its isCancelled then reports to the scan
            // thread.
            scanTask.cancelled = true;
        }
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_user_app, container, false);

        ActionBar bar = (ActionBar) root.findViewById(R.id.action_bar);
        bar.leftButton.setOnClickListener(new BackClick(this));
        bar.addRightItemAt(R.drawable.ic_menu, new MenuClick(this));

        View hintView = root.findViewById(R.id.hint_view);
        if (PrefUtils.getBoolean(context, "user_app_show_long_press_hint", true)) {
            hintView.setVisibility(View.VISIBLE);
            root.findViewById(R.id.hint_close).setOnClickListener(new HintCloseClick(this, hintView));
        }

        adapter = new UserAppAdapter(context);
        listView = (ListView) root.findViewById(android.R.id.list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        loadingView = root.findViewById(R.id.loading_view);

        root.findViewById(R.id.btn_select_all).setOnClickListener(this);
        root.findViewById(R.id.btn_backup).setOnClickListener(this);
        root.findViewById(R.id.btn_uninstall).setOnClickListener(this);

        // Set before the check below because loadData returns early while loaded is false.
        loaded = true;
        // Starts a scan that loadData asked for before the view existed.
        if (dataRequested) {
            loadData();
        }
        return root;
    }

    @Override
    public void onDestroyView() {
        // Cleared so that a late scan message leaves the old views alone and a new loadData waits
        // for the next view.
        loaded = false;
        super.onDestroyView();
    }

    /**
     * Scans the user apps again; before the view exists the scan waits for it.
     */
    public final void loadData() {
        dataRequested = true;
        if (!loaded) {
            return;
        }
        if (scanTask != null) {
            // A scan still running is cancelled, so only the newest one counts.
            scanTask.cancelled = true;
        }
        scanTask = new ScanTask();
        listView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        // The scan thread calls the task back, and the task posts the finished list as message 1.
        new AppScanThread(context, scanTask).start();
    }

    /**
     * A selection takes the back press: it is cleared and the screen stays.
     */
    public final boolean handleBackPressed() {
        // adapter is null before onCreateView, so a back press at that point is not used up.
        if (adapter != null && adapter.getSelectedCount() > 0) {
            adapter.selectAll(false);
            adapter.notifyDataSetChanged();
            return true;
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_DIRECTORY && resultCode == Activity.RESULT_OK) {
            // Expects the chooser to return the folder path under extra_directory, and saves it as
            // backup_dir.
            PrefUtils.putString(context, "backup_dir", data.getStringExtra("extra_directory"));
            // the backed-up marks depend on the folder
            loadData();
        } else if (requestCode == REQUEST_UNINSTALL && items != null) {
            for (Iterator<AppItem> it = items.iterator(); it.hasNext();) {
                if (!AppUtils.isAppInstalled(context, it.next().applicationInfo.packageName)) {
                    it.remove();
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_select_all:
                // Works as a toggle: with every row selected it clears them, and otherwise it
                // selects them all.
                adapter.selectAll(!adapter.isAllSelected());
                adapter.notifyDataSetChanged();
                break;
            case R.id.btn_backup:
                backupSelected();
                break;
            case R.id.btn_uninstall:
                uninstallSelected();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AppItem item = adapter.getAppItem(position);
        if (item != null) {
            // A tap toggles selection here; the details open on a long press.
            item.selected = !item.selected;
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        AppItem item = adapter.getAppItem(position);
        Activity activity = getActivity();
        // The dialog is shown only while the activity is alive.
        if (item != null && activity != null && !activity.isFinishing()) {
            new AppInfoDialog(activity, item).show();
        }
        return true;
    }

    private void backupSelected() {
        ArrayList<AppItem> selected = adapter.getSelectedItems();
        Activity activity = getActivity();
        // An empty selection, or a detached fragment, only shows the toast.
        if (selected.isEmpty() || activity == null) {
            AppUtils.showToast(context, R.string.user_app_toast_no_selection);
            return;
        }
        // The thread doubles as the dialog's cancel callback, so a cancel sets its flag.
        BackupThread thread = new BackupThread(selected);
        progressDialog = new ProgressDialog(activity);
        progressDialog.setTitle(R.string.user_app_btn_backup);
        progressDialog.setMessage(context.getString(R.string.user_app_backup_progress));
        progressDialog.setCancelCallback(thread);
        progressDialog.updateProgress(0, selected.size());
        // Shown before the thread starts, so progressDialog is already set when messages 2 and 3
        // arrive.
        progressDialog.show();
        thread.start();
    }

    private void uninstallSelected() {
        ArrayList<AppItem> selected = adapter.getSelectedItems();
        Activity activity = getActivity();
        if (selected.isEmpty() || activity == null) {
            AppUtils.showToast(context, R.string.user_app_toast_no_selection);
            return;
        }
        // One delete request goes out per app, all with REQUEST_UNINSTALL, so each returning
        // result runs the same install check.
        for (AppItem item : selected) {
            activity.startActivityForResult(new Intent(Intent.ACTION_DELETE,
                    Uri.parse("package:" + item.applicationInfo.packageName)), REQUEST_UNINSTALL);
        }
    }

    private static boolean copyFile(File from, File to) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(from);
            out = new FileOutputStream(to);
            // Copies 8192 bytes at a time until read returns -1 at the end of the file.
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            // Both streams are closed on every path, and an error while closing is ignored.
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Collects the apps on the scan thread; the list goes to the handler when the scan ends.
     */
    final class ScanTask implements AppScanThread.ScanCallback {
        /**
         * Set from the UI thread and read from the scan thread, hence volatile.
         */
        volatile boolean cancelled = false;
        private final ArrayList<AppItem> found = new ArrayList<AppItem>();

        @Override
        public void onStart() {
        }

        @Override
        public void onFinished(int result) {
            // Only result 0 posts the list; any other result posts nothing, and the loading view
            // stays.
            if (result == 0) {
                // found travels as the message's obj and becomes the fragment's items.
                handler.obtainMessage(1, found).sendToTarget();
            }
        }

        @Override
        public void onAppFound(AppItem app) {
            // Called on the scan thread; the list is not read until onFinished hands it over.
            found.add(app);
        }

        @Override
        public boolean isCancelled() {
            return cancelled;
        }
    }

    /**
     * Copies each APK into the backup folder under its backup file name; the progress dialog's
     * cancel stops it before the next app.
     */
    final class BackupThread extends Thread implements ProgressDialog.Canceller {
        private final ArrayList<AppItem> apps;
        /**
         * volatile because the dialog's cancel sets it on the UI thread while run reads it.
         */
        private volatile boolean cancelled = false;

        BackupThread(ArrayList<AppItem> apps) {
            this.apps = apps;
        }

        @Override
        public boolean onCancelRequested() {
            cancelled = true;
            return true;
        }

        @Override
        public void run() {
            // mkdirs creates the folder and any missing parents; an existing folder is left as it
            // is.
            File dir = new File(AppPaths.getBackupDir(context));
            dir.mkdirs();
            StringBuilder report = new StringBuilder();
            // The flag is checked before each app, so a copy already under way always finishes.
            for (int i = 0; i < apps.size() && !cancelled; i++) {
                AppItem app = apps.get(i);
                File backup = new File(dir, app.getBackupFileName(context));
                // A copy counts only when the new file's length equals the app's recorded size,
                // for example 1000 bytes written for a size of 1000.
                if (copyFile(new File(app.applicationInfo.sourceDir), backup) && backup.length() == app.size) {
                    // The mark shows once message 3 makes the adapter redraw.
                    app.backedUp = true;
                    report.append(context.getString(R.string.user_app_backup_success, app.name));
                } else {
                    report.append(context.getString(R.string.user_app_backup_failed, app.name));
                }
                report.append('\n');
                // arg1 is the number done and arg2 the total, for example 2 and 5 after the second
                // of five apps.
                handler.obtainMessage(2, i + 1, apps.size()).sendToTarget();
            }
            // Sent after a cancel too, so the progress dialog always closes; trim drops the final
            // newline.
            handler.obtainMessage(3, report.toString().trim()).sendToTarget();
        }
    }

    final class RefreshHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // scan finished
                case 1:
                    // The list is applied only while the view exists.
                    if (loaded) {
                        items = (ArrayList<AppItem>) msg.obj;
                        adapter.setItems(items);
                        adapter.notifyDataSetChanged();
                        loadingView.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                    }
                    break;
                // backup progress
                case 2:
                    progressDialog.updateProgress(msg.arg1, msg.arg2);
                    break;
                // backup finished
                case 3:
                    // The progress dialog closes even when the view is gone; the report shows only
                    // on a live view and activity.
                    progressDialog.dismiss();
                    Activity activity = getActivity();
                    if (loaded && activity != null && !activity.isFinishing()) {
                        adapter.notifyDataSetChanged();
                        new ResultDialog(activity, (String) msg.obj).show();
                    }
                    break;
            }
        }
    }

    /**
     * Extra lines of the rows (the user_app_extra_info bits) and the backup folder.
     */
    public final class MenuDialog extends BaseDialog implements View.OnClickListener {
        private final Activity activity;
        private final CheckBox timeBox;
        private final CheckBox packageBox;
        private final CheckBox pathBox;

        public MenuDialog(Activity activity) {
            super(activity);
            this.activity = activity;
            setTitle(R.string.user_app_menu_title);
            View view = inflateContent(R.layout.dialog_user_app_menu);
            // Bits 2, 4 and 8 of the saved mask set the time, package and path boxes.
            int extraInfo = PrefUtils.getInt(context, "user_app_extra_info", 0);
            timeBox = (CheckBox) view.findViewById(R.id.show_time);
            timeBox.setChecked((extraInfo & 2) != 0);
            packageBox = (CheckBox) view.findViewById(R.id.show_package);
            packageBox.setChecked((extraInfo & 4) != 0);
            pathBox = (CheckBox) view.findViewById(R.id.show_path);
            pathBox.setChecked((extraInfo & 8) != 0);
            TextView dirView = (TextView) view.findViewById(R.id.backup_dir);
            dirView.setText(AppPaths.getBackupDir(context));
            dirView.setOnClickListener(this);
            leftButton.setOnClickListener(this);
            rightButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Every button closes the dialog first; the right button does nothing more.
            dismiss();
            switch (v.getId()) {
                case R.id.btn_left:
                    // The mask is rebuilt from the boxes, so time and path checked gives 10.
                    int extraInfo = (timeBox.isChecked() ? 2 : 0) | (packageBox.isChecked() ? 4 : 0)
                            | (pathBox.isChecked() ? 8 : 0);
                    PrefUtils.putInt(context, "user_app_extra_info", extraInfo);
                    adapter.notifyDataSetChanged();
                    break;
                case R.id.backup_dir:
                    // The chooser's answer comes back as REQUEST_DIRECTORY and is saved in
                    // onActivityResult.
                    activity.startActivityForResult(new Intent(activity, DirectoryChooserActivity.class),
                            REQUEST_DIRECTORY);
                    activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                    break;
            }
        }
    }

    /**
     * One app's details; its action opens the system screen of the app after a confirm.
     */
    public final class AppInfoDialog extends BaseDialog implements View.OnClickListener {
        final AppListFragment fragment;
        private final Activity activity;
        private final AppItem item;

        public AppInfoDialog(Activity activity, AppItem item) {
            super(activity);
            // Kept for AppActionClick, which needs the fragment to reach its activity later.
            this.fragment = AppListFragment.this;
            this.activity = activity;
            this.item = item;
            titleText.setText(item.name);
            // Without an icon, the title keeps its default image.
            Drawable icon = new IconLoader(context).load(item);
            if (icon != null) {
                titleIcon.setImageDrawable(icon);
            }
            TextView message = (TextView) inflateContent(R.layout.dialog_user_app_text);
            // The time is formatted as year-month-day hour:minute, followed by the package name
            // and the APK path.
            message.setText(context.getString(R.string.user_app_info,
                    AppUtils.formatVersion(context, item.version), AppUtils.formatFileSize(item.size),
                    new SimpleDateFormat("yyyy-MM-dd HH:mm").format(item.time),
                    item.applicationInfo.packageName, item.applicationInfo.sourceDir));
            leftButton.setText(R.string.user_app_info_action);
            leftButton.setOnClickListener(this);
            rightButton.setText(R.string.common_back);
            rightButton.setOnClickListener(this);
            setOnDismissListener(new DismissListener());
        }

        @Override
        public void onClick(View v) {
            dismiss();
            // Only the left button leads on, and only on a live activity; the right button just
            // closes.
            if (v.getId() == R.id.btn_left && !activity.isFinishing()) {
                ConfirmDialog dialog = new ConfirmDialog(activity,
                        context.getString(R.string.user_app_action_confirm, item.name));
                dialog.setTitle(R.string.user_app_info_action);
                // The confirm's left button hands the item to AppActionClick.
                dialog.leftButton.setOnClickListener(new AppActionClick(fragment, dialog, item));
                dialog.show();
            }
        }
    }

    /**
     * Tells how each app of a backup went.
     */
    public final class ResultDialog extends BaseDialog implements View.OnClickListener {

        public ResultDialog(Activity activity, String result) {
            super(activity);
            setTitle(R.string.user_app_btn_backup);
            ((TextView) inflateContent(R.layout.dialog_user_app_text)).setText(result);
            // Only an OK button is left, and it closes the dialog.
            leftButton.setVisibility(View.GONE);
            rightButton.setText(R.string.common_ok);
            rightButton.setOnClickListener(this);
            setOnDismissListener(new DismissListener());
        }

        @Override
        public void onClick(View v) {
            dismiss();
        }
    }

    /**
     * Click handler for the fragment's back button; inside MainActivity it steps back a page instead
     * of closing the activity.
     */
    static final class BackClick implements View.OnClickListener {
        final AppListFragment fragment;

        BackClick(AppListFragment appListFragment) {
            this.fragment = appListFragment;
        }

        @Override
        public final void onClick(View view) {
            Activity activity = this.fragment.getActivity();
            // getActivity() is null once the fragment is detached, so a late click does nothing.
            if (activity != null) {
                if (activity instanceof MainActivity) {
                    ((MainActivity) activity).getSideMenu().navigateBack();
                    return;
                }
                // overridePendingTransition must follow finish() for the slide-out animation to apply
                // to this close.
                activity.finish();
                activity.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
            }
        }
    }

    /**
     * Opens the fragment's menu dialog.
     */
    static final class MenuClick implements View.OnClickListener {
        final AppListFragment fragment;

        MenuClick(AppListFragment appListFragment) {
            this.fragment = appListFragment;
        }

        @Override
        public final void onClick(View v) {
            Activity activity = this.fragment.getActivity();
            if (activity != null) {
                AppListFragment.MenuDialog menuDialog = this.fragment.new MenuDialog(activity);
                // Skips showing when the activity is finishing, so no dialog window attaches to a
                // closing activity.
                if (!activity.isFinishing()) {
                    menuDialog.show();
                }
            }
        }
    }

    /**
     * Dismisses the long-press hint for good.
     */
    static final class HintCloseClick implements View.OnClickListener {
        final AppListFragment fragment;
        final View hintView;

        HintCloseClick(AppListFragment appListFragment, View view) {
            this.fragment = appListFragment;
            this.hintView = view;
        }

        @Override
        public final void onClick(View v) {
            this.hintView.setVisibility(View.GONE);
            // Storing false under this key makes later reads of the flag see the hint as dismissed.
            PrefUtils.putBoolean(this.fragment.context, "user_app_show_long_press_hint", false);
        }
    }

    /**
     * Confirm button of the app-action dialog; runs the action for the package of the captured item.
     */
    static final class AppActionClick implements View.OnClickListener {
        final AppItem appItem;
        final ConfirmDialog dialog;
        final AppListFragment fragment;

        AppActionClick(AppListFragment appListFragment, ConfirmDialog confirmDialog, AppItem appItem) {
            this.fragment = appListFragment;
            this.dialog = confirmDialog;
            this.appItem = appItem;
        }

        @Override
        public final void onClick(View v) {
            // Dismissed first, so the dialog closes even when the fragment has been detached.
            this.dialog.dismiss();
            FragmentActivity activity = this.fragment.getActivity();
            // The action needs a live activity; a detached fragment skips it.
            if (activity != null) {
                // Acts on the package of the item captured when the info dialog was built.
                AppUtils.performAppAction(activity, this.appItem.applicationInfo.packageName);
            }
        }
    }

    /**
     * Dismiss listener of the app info and result dialogs; a dismiss does nothing more.
     */
    static final class DismissListener implements DialogInterface.OnDismissListener {
        @Override
        public final void onDismiss(DialogInterface dialogInterface) {
        }
    }
}
