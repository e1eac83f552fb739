/*
 * Fills a list of installed user apps, one row per AppItem, with icon, trimmed name, version,
 * size, a selection check box and an optional backed-up label. Three more lines, for install time,
 * package name and APK path, are shown or hidden from a bit mask read from preferences under
 * user_app_extra_info. The mask is read on every getView call, so a changed preference shows as
 * rows are rebound. setItems keeps the caller's list and removes this app's own entry from it.
 * Selection lives in each AppItem's selected flag, which the selection helpers read and write and
 * getView renders.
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
import com.belnofen.click.root.master.model.AppItem;
import com.belnofen.click.root.master.prefs.PrefUtils;
import com.belnofen.click.root.master.util.AppUtils;
import com.belnofen.click.root.master.util.IconLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;

final public class UserAppAdapter extends BaseAdapter {
    private IconLoader iconLoader = null;
    private ArrayList<AppItem> items = null;
    private Context context;
    /**
     * Holds the last drawable returned by the loader; it is only used within a single getView
     * call.
     */
    private Drawable icon = null;

    static final class UserAppViewHolder {
        AppItem item;
        CheckBox checkBox;
        ImageView iconView;
        TextView nameView;
        TextView installStateView;
        TextView versionView;
        TextView sizeView;
        TextView timeView, packageView, pathView;
    }

    public UserAppAdapter(Context context) {
        this.context = context;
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
        UserAppViewHolder holder = null;
        if (convertView == null) {
            LayoutInflater factory = LayoutInflater.from(context);
            convertView = factory.inflate(R.layout.list_item_user_app, null);
            holder = new UserAppViewHolder();
            holder.iconView = (ImageView) convertView.findViewById(R.id.app_icon);
            holder.nameView = (TextView) convertView.findViewById(R.id.app_name);
            holder.installStateView = (TextView) convertView.findViewById(R.id.install_state);
            holder.versionView = (TextView) convertView.findViewById(R.id.app_version);
            holder.sizeView = (TextView) convertView.findViewById(R.id.app_size);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox_app_selected);
            holder.timeView = (TextView) convertView.findViewById(R.id.app_time);
            holder.packageView = (TextView) convertView.findViewById(R.id.app_package);
            holder.pathView = (TextView) convertView.findViewById(R.id.app_path);
            convertView.setTag(holder);
        } else {
            holder = (UserAppViewHolder) convertView.getTag();
        }

        AppItem item = items.get(position);
        holder.item = item;
        // trim drops leading and trailing whitespace from the label.
        holder.nameView.setText(item.name.trim());
        icon = iconLoader.load(item);
        if (icon != null)
            holder.iconView.setImageDrawable(icon);
        else
            holder.iconView.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_default));

        // A missing version shows a default string instead of calling formatVersion.
        if (item.version == null)
            holder.versionView.setText(R.string.user_app_version_default);
        else
            holder.versionView.setText(AppUtils.formatVersion(this.context, item.version));

        holder.sizeView.setText(AppUtils.formatFileSize(item.size));
        holder.checkBox.setChecked(item.selected);

        // bit flags: 2 = install time, 4 = package name, 8 = apk path
        int extraInfo = PrefUtils.getInt(context, "user_app_extra_info", 0);

        // Each flag is tested on its own; a stored value of 6 (2 | 4) shows time and package and
        // hides the path, and the default 0 hides all three.
        if ((extraInfo & 2) != 0) {
            // The pattern gives year-month-day followed by 24-hour hours and minutes.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            holder.timeView.setText(format.format(item.time));
            holder.timeView.setVisibility(View.VISIBLE);
        } else
            holder.timeView.setVisibility(View.GONE);

        if ((extraInfo & 4) != 0) {
            holder.packageView.setText(item.applicationInfo.packageName);
            holder.packageView.setVisibility(View.VISIBLE);
        } else
            holder.packageView.setVisibility(View.GONE);

        if ((extraInfo & 8) != 0) {
            holder.pathView.setText(item.applicationInfo.sourceDir);
            holder.pathView.setVisibility(View.VISIBLE);
        } else
            holder.pathView.setVisibility(View.GONE);

        // The backed-up label is both shown and hidden here because a recycled row may carry the
        // previous item's state.
        if (item.backedUp) {
            holder.installStateView.setVisibility(View.VISIBLE);
            holder.installStateView.setText(R.string.user_app_state_backuped);
        } else
            holder.installStateView.setVisibility(View.GONE);

        return convertView;
    }

    public final void setItems(ArrayList<AppItem> items) {
        // The adapter keeps the caller's own list, so the removal below also changes that list.
        this.items = items;
        // 屏蔽自己应用程序
        for (AppItem item : items) {
            if (item.applicationInfo.packageName.equals(context.getPackageName())) {
                // Each removal inside the for-each is followed at once by break, so the iterator
                // never advances after the list changes; only the first matching entry is removed.
                items.remove(item);
                break;
            }
        }
    }

    public final AppItem getFirstSelected() {
        // Returns the earliest selected item in list order, or null when none is selected or no
        // list is set.
        if (items != null)
            for (Iterator<AppItem> it = items.iterator(); it.hasNext();) {
                AppItem item = it.next();
                if (item.selected)
                    return item;
            }
        return null;
    }

    public final void selectAll(boolean selected) {
        if (items != null)
            for (Iterator<AppItem> it = items.iterator(); it.hasNext();)
                it.next().selected = selected;
    }

    public final AppItem getAppItem(int position) {
        // Gives null instead of throwing when no list is set or the position is at or past the
        // end.
        return (items != null && position < items.size()) ? items.get(position) : null;
    }

    public final ArrayList<AppItem> getSelectedItems() {
        ArrayList<AppItem> selectedItems = new ArrayList<AppItem>();
        if (items != null)
            for (AppItem item : items)
                if (item.selected)
                    selectedItems.add(item);
        return selectedItems;
    }

    public final int getSelectedCount() {
        int count = 0;
        if (items != null)
            for (AppItem item : items)
                if (item.selected)
                    count++;
        return count;
    }

    public final boolean isAllSelected() {
        // A null list is not all selected, but an empty list returns true because the loop finds
        // no unselected item.
        if (items == null)
            return false;
        for (Iterator<AppItem> it = items.iterator(); it.hasNext();)
            if (!it.next().selected)
                return false;
            else
                continue;
        return true;
    }
}
