package com.belnofen.click.root.master.ui.fragment;

import android.view.View;

import com.belnofen.click.root.master.prefs.PrefUtils;

final class ApkFileFragment$5 implements View.OnClickListener
{
    final ApkFileFragment fragment;
    final View hintView;

    ApkFileFragment$5( ApkFileFragment apkfilefragment , View view )
    {
        fragment = apkfilefragment;
        hintView = view;
    }

    public void onClick( View v )
    {
        // The hint is hidden now, and storing false keeps the long-press hint hidden on later
        // visits.
        hintView.setVisibility( View.GONE );
        PrefUtils.putBoolean(fragment.context, "apk_file_show_long_press_hint", false);
    }
}
