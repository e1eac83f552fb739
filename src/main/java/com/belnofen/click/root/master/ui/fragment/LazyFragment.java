/*
 * Base fragment holding visible and loaded flags that subclasses use to defer work until shown.
 */
package com.belnofen.click.root.master.ui.fragment;

import android.support.v4.app.Fragment;

public class LazyFragment extends Fragment {

	boolean visible = false;
	boolean loaded = false;
	
	public void markVisible() {
		visible = true;
	}

	public void markHidden() {
		visible = false;
	}

	public boolean isReady() {
		return false;
	}
	
}
