/*
 * Shows a modal dialog with one app file's icon, name, formatted size, package name and source
 * path, and routes each of five buttons to an action. Two buttons copy the package name or the
 * source path to the clipboard and leave the dialog open. The other three hand off to a manual
 * install, a market search or a WebSearchDialog, then close it. Touches outside the dialog do not
 * cancel it, so it closes only through those three buttons or the back key in onKey.
 */
package com.belnofen.click.root.master.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.ClipboardManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnofen.click.root.master.R;
import com.belnofen.click.root.master.model.AppFileInfo;
import com.belnofen.click.root.master.util.AppUtils;

import java.io.File;

public class ApkFileDialog extends Dialog implements DialogInterface.OnKeyListener, View.OnClickListener {
    private static final String TAG = ApkFileDialog.class.getSimpleName();
    private final AppFileInfo appInfo;
    private final Context context;

    /**
     * The AppFileInfo must already hold appName, size, packageName and sourceDir. All views are
     * filled here once and are never refreshed.
     */
    public ApkFileDialog(Context context, AppFileInfo appInfo) {
        super(context, R.style.BaseDialog);
        this.context = context;
        this.appInfo = appInfo;
        setContentView(R.layout.dialog_apk_file);
        // With cancel turned off, a back press is handled only by onKey below.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setOnKeyListener(this);
        ((ImageView) findViewById(R.id.app_icon)).setImageDrawable(this.appInfo.loadIcon(this.context));
        ((TextView) findViewById(R.id.app_name)).setText(this.appInfo.appName);
        ((TextView) findViewById(R.id.app_size)).setText(AppUtils.formatFileSize(this.appInfo.size));
        ((TextView) findViewById(R.id.app_package)).setText(this.appInfo.packageName);
        ((TextView) findViewById(R.id.source_dir)).setText(this.appInfo.sourceDir);
        findViewById(R.id.action_install_manually).setOnClickListener(this);
        findViewById(R.id.action_search_in_market).setOnClickListener(this);
        findViewById(R.id.action_search_in_website).setOnClickListener(this);
        findViewById(R.id.btn_copy_package).setOnClickListener(this);
        findViewById(R.id.btn_copy_source_dir).setOnClickListener(this);
    }

    @Override
    public void show() {
        // Any exception from Dialog.show is caught and dropped, so the caller gets no signal that
        // the dialog failed to appear.
        try {
            super.show();
        } catch (Exception ignore) {
        }
    }

    @Override
    public void dismiss() {
        try {
            super.dismiss();
        } catch (Exception ignore) {
        }
    }

    @Override
    public void onClick(View v) {
        if (v != null) {
            switch (v.getId()) {
                case R.id.action_install_manually:
                    AppUtils.installApk(context, appInfo.sourceDir);
                    dismiss();
                    break;
                case R.id.action_search_in_market:
                    AppUtils.searchInMarket(context, appInfo.packageName);
                    dismiss();
                    break;
                case R.id.action_search_in_website:
                    // This branch casts the context to Activity, so it requires one. The new
                    // dialog is shown only if that Activity is not finishing, and this dialog
                    // closes either way.
                    WebSearchDialog dialog = new WebSearchDialog(context, new File(appInfo.sourceDir).getName(), appInfo.packageName, appInfo.appName);
                    if (!((Activity) context).isFinishing()) {
                        dialog.show();
                    }
                    dismiss();
                    break;
                case R.id.btn_copy_package:
                    ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).setText(appInfo.packageName);
                    AppUtils.showToast(context, R.string.common_copyed_to_clipboard);
                    break;
                case R.id.btn_copy_source_dir:
                    ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).setText(appInfo.sourceDir);
                    AppUtils.showToast(context, R.string.common_copyed_to_clipboard);
                    break;
            }
        }
    }

    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        boolean result = true;
        // Only back-up dismisses. Other keys on key-up fall through, and every key-down is consumed.
        if (event.getAction() == KeyEvent.ACTION_UP) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                dismiss();
            } else {
                result = false;
            }
        }
        return result;
    }
}
