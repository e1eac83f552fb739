/*
 * Supplies rows for a directory list, each showing a name and a select button, from the
 * DirectoryItem list given to setItems. getView inflates a row or reuses one, caches its child
 * views in a DirectoryViewHolder kept as the row's tag, and tags the select button with the row's
 * position. The adapter is the click listener for every select button. onClick reads that position
 * tag back and passes it to the OnItemSelectedListener registered with setListener.
 */
package com.belnofen.click.root.master.ui.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belnofen.click.root.master.R;
import com.belnofen.click.root.master.model.DirectoryItem;

import java.util.ArrayList;

final public class DirectoryChooserAdapter extends BaseAdapter implements OnClickListener {
    private ArrayList<DirectoryItem> items = null;
    private OnItemSelectedListener listener;

    /**
     * Caches a row's child views so a recycled row skips findViewById; it is stored as the row's
     * tag.
     */
    final class DirectoryViewHolder {
        DirectoryItem item;
        TextView selectButton;
        TextView nameView;

    }

    public interface OnItemSelectedListener {
        public void onItemSelected(int position);
    }

    public final void setListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    private Context context;

    public DirectoryChooserAdapter(Context context) {
        this.context = context;
    }

    @Override
    public final int getCount() {
        // Before setItems is called the list is null, so zero rows are reported and nothing is
        // drawn.
        return items != null ? items.size() : 0;
    }

    @Override
    public final Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public final long getItemId(int position) {
        // Uses the item's own id, not its position.
        return items.get(position).id;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        DirectoryViewHolder holder = null;
        if (convertView == null) {
            LayoutInflater factory = LayoutInflater.from(context);
            convertView = factory.inflate(R.layout.list_item_directory_chooser, null);
            holder = new DirectoryViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.folder_name);
            holder.selectButton = (TextView) convertView.findViewById(R.id.btn_select);
            // One listener, the adapter, is shared by every row's button, so rows are told apart
            // only by the button's tag.
            holder.selectButton.setOnClickListener(this);
            convertView.setTag(holder);
        } else {
            holder = (DirectoryViewHolder) convertView.getTag();
        }

        DirectoryItem item = items.get(position);
        holder.item = item;
        holder.nameView.setText(item.name);
        // Reset on every bind because a recycled row may have shown another position before; a row
        // reused for position 3 makes a click report 3.
        holder.selectButton.setTag(position);

        return convertView;
    }

    public final void setItems(ArrayList<DirectoryItem> items) {
        this.items = items;
    }

    public final DirectoryItem getDirectoryItem(int position) {
        return items.get(position);
    }

    @Override
    public final void onClick(View v) {
        // Clicks on a view with no position tag are dropped.
        if (v == null)
            return;
        if (v.getTag() == null)
            return;
        int index = (Integer) v.getTag();
        // With no listener registered the click is ignored.
        if (listener != null) {
            listener.onItemSelected(index);
        }
    }
}
