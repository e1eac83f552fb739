/*
 * Walks every storage path on a background thread for files ending in .apk, reads each archive
 * through PackageManager into an AppFileInfo, and shows the results in a ListView whose adapter
 * shares the items list with this fragment. The scan runs once, when the fragment has been marked
 * visible and its view exists, whichever of loadApps and onCreateView comes last. The nested
 * dialogs change the sort order, the extra row fields and the selection by install state, or run
 * the rename and delete of the selected files, all through the fragment's adapter. Worker threads
 * hand their results to the UI through the main-looper handler.
 */
package com.belnofen.click.root.master.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.belnofen.click.root.master.R;
import com.belnofen.click.root.master.ad.AdManager;
import com.belnofen.click.root.master.ad.BaseAdActivity;
import com.belnofen.click.root.master.model.AppFileInfo;
import com.belnofen.click.root.master.prefs.PrefUtils;
import com.belnofen.click.root.master.ui.activity.MainActivity;
import com.belnofen.click.root.master.ui.dialog.ApkFileDialog;
import com.belnofen.click.root.master.ui.dialog.ApkNameDialog;
import com.belnofen.click.root.master.ui.dialog.BaseDialog;
import com.belnofen.click.root.master.ui.dialog.ConfirmDialog;
import com.belnofen.click.root.master.ui.dialog.ProgressDialog.Canceller;
import com.belnofen.click.root.master.ui.widget.ActionBar;
import com.belnofen.click.root.master.util.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

/**
 * The APK files found on the storage. A tap opens the file's dialog, a long press selects it; the
 * selected files can be renamed or deleted.
 */
