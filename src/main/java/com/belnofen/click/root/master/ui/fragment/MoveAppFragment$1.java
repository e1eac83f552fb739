package com.belnofen.click.root.master.ui.fragment;

import com.belnofen.click.root.master.root.RootChecker;

/**
 * Background check for root access. It stores the result on the fragment and then notifies its
 * handler.
 */
final class MoveAppFragment$1 implements Runnable {

    private final MoveAppFragment fragment;

    MoveAppFragment$1(MoveAppFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        if (RootChecker.isRooted()) {
            // The flag is set before message 2 is sent, so the handler sees the updated value.
            fragment.rootAccessGiven = true;
            com.umeng.a.a_2.a(fragment.context, "property_root_access_given", "true");
        } else {
            fragment.rootAccessGiven = false;
            com.umeng.a.a_2.a(fragment.context, "property_root_access_given", "false");
        }
        fragment.handler.sendEmptyMessage(2);
    }
}
