/*
 * Lists the files in the recycle bin folder and lets the user tick them. It then either copies
 * them back to their original system path through root or deletes them. loadItems rebuilds the
 * list from the folder on start and after every batch. A batch runs on its own thread and reports
 * how many items succeeded in a toast on the UI thread. Ticks live in each item's selected flag.
 */
package com.belnofen.click.root.master.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belnofen.click.root.master.R;
import com.belnofen.click.root.master.common.AppPaths;
import com.belnofen.click.root.master.model.RecycleBinItem;
import com.belnofen.click.root.master.root.RootChecker;
import com.belnofen.click.root.master.ui.widget.ActionBar;
import com.belnofen.click.root.master.util.AppUtils;
import com.belnofen.click.root.master.util.PageTracker;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The system apps kept in the recycle bin: restores them to where they were, or deletes them.
 */
public class RecycleBinActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private static final String TAG = RecycleBinActivity.class.getSimpleName();

	private Context context;
	private RecycleBinAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this.getApplicationContext();
		PageTracker.getInstance(context).onPageStart(TAG);
		this.setContentView(R.layout.activity_recycle_bin);

		ActionBar actionBar = (ActionBar) this.findViewById(R.id.action_bar);
		actionBar.leftButton.setOnClickListener(this);

		adapter = new RecycleBinAdapter(context);
		ListView listView = (ListView) this.findViewById(android.R.id.list);
		listView.setEmptyView(this.findViewById(R.id.list_empty_view));
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		this.findViewById(R.id.btn_select_all).setOnClickListener(this);
		this.findViewById(R.id.btn_restore).setOnClickListener(this);
		this.findViewById(R.id.btn_delete).setOnClickListener(this);
		loadItems();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		PageTracker.getInstance(context).onPageEnd(TAG);
	}

	/**
	 * The APKs in the recycle bin; each file's name is the path it came from, '@' for '/'.
	 */
	void loadItems() {
		ArrayList<RecycleBinItem> items = new ArrayList<RecycleBinItem>();
		// listFiles gives null when the folder is missing or unreadable; the list then stays empty
		// and the empty view shows.
		File[] files = new File(AppPaths.getRecycleBinDir(context)).listFiles();
		if (files != null) {
			// Files are sorted by path, so ids, taken from the list index, follow file name order.
			Arrays.sort(files);
			PackageManager pm = getPackageManager();
			for (File file : files) {
				RecycleBinItem item = new RecycleBinItem();
				item.id = items.size();
				item.path = file.getPath();
				item.originalPath = "/" + file.getName().replace('@', '/');
				item.size = file.length();
				item.name = file.getName();
				// When the archive can't be parsed, the name stays the file name; otherwise the
				// paths are pointed at the file so its label can be loaded from it.
				PackageInfo info = pm.getPackageArchiveInfo(item.path, 0);
				if (info != null) {
					info.applicationInfo.sourceDir = item.path;
					info.applicationInfo.publicSourceDir = item.path;
					item.name = info.applicationInfo.loadLabel(pm).toString();
				}
				items.add(item);
			}
		}
		adapter.setItems(items);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		RecycleBinItem item = adapter.getAppItem(position);
		item.selected = !item.selected;
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left:
			finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			break;
		case R.id.btn_select_all:
			adapter.selectAll(!adapter.isAllSelected());
			adapter.notifyDataSetChanged();
			break;
		// This covers the restore and delete buttons; with nothing ticked, only a toast shows.
		default:
			ArrayList<RecycleBinItem> selected = adapter.getSelectedItems();
			if (selected.isEmpty()) {
				AppUtils.showToast(context, R.string.recycle_bin_toast_select);
			} else {
				run(v.getId() == R.id.btn_restore, selected);
			}
			break;
		}
	}

	/**
	 * Restores the APKs through root (readable by the system again), or deletes the backups.
	 */
	private void run(final boolean restore, final ArrayList<RecycleBinItem> selected) {
		new Thread() {
			@Override
			public void run() {
				int done = 0;
				for (RecycleBinItem item : selected) {
					// runAsRoot adds set -e, so copy, chmod and removal stop at the first failing
					// step, and the item counts only if all of them succeed. The || true keeps a
					// failed remount from stopping the script. Delete just removes the backup
					// file.
					if (restore ? RootChecker.runAsRoot("mount -o remount,rw /system || true",
							"cp '" + item.path + "' '" + item.originalPath + "'",
							"chmod 644 '" + item.originalPath + "'", "rm '" + item.path + "'")
							: new File(item.path).delete()) {
						done++;
					}
				}
				// The text gets the success count and the number ticked; for example, 2 and 3 when
				// one of three failed.
				final String message = getString(restore ? R.string.recycle_bin_restored
						: R.string.recycle_bin_deleted, done, selected.size());
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Rereads the folder on the UI thread, so restored or deleted files drop
						// out and failed ones stay.
						loadItems();
						AppUtils.showToast(context, message);
					}
				});
			}
		}.start();
	}
}
