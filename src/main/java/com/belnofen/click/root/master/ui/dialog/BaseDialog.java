/*
 * Provides a reusable dialog shell. It inflates a fixed layout with a title bar, a content area
 * and two buttons, and exposes those views as public fields for callers or subclasses to fill.
 * Extra content is added through inflateContent. show and dismiss catch and drop any exception
 * raised by the framework.
 */
package com.belnofen.click.root.master.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnofen.click.root.master.R;

public class BaseDialog extends Dialog {
    private static final String TAG = BaseDialog.class.getSimpleName();
    public final Context context;
    public LinearLayout buttonContainer;
    public LinearLayout content;
    public Button leftButton;
    public Button rightButton;
    public ImageView titleIcon;
    public TextView titleText;
    public View titleView;

    public BaseDialog(Context context) {
        super(context, R.style.BaseDialog);
        this.context = context;
        setContentView(R.layout.dialog_base);
        titleView = findViewById(R.id.title);
        titleIcon = (ImageView) findViewById(R.id.title_icon);
        titleText = (TextView) findViewById(R.id.title_text);
        content = (LinearLayout) findViewById(R.id.content);
        buttonContainer = (LinearLayout) findViewById(R.id.btn_container);
        leftButton = (Button) findViewById(R.id.btn_left);
        rightButton = (Button) findViewById(R.id.btn_right);
    }

    /**
     * Sets the text of the layout's own title view rather than the window title.
     */
    public void setTitle(int titleId) {
        titleText.setText(titleId);
    }

    public void show() {
        try {
            super.show();
        } catch (Exception ignore) {
        }
    }

    public void dismiss() {
        try {
            super.dismiss();
        } catch (Exception ignore) {
        }
    }

    public final View inflateContent(int layoutId) {
        // The layout is inflated with no parent, so its root's XML layout params are not applied.
        // content.addView then gives it default params. Each call appends another view after the
        // ones already in the content container.
        View view = getLayoutInflater().inflate(layoutId, null);
        content.addView(view);
        return view;
    }
}
