/*
 * Lets the user choose which app fields make up an APK file name, and previews the result. The
 * choice lives in a single int preference, apk_name_config, used as a bit set: 2 is app name, 4
 * package name, 8 version name and 16 version code. Each checkbox listener edits its bit and then
 * calls refreshChecks, which rebuilds all four boxes and the preview from the stored value. The
 * preference, not the widget, is the source of truth. The rename button calls the listener set
 * through setOnRenameClickListener and then closes the dialog.
 */
package com.belnofen.click.root.master.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.belnofen.click.root.master.R;
import com.belnofen.click.root.master.prefs.PrefUtils;
import com.belnofen.click.root.master.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class ApkNameDialog extends Dialog implements DialogInterface.OnKeyListener, View.OnClickListener {
    private static final String TAG = ApkNameDialog.class.getSimpleName();
    /**
     * Each box mirrors one bit of apk_name_config. refreshChecks sets their state from that bit.
     */
    private CheckBox appNameBox, packageNameBox, versionNameBox, versionCodeBox;
    private View.OnClickListener clickListener;
    private final Context context;
    private TextView preview;
    private Button renameButton;
    private String buttonText;

    public ApkNameDialog(Context context) {
        super(context, R.style.BaseDialog);
        this.context = context;
        setContentView(R.layout.dialog_apk_name_config);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setOnKeyListener(this);
        appNameBox = (CheckBox) findViewById(R.id.apk_name_config_app_name);
        packageNameBox = (CheckBox) findViewById(R.id.apk_name_config_package_name);
        versionNameBox = (CheckBox) findViewById(R.id.apk_name_config_version_name);
        versionCodeBox = (CheckBox) findViewById(R.id.apk_name_config_version_code);
        preview = (TextView) findViewById(R.id.preview);
        renameButton = (Button) findViewById(R.id.btn_batch_rename);
        // buttonText is only set through setButtonText. setButtonText also updates the button if it
        // is called after construction.
        if (!TextUtils.isEmpty(buttonText)) {
            renameButton.setText(buttonText);
        }
        refreshChecks();
        appNameBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The default of 20 sets bits 4 and 16. With no stored value, the package name and
                // version code boxes start checked.
                int value = PrefUtils.getInt(context, "apk_name_config", 20);
                if (isChecked) {
                    // Checking only ORs in the bit. Unchecking is refused when it would leave
                    // neither app name nor package name set. Version name and version code form a
                    // second such pair.
                    PrefUtils.putInt(context, "apk_name_config", value | 2);
                } else if (packageNameBox.isChecked()) {
                    // (value | 2) ^ 2 clears bit 2 whether or not it was set. Example: 22 becomes
                    // 22 | 2 = 22, then 22 ^ 2 = 20.
                    PrefUtils.putInt(context, "apk_name_config", (value | 2) ^ 2);
                } else {
                    String toast = context.getString(R.string.apk_name_config_app_name);
                    AppUtils.showMessage(context, toast + '\n' + context.getString(R.string.apk_name_config_package_name) + '\n' + context.getString(R.string.common_at_least_one));
                }
                // When an uncheck is refused, nothing is written, so refreshChecks still sees the
                // bit and calls setChecked(true). That state change fires this listener again with
                // isChecked true. It ORs in a bit that is already set and refreshes once more,
                // this time with no further change.
                refreshChecks();
            }
        });
        packageNameBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                int value = PrefUtils.getInt(context, "apk_name_config", 20);
                if (isChecked) {
                    PrefUtils.putInt(context, "apk_name_config", value | 4);
                } else if (appNameBox.isChecked()) {
                    PrefUtils.putInt(context, "apk_name_config", (value | 4) ^ 4);
                } else {
                    String toast = context.getString(R.string.apk_name_config_app_name);
                    AppUtils.showMessage(context, toast + '\n' + context.getString(R.string.apk_name_config_package_name) + '\n' + context.getString(R.string.common_at_least_one));
                }
                refreshChecks();
            }
        });
        versionNameBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                int value = PrefUtils.getInt(context, "apk_name_config", 20);
                if (isChecked) {
                    PrefUtils.putInt(context, "apk_name_config", value | 8);
                } else if (versionCodeBox.isChecked()) {
                    // Example for bit 8: 30, which is 2 + 4 + 8 + 16, becomes 30 ^ 8 = 22, leaving
                    // version code as the only version field.
                    PrefUtils.putInt(context, "apk_name_config", (value | 8) ^ 8);
                } else {
                    String toast = context.getString(R.string.apk_name_config_version_name);
                    AppUtils.showMessage(context, toast + '\n' + context.getString(R.string.apk_name_config_version_code) + '\n' + context.getString(R.string.common_at_least_one));
                }
                refreshChecks();
            }
        });
        versionCodeBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                int value = PrefUtils.getInt(context, "apk_name_config", 20);
                if (isChecked) {
                    PrefUtils.putInt(context, "apk_name_config", value | 16);
                } else if (versionNameBox.isChecked()) {
                    PrefUtils.putInt(context, "apk_name_config", (value | 16) ^ 16);
                } else {
                    String toast = context.getString(R.string.apk_name_config_version_name);
                    AppUtils.showMessage(context, toast + '\n' + context.getString(R.string.apk_name_config_version_code) + '\n' + context.getString(R.string.common_at_least_one));
                }
                refreshChecks();
            }
        });
        renameButton.setOnClickListener(this);
    }

    /**
     * Stores the text and applies it at once, since the button already exists once the constructor
     * has run.
     */
    public final void setButtonText(String text) {
        buttonText = text;
        if (renameButton != null) {
            renameButton.setText(buttonText);
        }
    }

    /**
     * The listener receives the rename button view. The dialog dismisses itself after calling it,
     * so the listener does not need to.
     */
    public final void setOnRenameClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    private void refreshChecks() {
        // Reads the stored bits and sets the boxes in the fixed order app name, package name,
        // version name, version code. The preview joins the labels of the set bits in that same
        // order.
        int pref = PrefUtils.getInt(context, "apk_name_config", 20);
        List<String> selected = new ArrayList<>();
        if ((pref & 2) != 0) {
            appNameBox.setChecked(true);
            selected.add(context.getString(R.string.apk_name_config_app_name));
        } else {
            appNameBox.setChecked(false);
        }
        if ((pref & 4) != 0) {
            packageNameBox.setChecked(true);
            selected.add(context.getString(R.string.apk_name_config_package_name));
        } else {
            packageNameBox.setChecked(false);
        }
        if ((pref & 8) != 0) {
            versionNameBox.setChecked(true);
            selected.add(context.getString(R.string.apk_name_config_version_name));
        } else {
            versionNameBox.setChecked(false);
        }
        if ((pref & 16) != 0) {
            versionCodeBox.setChecked(true);
            selected.add(context.getString(R.string.apk_name_config_version_code));
        } else {
            versionCodeBox.setChecked(false);
        }
        StringBuilder name = new StringBuilder();
        // Example: with 20, the list holds the package name and version code labels. The name
        // becomes those two joined by an underscore, with .apk appended. With no bit set, only
        // .apk would remain.
        for (int i = 0; i < selected.size(); i++) {
            String s = selected.get(i);
            if (i > 0) {
                name.append("_");
            }
            name.append(s);
        }
        name.append(".apk");
        // The joined name is passed as the single format argument of the apk_name_config_format
        // string.
        preview.setText(AppUtils.formatString(context, R.string.apk_name_config_format, new String[]{name.toString()}));
    }

    @Override
    public void show() {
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
        // Only the rename button is routed here. Any other id returns with no effect.
        if (v != null) {
            switch (v.getId()) {
                case R.id.btn_batch_rename:
                    if (clickListener != null) {
                        clickListener.onClick(v);
                    }
                    dismiss();
                    return;
                default:
                    return;
            }
        }
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Every key-down returns true and is consumed. On key-up, back closes the dialog and other
        // keys return false, so they are left unhandled.
        boolean result = true;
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