public class ApkFileFragment extends LazyFragment implements View.OnClickListener,
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	/**
	 * Set from getActivity in onCreateView; the nested dialogs and click handlers read it through
	 * the fragment.
	 */
	Context context;
	/**
	 * Created in onCreateView, so isReady stays false until the view exists.
	 */
	ApkFileAdapter adapter;
	BaseAdActivity adActivity;

	/**
	 * Shared with the adapter through setItems; scan replaces it with a new list, while sort and
	 * delete change it in place and then notify the adapter.
	 */
	private ArrayList<AppFileInfo> items = new ArrayList<AppFileInfo>();
	/**
	 * Bound to the main looper so the scan and rename threads can pass their results to the UI
	 * thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private View loadingView;
	private View sortItem;
	private View filterItem;
	// 0 name, 1 size (largest first), 2 time (newest first)
	private int sortBy = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		context = getActivity();
		View root = inflater.inflate(R.layout.fragment_apk_file, container, false);

		ActionBar actionBar = (ActionBar) root.findViewById(R.id.action_bar);
		actionBar.leftButton.setOnClickListener(new BackClick(this));
		// Both items are kept so that onClick can tell sort from filter by identity.
		sortItem = actionBar.addRightItemAt(R.drawable.ic_sort, this);
		filterItem = actionBar.addRightItemAt(R.drawable.ic_filter, this);

		View hintView = root.findViewById(R.id.long_press_hint);
		// The hint shows by default; once closed it stays hidden, because HintCloseClick stores
		// false under this key.
		if (PrefUtils.getBoolean(context, "apk_file_show_long_press_hint", true)) {
			root.findViewById(R.id.hint_close).setOnClickListener(new HintCloseClick(this, hintView));
		} else {
			hintView.setVisibility(View.GONE);
		}

		adapter = new ApkFileAdapter(context);
		// The adapter gets the still-empty list now, and scan hands it the filled list later.
		adapter.setItems(items);
		ListView listView = (ListView) root.findViewById(android.R.id.list);
		listView.setAdapter(adapter);
		listView.setEmptyView(root.findViewById(R.id.list_empty_view));
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);

		// covers the list while loading and takes its clicks
		loadingView = root.findViewById(R.id.loading_view);
		loadingView.setOnClickListener(new LoadingClick(this));

		root.findViewById(R.id.btn_select).setOnClickListener(this);
		root.findViewById(R.id.btn_rename).setOnClickListener(this);
		root.findViewById(R.id.btn_delete).setOnClickListener(this);

		// attach is given this fragment and its root view, and destroy in onDestroy pairs with it.
		adActivity = new AdManager();
		adActivity.attach(this, root);

		// Covers the case where loadApps ran before the view existed: the scan then starts here,
		// once the adapter is set.
		if (isReady()) {
			scan();
		}
		return root;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (adActivity != null) {
			adActivity.destroy();
		}
	}

	/**
	 * Looks for the APK files once the view is there; the activity calls it before attaching.
	 */
	public void loadApps() {
		// Marking the fragment visible before the check lets a later onCreateView start the scan
		// if the view is not there yet.
		markVisible();
		if (isReady()) {
			scan();
		}
	}

	@Override
	public boolean isReady() {
		// True at most once, because scan sets loaded, so neither onCreateView nor a later
		// loadApps scans a second time.
		return visible && !loaded && adapter != null;
	}

	/**
	 * A back press with files selected clears the selection instead of leaving.
	 */
	public boolean handleBackPressed() {
		// Returns true when the press was used up; false lets the back press go on as usual.
		if (adapter.countSelected() == 0) {
			return false;
		}
		adapter.setAllSelected(false);
		adapter.notifyDataSetChanged();
		return true;
	}

	private void scan() {
		// Set before the thread starts, so a loadApps call during the scan does not start another.
		loaded = true;
		// The loading view stays up until the posted result arrives on the main thread.
		loadingView.setVisibility(View.VISIBLE);
		new Thread() {
			@Override
			public void run() {
				// Filled only on this worker thread and handed to the UI solely through the post
				// below.
				final ArrayList<AppFileInfo> found = new ArrayList<AppFileInfo>();
				for (String path : AppUtils.getStoragePaths(context)) {
					findApks(new File(path), found);
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						loadingView.setVisibility(View.GONE);
						// The new list replaces the old one in both the field and the adapter, and
						// is then sorted by the current sortBy.
						items = found;
						adapter.setItems(items);
						sort();
					}
				});
			}
		}.start();
	}

	private void findApks(File dir, ArrayList<AppFileInfo> found) {
		// listFiles returns null for an unreadable folder or a non-folder, and that ends this
		// branch quietly.
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				findApks(file, found);
			} else if (file.getName().toLowerCase(Locale.US).endsWith(".apk")) {
				AppFileInfo item = readApk(file);
				if (item != null) {
					// id is the position in discovery order, so the third file kept gets 2; files
					// that fail to parse take no id.
					item.id = found.size();
					found.add(item);
				}
			}
		}
	}

	private AppFileInfo readApk(File file) {
		PackageManager pm = context.getPackageManager();
		// Flag 0 asks for no extra data; a file that is not a valid package gives null and is
		// skipped.
		PackageInfo info = pm.getPackageArchiveInfo(file.getPath(), 0);
		if (info == null || info.applicationInfo == null) {
			return null;
		}
		// Pointing both paths at the archive lets loadLabel load the label from the file's own
		// resources.
		info.applicationInfo.sourceDir = file.getPath();
		info.applicationInfo.publicSourceDir = file.getPath();
		AppFileInfo item = new AppFileInfo();
		item.appName = info.applicationInfo.loadLabel(pm).toString();
		item.packageName = info.packageName;
		item.sourceDir = file.getPath();
		item.version = info.versionName;
		item.versionCode = info.versionCode;
		item.size = file.length();
		item.time = file.lastModified();
		try {
			// Compares against the installed copy of the same package: 0 not installed, 1 file
			// older, 2 same version, 3 file newer. For example, file code 5 with installed code 7
			// gives 1.
			int installed = pm.getPackageInfo(info.packageName, 0).versionCode;
			item.installState = item.versionCode < installed ? 1 : item.versionCode == installed ? 2 : 3;
		} catch (PackageManager.NameNotFoundException e) {
			item.installState = 0;
		}
		return item;
	}

	void sort() {
		// Sorts items in place; the adapter sees the new order through the shared list, hence the
		// notify afterwards.
		Collections.sort(items, new Comparator<AppFileInfo>() {
			@Override
			public int compare(AppFileInfo a, AppFileInfo b) {
				if (sortBy == 1) {
					// The arguments are swapped for descending order: of sizes 9 and 5, the 9
					// comes first.
					return Long.compare(b.size, a.size);
				} else if (sortBy == 2) {
					return Long.compare(b.time, a.time);
				}
				// Name order ignores case, so "alpha" sorts before "Beta".
				return a.appName.compareToIgnoreCase(b.appName);
			}
		});
		adapter.notifyDataSetChanged();
	}

	/**
	 * Deletes the selected APK files from the storage (installed apps are not touched).
	 */
	void uninstallSelected() {
		int count = 0;
		// Only files whose delete succeeds are removed from the list and counted; a failed delete
		// leaves the row and its check mark.
		for (AppFileInfo item : adapter.getSelectedItems()) {
			if (new File(item.sourceDir).delete()) {
				items.remove(item);
				count++;
			}
		}
		adapter.notifyDataSetChanged();
		// The toast counts deletions only, for example 2 when one of 3 selected files could not be
		// deleted.
		AppUtils.showToast(context, AppUtils.formatString(context, R.string.apk_file_deleted,
				new String[] { String.valueOf(count) }));
	}

	/**
	 * The name by the "apk_name_config" bits (2 app name, 4 package, 8 version name, 16 version
	 * code), in ApkNameDialog's order, joined with "_".
	 */
	String getApkName(AppFileInfo item) {
		// The default 20 sets bits 16 and 4: package "a.b" with version code 42 gives
		// "a.b_42.apk". A null version name is left out even with bit 8 set, and with no bits set
		// the name is just ".apk".
		int config = PrefUtils.getInt(context, "apk_name_config", 20);
		ArrayList<String> parts = new ArrayList<String>();
		if ((config & 2) != 0) {
			parts.add(item.appName);
		}
		if ((config & 4) != 0) {
			parts.add(item.packageName);
		}
		if ((config & 8) != 0 && item.version != null) {
			parts.add(item.version);
		}
		if ((config & 16) != 0) {
			parts.add(String.valueOf(item.versionCode));
		}
		return TextUtils.join("_", parts) + ".apk";
	}

	/**
	 * Renames the file in its folder; a file already under the new name is kept.
	 */
	boolean rename(AppFileInfo item) {
		File file = new File(item.sourceDir);
		// The new name stays in the file's own folder.
		File target = new File(file.getParentFile(), getApkName(item));
		// renameTo is not tried when the target exists; both that case and a failed rename return
		// false and leave sourceDir unchanged.
		if (target.exists() || !file.renameTo(target)) {
			return false;
		}
		// sourceDir must follow the file, since later renames, deletes and dialogs open it by this
		// path.
		item.sourceDir = target.getPath();
		return true;
	}

	@Override
	public void onClick(View v) {
		// Sort, filter and select work with nothing selected; rename and delete fall through to
		// the toast when the selection is empty.
		if (v == sortItem) {
			new SortDialog(this).show();
		} else if (v == filterItem) {
			new FilterDialog(this).show();
		} else if (v.getId() == R.id.btn_select) {
			new ChoiceDialog(this).show();
		} else if (adapter.countSelected() == 0) {
			AppUtils.showToast(context, R.string.apk_file_none_selected);
		} else if (v.getId() == R.id.btn_rename) {
			// The dialog picks the naming bits, and RenameClick then starts the progress dialog
			// that does the renaming.
			ApkNameDialog dialog = new ApkNameDialog(getActivity());
			dialog.setOnRenameClickListener(new RenameClick(this));
			dialog.show();
		} else if (v.getId() == R.id.btn_delete) {
			new UninstallDialog(this).show();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		new ApkFileDialog(getActivity(), adapter.getItemAt(position)).show();
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		AppFileInfo item = adapter.getItemAt(position);
		item.checked = !item.checked;
		adapter.notifyDataSetChanged();
		// Returning true uses up the long press, so onItemClick does not also open the file's
		// dialog.
		return true;
	}

	/**
	 * Selects or unselects the files of one install state at a time.
	 */
	static final class ChoiceDialog extends BaseDialog implements View.OnClickListener {
		/**
		 * Index i holds the label of install state i as readApk sets it, so the boxes line up with
		 * states 0 to 3.
		 */
		private static final int[] LABELS = { R.string.apk_file_state_not_installed,
				R.string.apk_file_intall_state_old_version, R.string.apk_file_intall_state_installed,
				R.string.apk_file_intall_state_new_version };
		final ApkFileFragment fragment;
		private final CheckBox[] boxes = new CheckBox[4];

		ChoiceDialog(ApkFileFragment fragment) {
			super(fragment.getActivity());
			this.fragment = fragment;
			setTitle(R.string.apk_file_choice_title);
			// the row of install state i is boxes[i]
			for (int state = 0; state < boxes.length; state++) {
				boxes[state] = (CheckBox) inflateContent(R.layout.list_item_apk_file_option);
				boxes[state].setOnClickListener(this);
			}
			// The box texts and check marks come from the adapter's counts, not from the user's
			// clicks.
			refresh();
			leftButton.setVisibility(View.GONE);
			rightButton.setText(R.string.common_ok);
			rightButton.setOnClickListener(this);
			setOnDismissListener(new DismissListener());
		}

		private void refresh() {
			for (int state = 0; state < boxes.length; state++) {
				int count = fragment.adapter.countByState(state);
				int selected = fragment.adapter.countSelectedByState(state);
				boxes[state].setText(context.getString(LABELS[state]) + " (" + selected + "/" + count + ")");
				// Shows for example "(2/3)" and stays unchecked; a box is checked only when every
				// file of its state is selected, and never for a state with no files.
				boxes[state].setChecked(count > 0 && selected == count);
			}
		}

		@Override
		public void onClick(View v) {
			if (v == rightButton) {
				dismiss();
				return;
			}
			for (int state = 0; state < boxes.length; state++) {
				if (v == boxes[state]) {
					// The adapter toggles the whole state; refresh then overwrites the box's own
					// check toggle with the actual result.
					fragment.adapter.toggleSelectionByState(state);
				}
			}
			fragment.adapter.notifyDataSetChanged();
			refresh();
		}
	}

	/**
	 * Chooses what the rows show besides name, version and size ("apk_file_extra_info" bits).
	 */
	static final class FilterDialog extends BaseDialog implements CompoundButton.OnCheckedChangeListener {
		final ApkFileFragment fragment;

		FilterDialog(ApkFileFragment fragment) {
			super(fragment.getActivity());
			this.fragment = fragment;
			setTitle(R.string.apk_file_filter_title);
			addOption(R.string.apk_file_time_label, 2);
			addOption(R.string.apk_file_package_label, 4);
			addOption(R.string.apk_file_path_label, 8);
			buttonContainer.setVisibility(View.GONE);
			setOnDismissListener(new DismissListener());
		}

		private void addOption(int label, int bit) {
			CheckBox box = (CheckBox) inflateContent(R.layout.list_item_apk_file_option);
			box.setText(label);
			box.setTag(bit);
			// Each box starts from its bit in the saved mask.
			box.setChecked((PrefUtils.getInt(context, "apk_file_extra_info", 0) & bit) != 0);
			box.setOnCheckedChangeListener(this);
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// The tag holds the option's bit. Reading the saved mask again keeps the other boxes'
			// bits: mask 6 with bit 4 cleared gives 2.
			int bit = (Integer) buttonView.getTag();
			int extra = PrefUtils.getInt(context, "apk_file_extra_info", 0);
			PrefUtils.putInt(context, "apk_file_extra_info", isChecked ? extra | bit : extra & ~bit);
			// Redraws the rows so they show the changed fields at once.
			fragment.adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Lists the three sort orders; a tap re-sorts the list and closes the dialog.
	 */
	static final class SortDialog extends BaseDialog implements View.OnClickListener {
		private static final int[] LABELS = { R.string.apk_file_sort_name, R.string.apk_file_sort_size,
				R.string.apk_file_sort_time };
		final ApkFileFragment fragment;

		SortDialog(ApkFileFragment fragment) {
			super(fragment.getActivity());
			this.fragment = fragment;
			setTitle(R.string.apk_file_sort_title);
			for (int i = 0; i < LABELS.length; i++) {
				TextView row = (TextView) inflateContent(R.layout.list_item_storage);
				row.setText(LABELS[i]);
				// The tag is the row's index in LABELS, which onClick stores as sortBy.
				row.setTag(i);
				row.setOnClickListener(this);
			}
			buttonContainer.setVisibility(View.GONE);
			setOnDismissListener(new DismissListener());
		}

		@Override
		public void onClick(View v) {
			fragment.sortBy = (Integer) v.getTag();
			fragment.sort();
			dismiss();
		}
	}

	/**
	 * Asks before deleting the selected APK files.
	 */
	static final class UninstallDialog {
		final ApkFileFragment fragment;
		private final ConfirmDialog dialog;

		UninstallDialog(ApkFileFragment fragment) {
			this.fragment = fragment;
			// The count is read when the dialog is built, so the message shows the selection as it
			// stood then.
			dialog = new ConfirmDialog(fragment.getActivity(), AppUtils.formatString(fragment.context,
					R.string.apk_file_delete_confirm, new String[] { String.valueOf(fragment.adapter.countSelected()) }));
			dialog.setTitle(R.string.apk_file_delete_title);
			// The left button confirms, and UninstallClick then dismisses the dialog and deletes
			// the files.
			dialog.leftButton.setOnClickListener(new UninstallClick(this, dialog));
			dialog.setOnDismissListener(new DismissListener());
		}

		void show() {
			dialog.show();
		}
	}

	/**
	 * Renames the selected files by ApkNameDialog's choice, one after another; cancel stops
	 * before the next file.
	 */
	final class ProgressDialog extends com.belnofen.click.root.master.ui.dialog.ProgressDialog implements Canceller {
		/**
		 * The worker thread goes through this list, which is taken when the dialog is built.
		 */
		private final ArrayList<AppFileInfo> selected = adapter.getSelectedItems();
		/**
		 * volatile because the UI thread sets it and the rename thread reads it.
		 */
		private volatile boolean cancelled = false;

		ProgressDialog(Activity activity) {
			super(activity);
			setTitle(R.string.apk_name_config_btn_rename);
			setMessage(context.getString(R.string.apk_file_renaming));
			setCancelCallback(this);
			updateProgress(0, selected.size());
		}

		/**
		 * Called when the user cancels.
		 */
		@Override
		public boolean onCancelRequested() {
			cancelled = true;
			return true;
		}

		@Override
		public void show() {
			super.show();
			new Thread() {
				@Override
				public void run() {
					int done = 0;
					int renamed = 0;
					for (AppFileInfo item : selected) {
						// Checked before each file, so a file already being renamed always
						// finishes.
						if (cancelled) {
							break;
						}
						// rename runs on this worker thread, and it changes the item's sourceDir
						// when it succeeds.
						if (rename(item)) {
							renamed++;
						}
						// done counts failures too, so progress can reach 3 of 3 while the toast
						// reports 2 renamed.
						final int progress = ++done;
						handler.post(new Runnable() {
							@Override
							public void run() {
								updateProgress(progress, selected.size());
							}
						});
					}
					final int count = renamed;
					// Posted after all the progress posts, so it runs last on the main thread: it
					// closes the dialog, redraws the rows with their new paths and reports the
					// count.
					handler.post(new Runnable() {
						@Override
						public void run() {
							dismiss();
							adapter.notifyDataSetChanged();
							AppUtils.showToast(context, AppUtils.formatString(context, R.string.apk_file_renamed,
									new String[] { String.valueOf(count) }));
						}
					});
				}
			}.start();
		}
	}

	static final class BackClick implements View.OnClickListener {
		final ApkFileFragment fragment;

		BackClick(ApkFileFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onClick(View v) {
			// Inside MainActivity this click only closes the side menu; in any other activity it
			// finishes the activity.
			Activity activity = fragment.getActivity();
			if (activity != null) {
				if (activity instanceof MainActivity) {
					((MainActivity)activity).getSideMenu().close();
				} else {
					activity.finish();
					// Called right after finish() so the left-to-right animation applies to this exit.
					activity.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
				}
			}
		}

	}

	static final class LoadingClick implements View.OnClickListener {
		final ApkFileFragment fragment;

		LoadingClick(ApkFileFragment fragment) {
			this.fragment = fragment;
		}

		/**
		 * Only reads the checked flags; no entry changes state on this click.
		 */
		public void onClick(View view) {
			fragment.adapter.isAllSelected();
		}
	}

	static final class RenameClick implements View.OnClickListener {
		final ApkFileFragment fragment;

		RenameClick(ApkFileFragment fragment) {
			this.fragment = fragment;
		}

		public void onClick(View view) {
			Activity activity = fragment.getActivity();
			if (activity != null) {
				// The inner dialog class needs the fragment as its outer instance, because it uses
				// the fragment's adapter, handler and rename.
				ApkFileFragment.ProgressDialog pd = fragment.new ProgressDialog(activity);
				// The dialog is shown only while the activity is not finishing, since a window cannot
				// be shown for a finishing activity.
				if (!activity.isFinishing())
					pd.show();
			}
		}
	}

	static final class HintCloseClick implements View.OnClickListener {
		final ApkFileFragment fragment;
		final View hintView;

		HintCloseClick(ApkFileFragment fragment, View view) {
			this.fragment = fragment;
			hintView = view;
		}

		public void onClick(View v) {
			// The hint is hidden now, and storing false keeps the long-press hint hidden on later
			// visits.
			hintView.setVisibility(View.GONE);
			PrefUtils.putBoolean(fragment.context, "apk_file_show_long_press_hint", false);
		}
	}

	/**
	 * Dismiss listener of the choice, filter, sort and uninstall dialogs; a dismiss does nothing more.
	 */
	static final class DismissListener implements DialogInterface.OnDismissListener {
		@Override
		public final void onDismiss(DialogInterface dialogInterface) {
		}
	}

	static final class UninstallClick implements View.OnClickListener {
		final ApkFileFragment.UninstallDialog uninstallDialog;
		final ConfirmDialog confirmDialog;

		UninstallClick(ApkFileFragment.UninstallDialog uninstallDialog, ConfirmDialog confirmDialog) {
			this.uninstallDialog = uninstallDialog;
			this.confirmDialog = confirmDialog;
		}

		public void onClick(View view) {
			// The confirm dialog is dismissed before uninstallSelected runs, so it is already gone
			// when the uninstall begins.
			confirmDialog.dismiss();
			uninstallDialog.fragment.uninstallSelected();
		}
	}
}
