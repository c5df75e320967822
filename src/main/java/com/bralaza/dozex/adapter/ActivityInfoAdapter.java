/*
 * Lists an app's ActivityInfo entries with disabled ones ahead of enabled ones. setActivities and
 * setFilter replace the list or the filter string and then call sortItems, which sorts by
 * ActivityComparator, splits the entries by enabled state and notifies the view. getView binds a
 * recycled row with a short class name and a coloured status, using AppHelper, the filter string
 * and DisableServiceActivity.runningServices. The enabled test in sortItems and in getView must
 * stay identical, or a row's place in the list and its status text would disagree.
 */
package com.bralaza.dozex.adapter;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralaza.dozex.DisableServiceActivity;
import com.bralaza.dozex.R;
import com.bralaza.dozex.util.ActivityComparator;
import com.bralaza.dozex.util.AppHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

public class ActivityInfoAdapter extends BaseAdapter {
    /**
     * setActivities fills this list and sortItems reorders it in place, so the object read through
     * this public field stays the same.
     */
    public ArrayList activities = new ArrayList();
    private Context context;
    private LayoutInflater inflater;
    private PackageManager packageManager;
    /**
     * An escaped name found anywhere in this string counts as disabled, even when the package
     * manager reports it enabled, because the match is a substring test. The field starts empty,
     * so no entry is forced to disabled.
     */
    private String filter = "";

    public ActivityInfoAdapter(Context context, PackageManager packageManager) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.packageManager = packageManager;
    }

    /**
     * The loop appends entries in sorted order, so each group keeps the comparator order. For
     * example, sorted [A, B, C] with only B disabled becomes [B, A, C].
     */
    public void sortItems() {
        ArrayList tmp1 = new ArrayList();
        ArrayList tmp2 = new ArrayList();

        Comparator comp = new ActivityComparator();
        Collections.sort(activities, comp);

        // disabled activities first, enabled ones last
        for (Iterator iterator = activities.iterator(); iterator.hasNext(); ) {
            android.content.pm.ActivityInfo activityInfo = (android.content.pm.ActivityInfo) iterator.next();
            // Each "$" becomes "\$", e.g. "a.Main$Inner" -> "a.Main\$Inner". getView builds the
            // same form, so list order and status text agree.
            String componentName = activityInfo.name.replaceAll("\\$", "\\\\\\$");
            boolean isEnabled = AppHelper.isComponentEnabled(activityInfo.packageName, componentName, packageManager);
            // An entry is enabled only when the package manager reports it enabled and its escaped
            // name does not occur in filter.
            if (isEnabled && !filter.contains(componentName)) {
                tmp2.add(activityInfo);

            } else {
                tmp1.add(activityInfo);
            }
        }
        // The list is rebuilt in place rather than replaced, so the public field keeps pointing at
        // the same list.
        activities.clear();
        activities.addAll(tmp1);
        activities.addAll(tmp2);
        notifyDataSetChanged();
    }

    public void setFilter(String filter) {
        this.filter = filter;
        sortItems();
    }

    /**
     * Null or empty input is ignored, so the previous list stays on screen instead of being
     * cleared.
     */
    public void setActivities(android.content.pm.ActivityInfo[] activities) {
        if (activities != null && activities.length != 0) {

            this.activities.clear();
            for (int i = 0; i < activities.length; i++) {
                this.activities.add(activities[i]);
            }
            sortItems();
        }
    }

    public int getCount() {
        return activities.size();
    }

    public Object getItem(int position) {
        return activities.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ActivityViewHolder activityViewHolder = null;
        android.content.pm.ActivityInfo activityInfo = (android.content.pm.ActivityInfo) activities.get(position);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_chooseapp, null);
            activityViewHolder = new ActivityViewHolder();

            activityViewHolder.label = (TextView) convertView.findViewById(R.id.item_chooseapp_tv);
            activityViewHolder.status = (TextView) convertView.findViewById(R.id.item_chooseappstate_tv);
            activityViewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.item_chooseapp_rb);
            activityViewHolder.icon = (ImageView) convertView.findViewById(R.id.item_chooseapp_img);

            convertView.setTag(activityViewHolder);
        } else {
            activityViewHolder = (ActivityViewHolder) convertView.getTag();
        }
        // The checkbox and icon are hidden on every bind because item_chooseapp is the row layout
        // that CheckableAppAdapter uses to show them.
        activityViewHolder.checkBox.setVisibility(View.GONE);
        // The label is the text after the last dot when that text is longer than one character.
        // "com.a.MainActivity" shows "MainActivity", while "com.a.B" and a name with no dot show
        // the full name.
        if(activityInfo.name.indexOf(".") > -1) {
            String _label = activityInfo.name.substring(activityInfo.name.lastIndexOf(".") + 1).trim();
            if(_label.length() > 1) {
                activityViewHolder.label.setText(_label);
            }
            else {
                activityViewHolder.label.setText(activityInfo.name);
            }
        }
        else {
            activityViewHolder.label.setText(activityInfo.name);
        }

        String componentName = activityInfo.name.replaceAll("\\$", "\\\\\\$");
        // The package manager is queried again on each bind. The result matches the order from
        // sortItems only while the filter is unchanged since the last sort.
        boolean isEnabled = AppHelper.isComponentEnabled(activityInfo.packageName, componentName, packageManager);

        if (isEnabled && !filter.contains(componentName)) {
            isEnabled = true;
        } else {
            isEnabled = false;
        }

        activityViewHolder.status.setText(isEnabled ? "已启用" : "已禁用");
        // Membership in runningServices takes precedence for colour: green, then white if
        // enabled, red otherwise.
        if (DisableServiceActivity.runningServices.contains(activityInfo.name)) {
            activityViewHolder.status.setTextColor(Color.GREEN);
        } else if (isEnabled) {
            activityViewHolder.status.setTextColor(Color.WHITE);
        } else {
            activityViewHolder.status.setTextColor(Color.RED);
        }
        activityViewHolder.icon.setVisibility(View.GONE);

        return convertView;
    }
}
