/*
 * Binds a list of AppFileInfo APK entries to list_item_apk_file rows and tracks which entries the
 * user has checked. setItems stores the list object that getView, getCount and the selection
 * helpers all read, so checked flags set here are the ones callers see. Each row shows the icon
 * from IconLoader, version, size, checkbox and an install-state label, plus optional time, package
 * and path lines switched by the apk_file_extra_info preference. The selection helpers count,
 * gather, set or toggle checked flags over the whole list or over entries with one installState
 * value.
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
import com.belnofen.click.root.master.model.AppFileInfo;
import com.belnofen.click.root.master.prefs.PrefUtils;
import com.belnofen.click.root.master.util.AppUtils;
import com.belnofen.click.root.master.util.IconLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public final class ApkFileAdapter extends BaseAdapter {
    private Context context = null;
    private IconLoader thumbnailLoader = null;
    private ArrayList<AppFileInfo> items = null;
    /**
     * Scratch slot for the icon just loaded in getView; it is overwritten for every row bound and
     * read only right after.
     */
    private Drawable currentIcon = null;

    public ApkFileAdapter(Context context) {
        this.context = context;
        this.thumbnailLoader = new IconLoader(this.context);
    }

    @Override
    public int getCount() {
        // Zero before setItems is called, so an adapter with no list shows no rows.
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the entry's own id when position is in range; a position past the end falls back to
        // the position itself as the id.
        return position < items.size() ? items.get(position).id : position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holderView = null;

        // With no row to recycle, inflate one and cache its child views in a ViewHolder stored as
        // the tag, so recycled rows skip findViewById.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.list_item_apk_file, null);
            holderView = new ViewHolder();
            holderView.icon = (ImageView) convertView
                    .findViewById(R.id.app_icon);
            holderView.name = (TextView) convertView.findViewById(R.id.app_name);
            holderView.version = (TextView) convertView
                    .findViewById(R.id.app_version);
            holderView.size = (TextView) convertView.findViewById(R.id.app_size);
            holderView.checkBox = (CheckBox) convertView
                    .findViewById(R.id.checkbox_app_selected);
            holderView.installState = (TextView) convertView
                    .findViewById(R.id.install_state);
            holderView.time = (TextView) convertView
                    .findViewById(R.id.app_time);
            holderView.pkg = (TextView) convertView
                    .findViewById(R.id.app_package);
            holderView.path = (TextView) convertView
                    .findViewById(R.id.app_path);
            convertView.setTag(holderView);
        } else {
            holderView = (ViewHolder) convertView.getTag();
        }

        final AppFileInfo entry = items.get(position);
        // Records which entry this row now shows, since a recycled row held another before.
        holderView.entry = entry;
        holderView.name.setText(entry.appName.trim());

        // 图标
        currentIcon = thumbnailLoader.load(entry);
        // When IconLoader returns null the row gets icon_default, so a recycled row never keeps
        // the previous entry's icon.
        if (currentIcon != null) {
            holderView.icon.setImageDrawable(currentIcon);
        } else {
            holderView.icon.setImageDrawable(context.getResources()
                    .getDrawable(R.drawable.icon_default));
        }

        // 版本号
        holderView.version.setText(AppUtils.formatVersion(context,
                entry.version));

        // 大小
        holderView.size.setText(AppUtils.formatFileSize(entry.size));

        // 是否选中
        holderView.checkBox.setChecked(entry.checked);

        // State 3 shows the new-version label, 1 the old-version label and 2 the installed label;
        // any other value hides it. Every branch sets visibility because the row may be recycled.
        if (entry.installState == 3) {
            holderView.installState.setVisibility(View.VISIBLE);
            holderView.installState
                    .setText(R.string.apk_file_intall_state_new_version);
        } else if (entry.installState == 1) {
            holderView.installState.setVisibility(View.VISIBLE);
            holderView.installState
                    .setText(R.string.apk_file_intall_state_old_version);
        } else if (entry.installState == 2) {
            holderView.installState.setVisibility(View.VISIBLE);
            holderView.installState
                    .setText(R.string.apk_file_intall_state_installed);
        } else {
            holderView.installState.setVisibility(View.GONE);
        }

        // Bit flags: 2 = time, 4 = package name, 8 = file path
        int extra = PrefUtils.getInt(context, "apk_file_extra_info", 0);
        // With extra = 6 (2 | 4) the time and package lines show and the path line is hidden; with
        // 0 all three stay hidden.
        if ((extra & 2) != 0) {
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            holderView.time.setText(df.format(entry.time));
            holderView.time.setVisibility(View.VISIBLE);
        } else {
            holderView.time.setVisibility(View.GONE);
        }

        if ((extra & 4) != 0) {
            holderView.pkg.setText(entry.packageName);
            holderView.pkg.setVisibility(View.VISIBLE);
        } else {
            holderView.pkg.setVisibility(View.GONE);
        }

        if ((extra & 8) != 0) {
            holderView.path.setText(entry.sourceDir);
            holderView.path.setVisibility(View.VISIBLE);
        } else {
            holderView.path.setVisibility(View.GONE);
        }

        return convertView;
    }

    public void setItems(ArrayList<AppFileInfo> items) {
        this.items = items;
    }

    public ArrayList<AppFileInfo> getSelectedItems() {
        // Returns null when no list is set, but an empty list when a list exists and nothing is
        // checked.
        if (items == null) {
            return null;
        }
        ArrayList<AppFileInfo> result = new ArrayList<AppFileInfo>();
        for (AppFileInfo e : items) {
            if (e.checked) {
                result.add(e);
            }
        }
        return result;
    }

    /**
     * Zero when no list is set.
     */
    public int countSelected() {
        int sum = 0;
        if (items != null) {
            for (AppFileInfo e : items) {
                if (e.checked) {
                    ++sum;
                }
            }
        }
        return sum;
    }

    public AppFileInfo getFirstSelected() {
        // Returns the checked entry with the lowest index, or null when none is checked.
        for (AppFileInfo e : items) {
            if (e.checked) {
                return e;
            }
        }
        return null;
    }

    public AppFileInfo getItemAt(int position) {
        // Returns null when no list is set or the position is at or past the end.
        if (items != null && position < items.size()) {
            return items.get(position);
        }
        return null;
    }

    /**
     * Only flags change here; visible rows show the new state once getView binds them again.
     */
    public void setAllSelected(boolean selected) {
        for (AppFileInfo e : items) {
            e.checked = selected;
        }
    }

    /**
     * An empty list counts as all selected.
     */
    public boolean isAllSelected() {
        for (AppFileInfo e : items) {
            if (!e.checked) {
                return false;
            }
        }
        return true;
    }

    /**
     * Toggles entries whose installState equals state as a group: if all are checked they become
     * unchecked, otherwise all become checked. Example: two state-2 entries, one checked, so
     * allSelected ends the first loop false, flips to true, and both end up checked.
     */
    public void toggleSelectionByState(int state) {
        boolean allSelected = true;
        for (AppFileInfo e : items) {
            if (state == e.installState && !e.checked) {
                allSelected = false;
                break;
            }
        }

        // If no entry has this state, allSelected stays true and flips to false, but the second
        // loop then changes nothing.
        allSelected = !allSelected;

        for (AppFileInfo e : items) {
            if (state == e.installState) {
                e.checked = allSelected;
            }
        }
    }

    public int countByState(int state) {
        int sum = 0;
        for (AppFileInfo e : items) {
            if (state == e.installState) {
                ++sum;
            }
        }
        return sum;
    }

    /**
     * Counts entries that have this installState and are checked, so it never exceeds countByState
     * for the same state.
     */
    public int countSelectedByState(int state) {
        int sum = 0;
        for (AppFileInfo e : items) {
            if (state == e.installState && e.checked) {
                ++sum;
            }
        }
        return sum;
    }


    /**
     * Child views of one inflated row, cached in its tag, plus the entry last bound to it.
     */
    static final class ViewHolder {
        AppFileInfo entry;
        ImageView icon;
        TextView name;
        TextView version;
        TextView size;
        TextView installState;
        TextView time;
        TextView pkg;
        TextView path;
        CheckBox checkBox;
    }
}
