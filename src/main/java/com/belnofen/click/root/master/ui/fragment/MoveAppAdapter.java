/*
 * Backs a list of installed apps that can be moved between phone storage and SD card, showing
 * either a selection checkbox or a move button on each row. The caller hands over the apps through
 * setItems, which drops this app's own entry, and getView then binds each AppItem into a recycled
 * row cached in a MoveAppViewHolder. The selected flag on each AppItem is the shared state:
 * selectAll writes it, while isAllSelected, getSelectedItems, getSelectedCount and getSelectedSize
 * read it. Optional time, package and path lines follow a bit mask read from preferences each time
 * a row is bound.
 */
package com.belnofen.click.root.master.ui.fragment;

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

public final class MoveAppAdapter extends BaseAdapter {

    private Context context;
    private IconLoader iconLoader = null;
    private ArrayList<AppItem> appList = null;
    /**
     * Holds only the icon of the row bound most recently; each getView call overwrites it.
     */
    private Drawable iconCache = null;
    /**
     * Starts true, so rows show checkboxes until setSelectionMode(false) switches them to move
     * buttons.
     */
    private boolean selectionMode = true;
    /**
     * Chooses the move button label: 1 uses the move-to-SD-card string, 2 the move-to-phone
     * string, and any other value leaves the label unchanged.
     */
    private int mode;

    public MoveAppAdapter(Context context, int mode) {
        this.context = context;
        this.iconLoader = new IconLoader(this.context);
        this.mode = mode;
    }

    @Override
    public final int getCount() {
        return (appList != null) ? appList.size() : 0;
    }

    @Override
    public final Object getItem(int position) {
        return (appList != null) ? appList.get(position) : null;
    }

    @Override
    public final long getItemId(int position) {
        // With no list, the position itself serves as the id.
        return (appList != null) ? appList.get(position).id : position;
    }

    @Override
    public final View getView(int position, View view, ViewGroup parent) {
        final MoveAppViewHolder holder;
        if (view == null) {
            // A row is inflated only when no recycled view is offered; the holder stored as its
            // tag lets later binds skip the findViewById lookups.
            view = LayoutInflater.from(context).inflate(R.layout.list_item_move_app, null);
            holder = new MoveAppViewHolder();
            holder.icon = (ImageView) view.findViewById(R.id.app_icon);
            holder.name = (TextView) view.findViewById(R.id.app_name);
            holder.size = (TextView) view.findViewById(R.id.app_size);
            holder.version = (TextView) view.findViewById(R.id.app_version);
            holder.moveButton = (TextView) view.findViewById(R.id.btn_move);
            holder.checkBox = (CheckBox) view.findViewById(R.id.checkbox_app_selected);
            holder.time = (TextView) view.findViewById(R.id.app_time);
            holder.packageName = (TextView) view.findViewById(R.id.app_package);
            holder.path = (TextView) view.findViewById(R.id.app_path);
            view.setTag(holder);
        } else {
            holder = (MoveAppViewHolder) view.getTag();
        }

        // The list is read without a null check; getCount reports 0 rows when no list is set.
        final AppItem item = appList.get(position);

        // 应用名称
        if (item.name != null) {
            holder.name.setText(item.name.trim());
        }

        // 应用图标
        iconCache = iconLoader.load(item);
        if (iconCache != null) {
            holder.icon.setImageDrawable(iconCache);
        } else {
            // Falls back to the bundled default icon when the loader returns nothing for this app.
            holder.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_default));
        }

        holder.size.setText(AppUtils.formatFileSize(item.size));
        holder.version.setText(AppUtils.formatVersion(context, item.version));

        if (selectionMode) {
            holder.moveButton.setVisibility(View.GONE);
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.checkBox.setChecked(item.selected);
        } else {
            holder.moveButton.setVisibility(View.VISIBLE);
            // The button is enabled only when the app's location equals LOCATION_EXTERNAL, and in
            // this mode the checkbox is hidden.
            holder.moveButton.setEnabled(AppItem.LOCATION_EXTERNAL == item.getLocation(context));
            holder.checkBox.setVisibility(View.GONE);
            switch (mode) {
                case 1:
                    holder.moveButton.setText(R.string.move_app_btn_move_to_sdcard);
                    break;
                case 2:
                    holder.moveButton.setText(R.string.move_app_btn_move_to_phone);
                    break;
            }
        }

        // 显示时间、包名、路径等信息
        int extraBits = PrefUtils.getInt(context, "move_app_extra_info", 0);

        if ((extraBits & 2) != 0) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            holder.time.setText(format.format(item.time));
            holder.time.setVisibility(View.VISIBLE);
        } else {
            holder.time.setVisibility(View.GONE);
        }

        if ((extraBits & 4) != 0) {
            holder.packageName.setText(item.applicationInfo.packageName);
            holder.packageName.setVisibility(View.VISIBLE);
        } else {
            holder.packageName.setVisibility(View.GONE);
        }

        if ((extraBits & 8) != 0) {
            holder.path.setText(item.applicationInfo.sourceDir);
            holder.path.setVisibility(View.VISIBLE);
        } else {
            holder.path.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Keeps the caller's list object itself, so removing this app's entry also changes the
     * caller's list.
     */
    public final void setItems(ArrayList<AppItem> items) {
        appList = items;
        // 去掉自身
        for (AppItem item : appList) {
            if (item.applicationInfo.packageName.equals(context.getPackageName())) {
                // Leaving the loop right after remove stops the for-each from advancing over a
                // list it has just modified, which would throw ConcurrentModificationException;
                // only the first matching entry is removed.
                appList.remove(item);
                break;
            }
        }
    }

    public final AppItem getAppInfo(int position) {
        return (appList == null) ? null : appList.get(position);
    }

    public final void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
    }

    /**
     * Only the flags change; the checkboxes show the new state when their rows are next bound.
     */
    public final void selectAll(boolean selected) {
        if (appList != null) {
            for (AppItem item : appList) {
                item.selected = selected;
            }
        }
    }

    public final boolean isAllSelected() {
        // An empty or missing list counts as not all selected, so select-all state stays off when
        // there is nothing to select.
        if ((appList == null) || (appList.size() == 0)) {
            return false;
        }
        for (AppItem item : appList) {
            if (!item.selected) {
                return false;
            }
        }
        return true;
    }

    public final ArrayList<AppItem> getSelectedItems() {
        ArrayList<AppItem> selectAppInfos = new ArrayList<AppItem>();
        if (appList != null) {
            for (AppItem item : appList) {
                if (item.selected) {
                    selectAppInfos.add(item);
                }
            }
        }
        return selectAppInfos;
    }

    public final int getSelectedCount() {
        int count = 0;
        if (appList != null) {
            for (AppItem item : appList) {
                if (item.selected) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Adds up the size of the selected items only; for example, selected sizes of 1000 and 2500
     * with one unselected item of 400 give 3500.
     */
    public final long getSelectedSize() {
        long size = 0;
        if (appList != null) {
            for (AppItem item : appList) {
                if (item.selected) {
                    size += item.size;
                }
            }
        }
        return size;
    }

    /**
     * Caches one row's child views so each bind just sets values on them.
     */
    static final class MoveAppViewHolder {
        ImageView icon;
        TextView name;
        TextView size;
        TextView version;
        TextView moveButton;
        CheckBox checkBox;
        TextView time;
        TextView packageName;
        TextView path;
    }

}
