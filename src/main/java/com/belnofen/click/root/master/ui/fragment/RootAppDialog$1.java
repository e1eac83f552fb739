package com.belnofen.click.root.master.ui.fragment;

import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;

import com.belnofen.click.root.master.config.OnlineConfig;
import com.belnofen.click.root.master.ui.dialog.ConfirmDialog;
import com.belnofen.click.root.master.ui.dialog.DownloadDialog;
import com.belnofen.click.root.master.util.AppUtils;

/**
 * Confirm button that opens a root tool, or offers a download when none is installed.
 */
final class RootAppDialog$1 implements View.OnClickListener {

    final SystemAppFragment.RootAppDialog rootAppDialog;
    final ConfirmDialog confirmDialog;

    RootAppDialog$1(SystemAppFragment.RootAppDialog rootAppDialog, ConfirmDialog confirmDialog) {
        this.rootAppDialog = rootAppDialog;
        this.confirmDialog = confirmDialog;
    }

    @Override
    public final void onClick(View v) {
        // The dialog is dismissed first, whether or not anything can be launched.
        confirmDialog.dismiss();

        FragmentActivity activity = rootAppDialog.fragment.getActivity();
        if (activity != null) {
            // The preferred package comes from online config, with a built-in default when no
            // value is configured.
            String packageName = OnlineConfig.getString(rootAppDialog.fragment.context,
                    "root_now_package", "com.kingroot.RushRoot");

            if (!AppUtils.isAppInstalled(rootAppDialog.fragment.context, packageName)) {
                String defaultValue =
                        "com.kingroot.RushRoot;com.kingroot.kinguser;com.zhiqupk.root;com.qihoo.permroot;com.baidu.easyroot";
                // The fallback list is always the built-in string; online config is not consulted
                // here.
                String str = defaultValue;

                // 启动第一个已安装的 root 工具，都没有则弹出下载对话框
                String[] packageNames = str.split(";");
                // Entries are separated by ';'. Empty entries are skipped, and the first installed
                // package is launched and ends the search.
                for (String pkg : packageNames) {
                    if (!TextUtils.isEmpty(pkg)) {
                        if (AppUtils.isAppInstalled(rootAppDialog.fragment.context, pkg)) {
                            AppUtils.launchApp(rootAppDialog.fragment.context, pkg);
                            return;
                        }
                    }
                }

                // Reached only when neither the preferred package nor any fallback package is
                // installed.
                new DownloadDialog(activity).show();
            } else {
                AppUtils.launchApp(rootAppDialog.fragment.context, packageName);
            }

        }
    }
}
