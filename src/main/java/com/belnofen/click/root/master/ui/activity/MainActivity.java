package com.belnofen.click.root.master.ui.activity;

import android.support.v4.app.FragmentActivity;

/**
 * Stand-in until the launcher screen is written (issue 8): only what MoveAppFragment$2 calls.
 */
public class MainActivity extends FragmentActivity {

    public final MainActivity getNavigator() {
        return this;
    }

    public final void navigateBack() {
        finish();
    }
}
