/*
 * Dialog that lists storages as tappable rows, with no button bar, where each row's tap goes to
 * the listener the caller passes in.
 */
package com.belnofen.click.root.master.ui.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.belnofen.click.root.master.R;

/**
 * A list of storages to choose from, one row each.
 */
public final class StorageMenuDialog extends BaseDialog {

    public StorageMenuDialog(Activity activity) {
        super(activity);
        setTitle(R.string.storage_menu_title);
        // Hidden because the rows are the choices, so no OK or cancel button is needed.
        buttonContainer.setVisibility(View.GONE);
    }

    public View addItem(String text, View.OnClickListener listener) {
        TextView item = (TextView) inflateContent(R.layout.list_item_storage);
        item.setText(text);
        item.setOnClickListener(listener);
        // The row is returned so the caller can tag it or change it further.
        return item;
    }
}
