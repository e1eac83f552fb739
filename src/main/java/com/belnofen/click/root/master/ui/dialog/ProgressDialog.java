/*
 * Shows a progress bar with percent and count text and a single cancel button. The owner feeds it
 * through updateProgress and setMessage and may register a Canceller. Cancelling, from the button
 * or the back key, calls the Canceller, switches to the cancelling text and hides the buttons, but
 * does not dismiss the dialog, so the owner must close it.
 */
package com.belnofen.click.root.master.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belnofen.click.root.master.R;

/**
 * Progress bar dialog.
 */
public class ProgressDialog extends BaseDialog implements DialogInterface.OnKeyListener,
		View.OnClickListener {

	private static final String TAG2 = ProgressDialog.class.getName();

	/**
	 * Called when the user asks to cancel, from the cancel button or the back key.
	 */
	public interface Canceller {
		boolean onCancelRequested();
	}

	private TextView messageView;
	private ProgressBar progressBar;
	private TextView percentView;
	public TextView sizeView;

	private Canceller cancelCallback;

	/**
	 * Optional; with no callback set, a cancel request only changes the text and hides the
	 * buttons.
	 */
	public final void setCancelCallback(Canceller callback) {
		cancelCallback = callback;
	}

	public final void setMessage(String message) {
		messageView.setText(message);
	}

	public ProgressDialog(final Context context) {
		super(context);
		this.setCancelable(false);
		this.setCanceledOnTouchOutside(false);

		View contentView = this.inflateContent(R.layout.dialog_progress_bar);

		messageView = (TextView) contentView.findViewById(R.id.message);
		progressBar = (ProgressBar) contentView.findViewById(R.id.progressbar);
		percentView = (TextView) contentView.findViewById(R.id.progressbar_progress_percent);
		sizeView = (TextView) contentView.findViewById(R.id.progressbar_progress_size);

		this.setOnKeyListener(this);
		leftButton.setVisibility(View.GONE);
		rightButton.setText(R.string.common_cancel);
		rightButton.setBackgroundResource(R.drawable.selector_btn_recommend);
		rightButton.setOnClickListener(this);
	}

	/**
	 * Percent uses integer division, e.g. 3 of 8 gives 300 / 8 = 37%; a total of zero or less
	 * shows 100% and avoids dividing by zero.
	 */
	public final void updateProgress(int progress, int totalProgress) {
		int percent = 100;

		if (totalProgress > 0) {
			percent = progress * 100 / totalProgress;
		}
		progressBar.setProgress(percent);
		percentView.setText(String.valueOf(percent) + "%");
		sizeView.setText(String.valueOf(progress) + "/" + String.valueOf(totalProgress));
	}

	@Override
	public void onClick(View v) {
		if (v != null) {
			switch (v.getId()) {
			case R.id.btn_right:
				this.requestCancel();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * The dialog stays on screen after this; only its text and button area change.
	 */
	private void requestCancel() {
		if (cancelCallback != null) {
			cancelCallback.onCancelRequested();
		}
		messageView.setText(R.string.dialog_progress_bar_canceling);
		buttonContainer.setVisibility(View.GONE);
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		// Back is handled for every key action and always consumed, so the dialog never closes
		// itself through the back key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.requestCancel();
			return true;
		}
		return false;
	}

}
