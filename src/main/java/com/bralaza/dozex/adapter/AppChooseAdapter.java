/*
 * Backs a list of apps that the user can tick. `items` holds the AppInfo rows shown,
 * `selectedPackages` the ticked package names, and `sizeMap` an optional size per package shown as
 * a subtitle. `setItems` and `filter` rebuild `items` from a list the caller supplies, and both
 * end in `sortItems`, which orders the rows with AppComparator and then moves ticked apps to the
 * top. `getView` tags each checkbox with its row position so PackageClickListener can find the
 * AppInfo, toggle its package and re-sort.
 */
package com.bralaza.dozex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralaza.dozex.R;
import com.bralaza.dozex.model.AppInfo;
import com.bralaza.dozex.util.AppComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

public class AppChooseAdapter extends BaseAdapter {
    /**
     * Rows in display order, rebuilt in place by `filter`, `setItems` and `sortItems`. Positions
     * stored on views refer to this list as it was when `getView` last ran.
     */
    public ArrayList items = new ArrayList();
    /**
     * Holds package names rather than AppInfo objects, so a tick survives a filter that drops a
     * row and later adds it back.
     */
    public ArrayList selectedPackages = new ArrayList();
    public HashMap sizeMap = new HashMap();
    public int selectedPosition = -1;
    private Context context;
    private LayoutInflater inflater;

    public AppChooseAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Two-group pass: after the AppComparator sort, selected apps are copied back first and the
     * rest appended, each group keeping comparator order. For example, sorted [A, B, C] with only
     * C selected gives [C, A, B].
     */
    public void sortItems() {
        AppComparator comparator = new AppComparator();
        Collections.sort(items, comparator);
        ArrayList sorted = new ArrayList();
        ArrayList unselected = new ArrayList();
        sorted.addAll(items);
        items.clear();
        Iterator i = sorted.iterator();
        while (i.hasNext()) {
            AppInfo info = (AppInfo) i.next();
            if (selectedPackages.contains(info.getPackageName())) {
                items.add(info);
            } else {
                unselected.add(info);
            }
        }
        items.addAll(unselected);
        notifyDataSetChanged();
    }

    /**
     * The length test uses the untrimmed query but matching uses the trimmed, lower-cased one, so
     * a query of only spaces trims to empty and matches every label. `datas` is only read; `items`
     * receives the matches.
     */
    public void filter(String ch, ArrayList datas) {
        if (ch.length() > 0) {
            items.clear();
            Iterator i = datas.iterator();
            while (i.hasNext()) {
                AppInfo info = (AppInfo) i.next();
                if (info.getLabel().toLowerCase().contains(ch.trim().toLowerCase())) {
                    items.add(info);
                }
            }
        } else {
            items.clear();
            items.addAll(datas);
        }
        sortItems();
    }

    public void setItems(ArrayList datas) {
        items.clear();
        items.addAll(datas);
        sortItems();
    }

    /**
     * Keeps the caller's map object. Keys are package names and each value is printed followed by
     * "M", so a value of 12 shows as "12M".
     */
    public void setSizes(HashMap sizeMap) {
        this.sizeMap = sizeMap;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AppInfo info = (AppInfo) items.get(position);
        SimpleViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_chooseapp, null);
            holder = new SimpleViewHolder();
            holder.titleView = (TextView) convertView.findViewById(R.id.item_chooseapp_tv);
            holder.subtitleView = (TextView) convertView.findViewById(R.id.item_chooseappstate_tv);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.item_chooseapp_rb);
            holder.iconView = (ImageView) convertView.findViewById(R.id.item_chooseapp_img);
            convertView.setTag(holder);
        } else {
            holder = (SimpleViewHolder) convertView.getTag();
        }
        holder.titleView.setText(info.label);
        if (info.getIcon() != null) {
            holder.iconView.setImageBitmap(info.getIcon());
        }
        // PackageClickListener reads this tag to find the AppInfo behind the row, so it must be
        // refreshed on every bind of a recycled row.
        holder.checkBox.setTag(Integer.valueOf(position));
        if (sizeMap.containsKey(info.getPackageName())) {
            holder.subtitleView.setVisibility(View.VISIBLE);
            holder.subtitleView.setText(sizeMap.get(info.getPackageName()) + "M");
        } else {
            holder.subtitleView.setVisibility(View.GONE);
        }
        if (selectedPackages.contains(info.getPackageName())) {
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }

        convertView.setOnClickListener(new PackageClickListener(this));

        holder.checkBox.setOnClickListener(new PackageCheckBoxClickListener(this));

        return convertView;
    }
}
