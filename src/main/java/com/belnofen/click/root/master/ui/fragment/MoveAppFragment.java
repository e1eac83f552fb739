/*
 * Lists the installed apps that can move between phone storage and the SD card, in the direction
 * set by the "extra_type" argument (1 to the SD card, any other value back to the phone). When the
 * view is created, a RootCheck thread sets rootAccessGiven and posts message 2 to UiHandler.
 * UiHandler then picks the row mode, shows or hides the move button, and starts a Worker with no
 * apps, which only scans. The move button starts a Worker with the selected apps; it reinstalls
 * each one as root, rescans, and posts message 1 with the count moved, the count tried and the new
 * list. A long press opens OptionsDialog, whose choices are stored under move_app_extra_info.
 */
package com.belnofen.click.root.master.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.belnofen.click.root.master.R;
import com.belnofen.click.root.master.model.AppItem;
import com.belnofen.click.root.master.prefs.PrefUtils;
import com.belnofen.click.root.master.root.RootChecker;
import com.belnofen.click.root.master.ui.activity.MainActivity;
import com.belnofen.click.root.master.ui.dialog.BaseDialog;
import com.belnofen.click.root.master.ui.widget.ActionBar;
import com.belnofen.click.root.master.util.AppUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * Lists the apps that can move to the SD card (type 1) or back to the phone (type 2). With root
 * the selected apps move through the package manager; without it a row opens the app's system
 * screen.
 */
