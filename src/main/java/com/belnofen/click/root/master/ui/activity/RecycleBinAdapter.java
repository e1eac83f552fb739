/*
 * Backs a checkable list of recycle-bin entries; each row shows an icon, the trimmed name, the
 * formatted size and a check box for the item's selected flag. Rows are inflated once and reused
 * through a RecycleBinViewHolder stored as the view's tag. Selection lives on the RecycleBinItem
 * objects themselves. selectAll, isAllSelected, getSelectedItems and getSelectedCount read or
 * write the same flags that getView renders. Icons come from an IconLoader built from the
 * constructor's context.
 */
package com.belnofen.click.root.master.ui.activity;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnofen.click.root.master.R;
import com.belnofen.click.root.master.model.RecycleBinItem;
import com.belnofen.click.root.master.util.AppUtils;
import com.belnofen.click.root.master.util.IconLoader;

import java.util.ArrayList;

final public class RecycleBinAdapter extends BaseAdapter {
    private IconLoader iconLoader = null;
    private ArrayList<RecycleBinItem> items = null;
    private Context context;
    /**
     * Holds only the drawable most recently loaded in getView and is overwritten on every bind.
     */
    private Drawable icon = null;

    static final class RecycleBinViewHolder {
        RecycleBinItem item;
        CheckBox checkBox;
        ImageView iconView;
        TextView nameView;
        TextView sizeView;
    }

    public RecycleBinAdapter(Context context) {
        this.context = context;
        // Created once per adapter and reused for every row.
        iconLoader = new IconLoader(this.context);
    }

    @Override
    public final int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public final Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return items.get(position).id;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        RecycleBinViewHolder holder = null;
        if (convertView == null) {
            LayoutInflater factory = LayoutInflater.from(context);
            convertView = factory.inflate(R.layout.list_item_recycle_bin, null);
            holder = new RecycleBinViewHolder();
            holder.iconView = (ImageView) convertView.findViewById(R.id.app_icon);
            holder.nameView = (TextView) convertView.findViewById(R.id.app_name);
            holder.sizeView = (TextView) convertView.findViewById(R.id.app_size);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox_app_selected);
            convertView.setTag(holder);
        } else {
            holder = (RecycleBinViewHolder) convertView.getTag();
        }

        RecycleBinItem item = items.get(position);
        holder.item = item;
        holder.nameView.setText(item.name.trim());
        // When the loader returns null the bundled default icon is set, so a reused row never
        // keeps the previous item's image.
        icon = iconLoader.load(item);
        if (icon != null)
            holder.iconView.setImageDrawable(icon);
        else
            holder.iconView.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_default));
        holder.sizeView.setText(AppUtils.formatFileSize(item.size));
        // Set on every bind because a recycled check box keeps its old state.
        holder.checkBox.setChecked(item.selected);
        return convertView;
    }

    public final void setItems(ArrayList<RecycleBinItem> items) {
        this.items = items;
    }

    public final RecycleBinItem getAppItem(int position) {
        return items.get(position);
    }

    /**
     * Changes only the item flags; rows show the new state the next time getView binds them.
     */
    public final void selectAll(boolean selected) {
        for (RecycleBinItem item : items)
            item.selected = selected;
    }

    public final boolean isAllSelected() {
        // An absent or empty list counts as not all selected.
        if (items == null || items.size() == 0)
            return false;
        for (RecycleBinItem item : items)
            if (!item.selected)
                return false;
        return true;
    }

    public final ArrayList<RecycleBinItem> getSelectedItems() {
        // Returns a new list holding the same item objects, in list order.
        ArrayList<RecycleBinItem> selectedItems = new ArrayList<RecycleBinItem>();
        for (RecycleBinItem item : items)
            if (item.selected)
                selectedItems.add(item);
        return selectedItems;
    }

    public final int getSelectedCount() {
        int count = 0;
        // A null list gives a count of 0.
        if (items != null)
            for (RecycleBinItem item : items)
                if (item.selected)
                    count++;
        return count;
    }
}
