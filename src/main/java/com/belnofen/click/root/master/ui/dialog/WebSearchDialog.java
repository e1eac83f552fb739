/*
 * Dialog offering three rows, the file name, the package name and the app name, each of which
 * starts a system web search for its own text and then closes.
 */
package com.belnofen.click.root.master.ui.dialog;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.belnofen.click.root.master.R;
import com.belnofen.click.root.master.util.AppUtils;

/**
 * Searches the web for an APK file by its file name, package name or app name.
 */
public final class WebSearchDialog extends BaseDialog implements View.OnClickListener {

    public WebSearchDialog(Context context, String fileName, String packageName, String appName) {
        super(context);
        setTitle(R.string.web_search_title);
        buttonContainer.setVisibility(View.GONE);
        // The three terms become rows in this order, and all of them share this dialog as their
        // click listener.
        for (String term : new String[]{fileName, packageName, appName}) {
            TextView item = (TextView) inflateContent(R.layout.list_item_storage);
            item.setText(term);
            item.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // The query is read back from the tapped row's text, so onClick needs no separate state
        // for which row was tapped.
        AppUtils.startActivity(context, new Intent(Intent.ACTION_WEB_SEARCH)
                .putExtra(SearchManager.QUERY, ((TextView) v).getText().toString()));
        dismiss();
    }
}