public class MoveAppFragment extends LazyFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    /**
     * Application context, set in onAttach before onCreateView reads preferences from it; the
     * worker threads, toasts and dialogs use it too.
     */
    Context context;
    /**
     * Created without a looper argument, so it runs on the thread that builds the fragment; Worker
     * and RootCheck post to it, so list and view changes happen there.
     */
    final Handler handler = new UiHandler();
    /**
     * Stays false until RootCheck finds root; while false, a row tap opens the app instead of
     * toggling its selection.
     */
    boolean rootAccessGiven = false;

    /**
     * 1 moves apps to the SD card, 2 moves them to the phone; it decides the title, the pm flag
     * and which apps the scan keeps.
     */
    private int type;
    private MoveAppAdapter adapter;
    private ListView listView;
    private View emptyView;
    private View loadingView;
    private View moveButton;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity.getApplicationContext();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment must be created with arguments: getArguments() returns null otherwise, and
        // this call throws.
        type = getArguments().getInt("extra_type");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_move_app, container, false);
        // Any type other than 1 gets the move-to-phone title, which the move button reuses below.
        int title = (type == 1) ? R.string.menu_move_to_sdcard : R.string.menu_move_to_phone;

        ActionBar actionBar = (ActionBar) view.findViewById(R.id.action_bar);
        actionBar.titleView.setText(title);
        actionBar.leftButton.setOnClickListener(new BackClick(this));
        actionBar.addRightItemAt(R.drawable.ic_move_app_info, new InfoClick(this));

        View hintView = view.findViewById(R.id.long_press_hint);
        // Defaults to true, so the hint shows until its close button saves false.
        if (PrefUtils.getBoolean(context, "move_app_show_long_press_hint", true)) {
            view.findViewById(R.id.long_press_hint_close).setOnClickListener(new HintCloseClick(this, hintView));
        } else {
            hintView.setVisibility(View.GONE);
        }

        adapter = new MoveAppAdapter(getActivity(), type);
        listView = (ListView) view.findViewById(android.R.id.list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        emptyView = view.findViewById(R.id.list_empty_view);
        loadingView = view.findViewById(R.id.loading_view);
        moveButton = view.findViewById(R.id.btn_move_selected);
        ((TextView) moveButton).setText(title);
        moveButton.setOnClickListener(this);

        // The first scan waits for this check, because only message 2 starts it.
        new Thread(new RootCheck(this)).start();
        return view;
    }

    @Override
    public void onClick(View v) {
        // Only the move button registers this listener. An empty selection shows a toast and
        // starts nothing.
        ArrayList<AppItem> apps = adapter.getSelectedItems();
        if (apps.isEmpty()) {
            AppUtils.showToast(context, R.string.move_app_toast_none_selected);
            return;
        }
        // Stays visible until the new Worker's message 1 hides it.
        loadingView.setVisibility(View.VISIBLE);
        new Worker(apps).start();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AppItem item = adapter.getAppInfo(position);
        // With root, a tap toggles the row for the next move; the list is redrawn so the check
        // state shows.
        if (rootAccessGiven) {
            item.selected = !item.selected;
            adapter.notifyDataSetChanged();
        } else if (getActivity() != null) {
            // the row's move button is not clickable, so its click lands here
            AppUtils.performAppAction(getActivity(), item.applicationInfo.packageName);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // The options open whether or not root was found; returning true consumes the press, so no
        // item click follows it.
        Activity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {
            new OptionsDialog(activity).show();
        }
        return true;
    }

    /**
     * Handles message 1 (scan result plus the move counts) and message 2 (root check done).
     */
    final class UiHandler extends Handler {
        @Override
        public final void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // the scan is in: arg2 is the number of apps moved before it, -1 for none
                    adapter.setItems((ArrayList<AppItem>) msg.obj);
                    // The empty view is attached only once a list has arrived, so it cannot appear
                    // before the first scan ends.
                    adapter.notifyDataSetChanged();
                    listView.setEmptyView(emptyView);
                    loadingView.setVisibility(View.GONE);
                    // A scan with no move sends -1 and shows no toast. For example, 3 selected
                    // with 2 reinstalled gives arg1 2, arg2 3.
                    if (msg.arg2 >= 0) {
                        AppUtils.showToast(context, getString(R.string.move_app_toast_result, msg.arg1, msg.arg2));
                    }
                    break;
                case 2:
                    // Selection mode and the move button exist only with root; without it, rows
                    // act as shortcuts to each app.
                    adapter.setSelectionMode(rootAccessGiven);
                    moveButton.setVisibility(rootAccessGiven ? View.VISIBLE : View.GONE);
                    new Worker(null).start();
                    break;
            }
        }
    }

    /**
     * Moves the given apps through root (none when null), then scans the apps that can move.
     */
    final class Worker extends Thread {
        private final ArrayList<AppItem> apps;

        /**
         * null means scan only; otherwise the list comes from the adapter's selection and is not
         * empty.
         */
        Worker(ArrayList<AppItem> apps) {
            this.apps = apps;
        }

        @Override
        public void run() {
            // Counts the apps whose root command reported success; failed ones are skipped, not
            // retried.
            int moved = 0;
            if (apps != null) {
                for (AppItem item : apps) {
                    // -s installs it again on the SD card, -f in the phone's storage
                    if (RootChecker.runAsRoot("pm install -r " + ((type == 1) ? "-s" : "-f")
                            + " '" + item.applicationInfo.sourceDir + "'")) {
                        moved++;
                    }
                }
            }
            // A new list on each run, handed to the handler, which replaces the adapter's items
            // with it.
            ArrayList<AppItem> list = new ArrayList<AppItem>();
            for (ApplicationInfo info : context.getPackageManager().getInstalledApplications(0)) {
                AppItem item = new AppItem(info);
                boolean onSdcard = (info.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0;
                // The ternary binds looser than &&. For type 2 the test is just onSdcard; for type
                // 1 the app must also be outside the SD card, not a system app, and report
                // LOCATION_EXTERNAL. For example, a type-1 user app in phone storage whose
                // location is external is kept.
                boolean movable = (type == 2) ? onSdcard : !onSdcard
                        && (info.flags & ApplicationInfo.FLAG_SYSTEM) == 0
                        && item.getLocation(context) == AppItem.LOCATION_EXTERNAL;
                // isValid is a further filter applied to every candidate in both directions.
                if (movable && item.isValid(context)) {
                    list.add(item);
                }
            }
            // arg1 is the success count, arg2 the number tried or -1, and obj the scan result.
            handler.obtainMessage(1, moved, (apps == null) ? -1 : apps.size(), list).sendToTarget();
        }
    }

    /**
     * Tells what the screen does.
     */
    final class InfoDialog extends BaseDialog implements View.OnClickListener {

        /**
         * A single OK button, since the left button is hidden; OK only dismisses.
         */
        InfoDialog(Activity activity) {
            super(activity);
            setTitle(R.string.common_hint);
            View contentView = inflateContent(R.layout.dialog_confirm);
            ((TextView) contentView.findViewById(R.id.message)).setText(R.string.move_app_info);
            leftButton.setVisibility(View.GONE);
            rightButton.setText(R.string.common_ok);
            rightButton.setOnClickListener(this);
        }

        @Override
        public final void onClick(View v) {
            dismiss();
        }
    }

    /**
     * Chooses the extra lines of each row: the move_app_extra_info bits 2 time, 4 package, 8 path.
     */
    final class OptionsDialog extends BaseDialog implements View.OnClickListener {
        /**
         * Index 0 is time, 1 package and 2 path, in the order of ids below.
         */
        private final CheckBox[] options = new CheckBox[3];

        OptionsDialog(Activity activity) {
            super(activity);
            setTitle(R.string.move_app_options_title);
            View contentView = inflateContent(R.layout.dialog_move_app_options);
            int bits = PrefUtils.getInt(context, "move_app_extra_info", 0);
            int[] ids = {R.id.option_time, R.id.option_package, R.id.option_path};
            for (int i = 0; i < 3; i++) {
                options[i] = (CheckBox) contentView.findViewById(ids[i]);
                // Index i reads bit 2 << i, so bits 2, 4 and 8; bit 1 is never read. A stored 10
                // (8 + 2) checks time and path.
                options[i].setChecked((bits & (2 << i)) != 0);
            }
            leftButton.setOnClickListener(this);
            rightButton.setOnClickListener(this);
            setOnDismissListener(new DismissListener());
        }

        @Override
        public final void onClick(View v) {
            // Only the left button saves; the right button just dismisses and the stored bits stay
            // as they were.
            if (v.getId() == R.id.btn_left) {
                int bits = 0;
                for (int i = 0; i < 3; i++) {
                    bits |= options[i].isChecked() ? (2 << i) : 0;
                }
                PrefUtils.putInt(context, "move_app_extra_info", bits);
                // Redraws the rows so they show the new set of extra lines.
                adapter.notifyDataSetChanged();
            }
            dismiss();
        }
    }

    /**
     * Background check for root access. It stores the result on the fragment and then notifies its
     * handler.
     */
    static final class RootCheck implements Runnable {

        private final MoveAppFragment fragment;

        RootCheck(MoveAppFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public final void run() {
            // Either branch logs the result as an analytics event before the handler is told.
            if (RootChecker.isRooted()) {
                // The flag is set before message 2 is sent, so the handler sees the updated value.
                fragment.rootAccessGiven = true;
                MobclickAgent.onEvent(fragment.context, "property_root_access_given", "true");
            } else {
                fragment.rootAccessGiven = false;
                MobclickAgent.onEvent(fragment.context, "property_root_access_given", "false");
            }
            // Sent after either outcome, so the scan starts even without root.
            fragment.handler.sendEmptyMessage(2);
        }
    }

    /**
     * Back button handler. Inside MainActivity it goes back through the navigator; elsewhere it closes
     * the activity.
     */
    static final class BackClick implements View.OnClickListener {
        private final MoveAppFragment fragment;

        BackClick(MoveAppFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public final void onClick(View v) {
            final Activity activity = fragment.getActivity();
            if (activity != null) {
                // Inside MainActivity the side menu handles going back; any other host is
                // finished.
                if (activity instanceof MainActivity) {
                    ((MainActivity) activity).getSideMenu().navigateBack();
                } else {
                    activity.finish();
                    // Must come right after finish() so the slide-out animation replaces the default
                    // transition.
                    activity.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                }
            }
        }
    }

    /**
     * Closes the long-press hint and saves a preference so the hint stays hidden later.
     */
    static final class HintCloseClick implements View.OnClickListener {

        private final MoveAppFragment fragment;
        final View hintView;

        HintCloseClick(MoveAppFragment fragment, View view) {
            this.fragment = fragment;
            this.hintView = view;
        }

        @Override
        public final void onClick(View v) {
            hintView.setVisibility(View.GONE);
            // 提示只显示一次
            PrefUtils.putBoolean(fragment.context, "move_app_show_long_press_hint", false);
        }

    }

    /**
     * Opens the info dialog. Nothing happens when the fragment is detached.
     */
    static final class InfoClick implements View.OnClickListener {
        private final MoveAppFragment fragment;

        InfoClick(MoveAppFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public final void onClick(View v) {
            final Activity activity = fragment.getActivity();
            if (activity != null) {
                MoveAppFragment.InfoDialog infoDialog  = fragment.new InfoDialog(activity);
                // Showing a dialog on a finishing activity can fail, so it is skipped then.
                if (!activity.isFinishing()) {
                    infoDialog.show();
                }
            }
        }
    }

    /**
     * Dismiss listener of the options dialog; a dismiss does nothing more.
     */
    static final class DismissListener implements DialogInterface.OnDismissListener {
        @Override
        public final void onDismiss(DialogInterface dialogInterface) {
        }
    }
}
