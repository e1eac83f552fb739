/*
 * Asks to confirm a download, then fetches an APK on a DownloadThread and shows its progress,
 * opening the file when done. The left button either opens an already downloaded file or starts
 * the download into the app's download directory under a name derived from the online-config URL.
 * DownloadThread reports through the listener methods here; each posts its UI work to a Handler
 * made at construction, so views change on the thread that built the dialog. Cancelling sets a
 * flag the thread reads through isCancelled, and the dialog stays open until onResult dismisses
 * it.
 */
package com.belnofen.click.root.master.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belnofen.click.root.master.R;
import com.belnofen.click.root.master.common.AppPaths;
import com.belnofen.click.root.master.config.OnlineConfig;
import com.belnofen.click.root.master.download.DownloadThread;
import com.belnofen.click.root.master.util.AppUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

/**
 * Download Dialog.
 */
public final class DownloadDialog extends BaseDialog implements DialogInterface.OnKeyListener,
		View.OnClickListener, DownloadThread.DownloadListener {

	/**
	 * Bound to the looper of the thread that constructs the dialog; every listener callback posts
	 * its view updates through it.
	 */
	private final Handler handler = new Handler();

	private DownloadThread downloader;
	/**
	 * Set by requestCancel and returned by isCancelled to the running DownloadThread.
	 */
	private boolean cancelled;

	private TextView messageView;
	private ProgressBar progressBar;
	private TextView percentView;
	public TextView sizeView;

	/**
	 * Latest progress values, written by onProgress before posting; the posted runnable reads
	 * whatever values are current when it runs.
	 */
	private int progress;
	private long downloadedBytes;
	private long totalBytes;

	public DownloadDialog(Context context) {
		super(context);
		this.setCancelable(false);
		this.setCanceledOnTouchOutside(false);
		// 设置标题
		this.setTitle(R.string.root_now_title);

		View contentView = this.inflateContent(R.layout.dialog_progress_bar);
		messageView = (TextView) contentView.findViewById(R.id.message);
		progressBar = (ProgressBar) contentView.findViewById(R.id.progressbar);
		percentView = (TextView) contentView.findViewById(R.id.progressbar_progress_percent);
		sizeView = (TextView) contentView.findViewById(R.id.progressbar_progress_size);

		this.setOnKeyListener(this);
		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);

		// Before the download starts only the confirm message shows; the progress views appear
		// once the left button starts the thread.
		messageView.setText(R.string.root_now_hint_confirm);
		progressBar.setVisibility(View.GONE);
		percentView.setVisibility(View.GONE);
		sizeView.setVisibility(View.GONE);
	}

	@Override
	public final void onClick(View v) {
		if (v != null) {
			switch (v.getId()) {
			case R.id.btn_right:
				this.requestCancel();
				break;
			case R.id.btn_left:
				final String downloadPath = getDownloadPath();
				File downloadFile = new File(downloadPath);
				// An existing file at the target path is opened directly and no download is
				// started.
				if (downloadFile.exists()) {
					// if file exists, just open it.
					AppUtils.openFile(context, downloadPath);
					this.dismiss();
					return;
				}

				final File downloadDirectory = downloadFile.getParentFile();
				// mkdirs runs only when the directory is missing; a failure shows the failed toast
				// and closes the dialog.
				if (!downloadDirectory.exists() && !downloadDirectory.mkdirs()) {
					// make download directory failed.
					AppUtils.showToast(context, R.string.root_now_hint_failed);
					this.dismiss();
					return;
				}

				final String url = OnlineConfig.getString(context, "root_now_url",
						"https://cdn.example/kingroot.apk");

				downloader = new DownloadThread(context, url, downloadPath, this);
				downloader.start();

				// The start button is hidden so the download cannot be started a second time while
				// it runs.
				leftButton.setVisibility(View.GONE);
				progressBar.setVisibility(View.VISIBLE);
				percentView.setVisibility(View.VISIBLE);
				sizeView.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * With a download running, the dialog only marks the cancel, shows the cancelling text and
	 * hides the buttons, leaving dismissal to onResult; with none running it closes at once.
	 */
	private void requestCancel() {
		if (downloader != null) {
			cancelled = true;
			messageView.setText(R.string.dialog_progress_bar_canceling);
			buttonContainer.setVisibility(View.GONE);
		} else {
			this.dismiss();
		}
	}

	@Override
	public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		// The back key triggers cancellation for every key action, not only on release.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.requestCancel();
			return true;
		}
		return false;
	}

	/**
	 * Builds download dir + file name taken from the configured URL + ".apk"; it is recomputed on
	 * each call, so onClick and the success handler agree only while that config value is
	 * unchanged.
	 */
	private String getDownloadPath() {
		final StringBuilder sb = new StringBuilder();
		sb.append(AppPaths.getDownloadDir(context));
		final String url = OnlineConfig.getString(context, "root_now_url",
				"https://cdn.example/kingroot.apk");
		sb.append(AppUtils.getFileName(url));
		sb.append(".apk");
		return sb.toString();
	}

	@Override
	public final boolean isCancelled() {
		return cancelled;
	}

	@Override
	public final void onDownloadStart() {
		handler.post(new Runnable() {
			@Override
			public final void run() {
				messageView.setText(R.string.root_now_hint_connect);
			}
		});
	}

	@Override
	public final void onConnected() {
		handler.post(new Runnable() {
			@Override
			public final void run() {
				MobclickAgent.onEvent(context, "count_root_now_download_start");
				messageView.setText(R.string.root_now_hint_download);
			}
		});
	}

	@Override
	public final void onProgress(int percent, long downloadBytes, long contentLength) {
		progress = percent;
		downloadedBytes = downloadBytes;
		totalBytes = contentLength;

		handler.post(new Runnable() {
			@Override
			public final void run() {
				progressBar.setProgress(progress);
				percentView.setText(progress + "%");
				sizeView.setText(AppUtils.formatFileSize(downloadedBytes) + "/"
						+ AppUtils.formatFileSize(totalBytes));
			}
		});
	}

	@Override
	public final void onResult(int result) {
		// Code 0 logs success and opens the file; code 2 logs a cancel and just closes; any other
		// code shows the failure toast and closes.
		switch (result) {
		case 0:
			handler.post(new Runnable() {
				@Override
				public final void run() {
					MobclickAgent.onEvent(context, "count_root_now_download_success");
					AppUtils.openFile(context, getDownloadPath());
					DownloadDialog.this.dismiss();
				}
			});
			break;
		default:
			handler.post(new Runnable() {
				@Override
				public final void run() {
					AppUtils.showToast(context, R.string.root_now_hint_failed);
					DownloadDialog.this.dismiss();
				}
			});
			break;
		case 2:
			handler.post(new Runnable() {
				@Override
				public final void run() {
					MobclickAgent.onEvent(context, "count_root_now_download_canceled");
					DownloadDialog.this.dismiss();
				}
			});
			break;
		}
	}
}
