/*
 * Lets the user browse directories under a writable storage root and returns the chosen path with
 * RESULT_OK under the extra "extra_directory". currentDirectory always ends in "/", so child paths
 * are built by appending a name and "/", and loadDirectory rebuilds the sorted list of
 * subdirectories after every change to it. The action bar can go up (but not above rootDirectory),
 * create a folder, and, when more than one writable storage path exists, switch roots through a
 * storage menu. A picked path is returned either from the confirm button (current directory) or
 * from the adapter's selection callback (a child directory).
 */
package com.belnofen.click.root.master.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belnofen.click.root.master.R;
import com.belnofen.click.root.master.model.DirectoryItem;
import com.belnofen.click.root.master.ui.dialog.StorageMenuDialog;
import com.belnofen.click.root.master.ui.widget.ActionBar;
import com.belnofen.click.root.master.util.AppUtils;
import com.belnofen.click.root.master.util.PageTracker;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class DirectoryChooserActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private static final String TAG = DirectoryChooserActivity.class.getSimpleName();

	Context context;

	private ListView listView;
	DirectoryChooserAdapter adapter;

	/**
	 * Both paths keep a trailing "/"; e.g. with root "/storage/emulated/0/", clicking "DCIM" makes
	 * currentDirectory "/storage/emulated/0/DCIM/".
	 */
	String rootDirectory;
	String currentDirectory;

	private TextView currentDirectoryView;

	/**
	 * Only storage paths this process can write to; their count decides whether the storage menu
	 * is offered.
	 */
	private ArrayList<String> storagePaths = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context = this.getApplicationContext();
		PageTracker.getInstance(context).onPageStart(TAG);

		this.setContentView(R.layout.activity_directory_chooser);

		adapter = new DirectoryChooserAdapter(context);
		adapter.setListener(new DirectoryChooserAdapter.OnItemSelectedListener() {
			@Override
			public final void onItemSelected(int position) {
				final DirectoryItem item = adapter.getDirectoryItem(position);
				// The adapter's selection callback returns the child directory at once, without
				// first navigating into it.
				returnDirectory(currentDirectory + item.name + '/');
			}
		});

		//ExternalStorage
		rootDirectory = Environment.getExternalStorageDirectory().getPath();
		// The trailing slash is added so the string comparison with currentDirectory in the up
		// handler and the path concatenation both work.
		if (!rootDirectory.endsWith("/")) {
			rootDirectory += "/";
		}
		currentDirectory = rootDirectory;

		for (String path : AppUtils.getStoragePaths(context)) {
			if (new File(path).canWrite()) {
				storagePaths.add(path);
			}
		}

		ActionBar actionBar = (ActionBar) this.findViewById(R.id.action_bar);
		actionBar.leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			}
		});

		// The storage button is added only when there is more than one writable root to choose
		// from.
		if (storagePaths.size() > 1) {
			actionBar.addRightItemAt(R.drawable.ic_sdcard, new View.OnClickListener() {
				@Override
				public final void onClick(View v) {
					showStorageMenu();
				}
			});
		}
		actionBar.addRightItemAt(R.drawable.ic_back, new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				// Going up stops at the root by exact string equality, which relies on both
				// strings carrying the trailing slash.
				if (!currentDirectory.equals(rootDirectory)) {
					File file = new File(currentDirectory);
					// File drops the trailing slash, so "/a/b/" yields parent "/a", and the slash
					// is added back below.
					currentDirectory = file.getParent();
					if (!currentDirectory.endsWith("/")) {
						currentDirectory += "/";
					}
					loadDirectory();
				} else {
					AppUtils.showToast(context, R.string.directory_chooser_toast_root_directory);
				}
			}
		});
		actionBar.addRightItemAt(R.drawable.ic_new, new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				Dialog dialog = new CreateFolderDialog(DirectoryChooserActivity.this);
				// The dialog is shown only while the activity is not finishing.
				if (!DirectoryChooserActivity.this.isFinishing()) {
					dialog.show();
				}
			}
		});

		View confirmButton = this.findViewById(R.id.btn_right);
		confirmButton.setOnClickListener(this);

		listView = (ListView) this.findViewById(android.R.id.list);
		View emptyView = this.findViewById(R.id.list_empty_view);
		listView.setEmptyView(emptyView);
		listView.setOnItemClickListener(this);
		listView.setAdapter(adapter);

		currentDirectoryView = (TextView) this.findViewById(R.id.current_directory);

		// The list is filled for the default root first, so when the storage menu is shown next it
		// sits over a populated list.
		this.loadDirectory();

		if (storagePaths.size() > 1) {
			this.showStorageMenu();
		}
	}

	final void showStorageMenu() {
		final StorageMenuDialog dialog = new StorageMenuDialog(this);
		final View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				// The tag holds the storage path set on each menu item in the loop below.
				rootDirectory = (String) v.getTag();
				if (!rootDirectory.endsWith("/")) {
					rootDirectory += "/";
				}
				currentDirectory = rootDirectory;
				dialog.dismiss();
				loadDirectory();
			}
		};
		for (String path : storagePaths) {
			dialog.addItem(path, listener).setTag(path);
		}
		dialog.show();
	}

	/**
	 * Rebuilds the list from currentDirectory: when storage is not mounted the list stays empty
	 * with the no-sdcard text and the confirm button disabled; otherwise only subdirectories are
	 * listed.
	 */
	final void loadDirectory() {
		ArrayList<DirectoryItem> items = new ArrayList<DirectoryItem>();

		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			((TextView) this.findViewById(R.id.list_empty_view))
					.setText(R.string.common_no_sdcard);
			this.findViewById(R.id.btn_right).setEnabled(false);
		} else {
			((TextView) this.findViewById(R.id.list_empty_view))
					.setText(R.string.directory_chooser_empty_view_hint);
			this.findViewById(R.id.btn_right).setEnabled(true);

			File currentDir = new File(currentDirectory);
			File[] files = null;
			try {
				// listFiles returns null for an unreadable directory; the list then stays empty
				// and the empty view shows its hint.
				files = currentDir.listFiles();
			} catch (Exception e) {
			}

			if (files != null && files.length > 0) {
				for (File file : files) {
					if (file.isDirectory()) {
						final DirectoryItem item = new DirectoryItem();
						item.name = file.getName();

						items.add(item);
					}
				}
			}
		}

		currentDirectoryView.setText(currentDirectory);
		// Items are sorted by the locale-aware comparator below before the adapter is refreshed.
		Collections.sort(items, comparator);

		adapter.setItems(items);
		adapter.notifyDataSetChanged();
	}

	private final Comparator<DirectoryItem> comparator = new Comparator<DirectoryItem>() {
		// Collator uses the default locale, so names sort by that locale's rules rather than by
		// raw character codes.
		private final Collator collator = Collator.getInstance();

		@Override
		public final int compare(DirectoryItem lhs , DirectoryItem rhs) {
			return collator.compare(lhs.name, rhs.name);
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		PageTracker.getInstance(context).onPageEnd(TAG);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		this.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}

	@Override
	public void onClick(View v) {
		if (v != null) {
			switch (v.getId()) {
			case R.id.btn_right:
				returnDirectory(currentDirectory);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Every path passed here ends in "/", both from the confirm button and from the adapter
	 * callback.
	 */
	final void returnDirectory(final String path) {
		Intent intent = new Intent();
		intent.putExtra("extra_directory", path);
		setResult(RESULT_OK, intent);

		this.finish();
		this.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		DirectoryItem item = adapter.getDirectoryItem(position);
		// Descends into the clicked child; the trailing "/" keeps the invariant for later
		// concatenation.
		currentDirectory += item.name + "/";
		loadDirectory();
	}

	/**
	 * Inner dialog that creates a folder inside the outer activity's currentDirectory and then
	 * reloads the list.
	 */
	final class CreateFolderDialog extends Dialog implements DialogInterface.OnKeyListener,
			View.OnClickListener {

		private EditText folderNameInput;

		public CreateFolderDialog(final Context context) {
			super(context, R.style.BaseDialog);

			this.setContentView(R.layout.dialog_menu_directory_chooser_new_folder);
			// Not cancelable, so the back key is handled in onKey instead, while touches outside
			// still close it.
			this.setCancelable(false);
			this.setCanceledOnTouchOutside(true);
			this.setOnKeyListener(this);

			folderNameInput = (EditText) this.findViewById(R.id.folder_name);
			folderNameInput.requestFocus();

			this.findViewById(R.id.btn_left).setOnClickListener(this);
			this.findViewById(R.id.btn_right).setOnClickListener(this);
		}

		@Override
		public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			// key events other than ACTION_UP are consumed
			if (event.getAction() != KeyEvent.ACTION_UP) {
				return true;
			}

			// Acting only on ACTION_UP means a back press dismisses the dialog once, on release.
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				this.dismiss();
				return true;
			}
			return false;
		}

		@Override
		public final void onClick(final View v) {
			if (v != null) {
				switch (v.getId()) {
				case R.id.btn_right:
					this.dismiss();
					break;
				case R.id.btn_left:
					// The left button creates the folder; an empty name leaves the dialog open and
					// does nothing.
					final String folderName = folderNameInput.getText().toString();
					if (!TextUtils.isEmpty(folderName)) {
						File folder = new File(currentDirectory + folderName);
						// mkdir creates a single level and returns false if the folder exists or
						// cannot be made; either way the dialog closes and the list reloads.
						if (folder.mkdir()) {
							AppUtils.showToast(context,
									R.string.directory_chooser_new_folder_success);
						} else {
							AppUtils.showToast(context,
									R.string.directory_chooser_new_folder_failed);
						}
						this.dismiss();
						loadDirectory();
					}
					break;
				default:
					break;
				}
			}
		}
	}

}
