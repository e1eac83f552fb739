/*
 * Backs a list of system apps, each with a checkbox and a colored label for the app's type code.
 * setItems stores the caller's list as given, and getView binds each SystemAppInfo into a recycled
 * row through a SystemAppViewHolder, also recording the bound item and tagging the checkbox with
 * its position. Selection lives in each item's selected flag, which getSelectedItems,
 * getSelectedCount and getSelectedSize read. Optional time, package and path lines follow a bit
 * mask read from preferences each time a row is bound.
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
import com.belnofen.click.root.master.model.SystemAppInfo;
import com.belnofen.click.root.master.prefs.PrefUtils;
import com.belnofen.click.root.master.util.AppUtils;
import com.belnofen.click.root.master.util.IconLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public final class SystemAppAdapter extends BaseAdapter {

    private Context context;
    private IconLoader iconLoader = null;
    private ArrayList<SystemAppInfo> appList = null;
    /**
     * Holds only the icon of the row bound most recently; each getView call overwrites it.
     */
    private Drawable iconCache = null;

    public SystemAppAdapter(Context context) {
        this.context = context;
        this.iconLoader = new IconLoader(this.context);
    }

    @Override
    public final int getCount() {
        return (appList != null) ? appList.size() : 0;
    }

    @Override
    public final Object getItem(int position) {
        // Reads the list directly, so it depends on setItems having supplied one.
        return appList.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return appList.get(position).id;
    }

    @Override
    public final View getView(int position, View view, ViewGroup parent) {
        SystemAppViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.list_item_system_app, null);
            holder = new SystemAppViewHolder();
            holder.icon = (ImageView) view.findViewById(R.id.app_icon);
            holder.name = (TextView) view.findViewById(R.id.app_name);
            holder.type = (TextView) view.findViewById(R.id.app_type);
            holder.size = (TextView) view.findViewById(R.id.app_size);
            holder.checkBox = (CheckBox) view.findViewById(R.id.checkbox_app_selected);
            holder.time = (TextView) view.findViewById(R.id.app_time);
            holder.packageName = (TextView) view.findViewById(R.id.app_package);
            holder.path = (TextView) view.findViewById(R.id.app_path);
            view.setTag(holder);
        } else {
            holder = (SystemAppViewHolder) view.getTag();
        }

        final SystemAppInfo info = appList.get(position);

        // The holder keeps the item currently shown in this row, replacing the previous one when
        // the view is recycled.
        holder.appInfo = info;

        // 应用名称
        holder.name.setText(info.name.trim());

        // 应用图标
        iconCache = iconLoader.load(info);
        if (iconCache != null) {
            holder.icon.setImageDrawable(iconCache);
        } else {
            holder.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_default));
        }

        // The checkbox is tagged with the row position, so the position can be recovered from the
        // checkbox itself and mapped back through getAppInfo.
        holder.checkBox.setTag(position);
        holder.checkBox.setChecked(info.selected);

        holder.size.setText(AppUtils.formatFileSize(info.size));

        // Type codes map to labels: 0 just restored in blue, 10 could delete in green, 20 hides
        // the label, 30 should keep in orange, and 40, 50 and 60 use red for key signature, core
        // app and never delete; any other code leaves the label's visibility, text and color
        // unchanged.
        switch (info.type) {
            case 0:
                holder.type.setVisibility(View.VISIBLE);
                holder.type.setText(R.string.system_app_type_just_restored);
                holder.type.setTextColor(context.getResources().getColor(R.color.blue));
                break;
            case 10:
                holder.type.setVisibility(View.VISIBLE);
                holder.type.setText(R.string.system_app_type_could_delete);
                holder.type.setTextColor(context.getResources().getColor(R.color.green));
                break;
            case 20:
                holder.type.setVisibility(View.GONE);
                break;
            case 30:
                holder.type.setVisibility(View.VISIBLE);
                holder.type.setText(R.string.system_app_type_should_keep);
                holder.type.setTextColor(context.getResources().getColor(R.color.orange));
                break;
            case 40:
                holder.type.setVisibility(View.VISIBLE);
                holder.type.setText(R.string.system_app_type_key_signature);
                holder.type.setTextColor(context.getResources().getColor(R.color.red));
                break;
            case 50:
                holder.type.setVisibility(View.VISIBLE);
                holder.type.setText(R.string.system_app_type_core_app);
                holder.type.setTextColor(context.getResources().getColor(R.color.red));
                break;
            case 60:
                holder.type.setVisibility(View.VISIBLE);
                holder.type.setText(R.string.system_app_type_never_delete);
                holder.type.setTextColor(context.getResources().getColor(R.color.red));
                break;
        }

        // Bit 2 shows the install time, bit 4 the package name and bit 8 the source directory; for
        // example, a stored 12 gives 12&2=0, hiding the time, while 12&4 and 12&8 are nonzero, so
        // package and path show.
        int extraBits = PrefUtils.getInt(context, "system_app_extra_info", 0);
        // 显示时间、包名、路径等信息
        if ((extraBits & 2) != 0) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            holder.time.setText(format.format(info.time));
            holder.time.setVisibility(View.VISIBLE);
        } else {
            holder.time.setVisibility(View.GONE);
        }

        if ((extraBits & 4) != 0) {
            holder.packageName.setText(info.applicationInfo.packageName);
            holder.packageName.setVisibility(View.VISIBLE);
        } else {
            holder.packageName.setVisibility(View.GONE);
        }

        if ((extraBits & 8) != 0) {
            holder.path.setText(info.applicationInfo.sourceDir);
            holder.path.setVisibility(View.VISIBLE);
        } else {
            holder.path.setVisibility(View.GONE);
        }

        return view;
    }

    public final void setItems(ArrayList<SystemAppInfo> items) {
        appList = items;
    }

    public final SystemAppInfo getAppInfo(int position) {
        // Returns null past the end of the list; for example, position 5 in a five-item list
        // yields null rather than throwing.
        return (appList != null && position < appList.size()) ? appList.get(position) : null;
    }

    public final ArrayList<SystemAppInfo> getSelectedItems() {
        ArrayList<SystemAppInfo> selectedList = new ArrayList<SystemAppInfo>();
        // Iterates the list without a null check, so setItems must have been called first.
        for (SystemAppInfo info : appList) {
            if (info.selected) {
                selectedList.add(info);
            }
        }
        return selectedList;
    }

    public final int getSelectedCount() {
        int count = 0;
        if (appList != null) {
            for (SystemAppInfo info : appList) {
                if (info.selected) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Adds up the size of the selected items only; for example, selected sizes of 300 and 700 give
     * 1000.
     */
    public final long getSelectedSize() {
        long size = 0;
        if (appList != null) {
            for (SystemAppInfo info : appList) {
                if (info.selected) {
                    size += info.size;
                }
            }
        }
        return size;
    }

    /**
     * Inner holder that caches one row's child views plus the item last bound to that row.
     */
    final class SystemAppViewHolder {
        ImageView icon;
        TextView name;
        TextView type;
        TextView size;
        CheckBox checkBox;
        TextView time;
        TextView packageName;
        TextView path;
        SystemAppInfo appInfo;
    }

}
