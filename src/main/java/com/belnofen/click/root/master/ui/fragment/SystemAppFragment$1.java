package com.belnofen.click.root.master.ui.fragment;

import com.belnofen.click.root.master.root.RootChecker;

/**
 * Background root check. Only a failed check sends message 2; success sends no message.
 */
final class SystemAppFragment$1 implements Runnable {

    private final SystemAppFragment fragment;

    SystemAppFragment$1(SystemAppFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        if (!RootChecker.isRooted()) {
            fragment.handler.sendEmptyMessage(2);
            com.umeng.a.a_2.a(fragment.context, "property_root_access_given", "false");
        } else {
            com.umeng.a.a_2.a(fragment.context, "property_root_access_given", "true");
        }
    }
}
