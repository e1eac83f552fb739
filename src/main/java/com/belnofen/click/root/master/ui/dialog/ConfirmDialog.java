/*
 * Shows a modal message with an optional hint line and a public "no remind" checkbox. Each
 * constructor calls initViews first, because the text views it looks up must exist before the
 * message is set. The right button and the back key, acting on release, close the dialog; it
 * cannot be cancelled by touching outside.
 */
package com.belnofen.click.root.master.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.belnofen.click.root.master.R;

/**
 * Confirm message dialog.
 */
public final class ConfirmDialog extends BaseDialog implements DialogInterface.OnKeyListener, View.OnClickListener {

	private TextView messageView;
	private TextView hintView;

	/**
	 * Public so callers can read whether the user ticked it after the dialog closes.
	 */
	public CheckBox noRemindCheckBox;

	public ConfirmDialog(Context context, CharSequence message) {
		super(context);
		this.initViews();
		messageView.setText(message);
	}

	public ConfirmDialog(Context context, int messageResId) {
		super(context);
		this.initViews();
		messageView.setText(messageResId);
	}

	/**
	 * Only this constructor sets the hint text and makes the hint view visible.
	 */
	public ConfirmDialog(Context context, CharSequence message, int hint) {
		super(context);
		this.initViews();
		messageView.setText(message);
		hintView.setText(hint);
		hintView.setVisibility(View.VISIBLE);
	}

	/**
	 * Inflates the content layout into the base dialog and binds the views; it must run before any
	 * text is set.
	 */
	private void initViews() {
		this.setCancelable(false);
		this.setCanceledOnTouchOutside(false);

		View contentView = this.inflateContent(R.layout.dialog_confirm);

		messageView = (TextView) contentView.findViewById(R.id.message);
		hintView = (TextView) contentView.findViewById(R.id.hint);
		noRemindCheckBox = (CheckBox) contentView.findViewById(R.id.no_remind);

		this.setOnKeyListener(this);
		rightButton.setOnClickListener(this);
	}

	@Override
	public final void onClick(View v) {
		if (v != null) {
			switch (v.getId()) {
			case R.id.btn_right:
				this.dismiss();
				break;
			default:
				break;
			}
		}
	}

	@Override
	public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		// key events other than ACTION_UP are consumed
		if (event.getAction() != KeyEvent.ACTION_UP) {
			return true;
		}

		// Because other actions were consumed above, back dismisses once, on key release.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.dismiss();
			return true;
		}
		return false;
	}

}
