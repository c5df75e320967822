/*
 * Lists apps for freezing: iced apps come first and carry a check icon. `filter` rebuilds `items`
 * from a list the caller supplies, either by a one-letter type code or by a label search. Every
 * change to `items` or `packageNames` ends in `sortItems`, which sorts with AppComparator, moves
 * iced entries ahead of the rest and redraws. `packageNames` is filled from the rows currently
 * shown, or cleared.
 */
package com.bralaza.dozex.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralaza.dozex.IceRoomActivity;
import com.bralaza.dozex.R;
import com.bralaza.dozex.model.AppInfo;
import com.bralaza.dozex.util.AppComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

public class IceRoomAdapter extends BaseAdapter {
    public ArrayList items = new ArrayList();
    public ArrayList packageNames = new ArrayList();
    public int selectedPosition = -1;
    private IceRoomActivity activity;
    private LayoutInflater inflater;

    public IceRoomAdapter(IceRoomActivity activity) {
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
    }

    /**
     * Two-group pass: entries with `iced` set come first and the others after, both in comparator
     * order. For example, sorted [A, B, C] with only B iced gives [B, A, C].
     */
    public void sortItems() {
        AppComparator comparator = new AppComparator();
        Collections.sort(items, comparator);
        ArrayList sorted = new ArrayList();
        ArrayList noice = new ArrayList();
        sorted.addAll(items);
        items.clear();
        Iterator i = sorted.iterator();
        while (i.hasNext()) {
            AppInfo temp = (AppInfo) i.next();
            if (temp.iced) {
                items.add(temp);
            } else {
                noice.add(temp);
            }
        }
        items.addAll(noice);
        notifyDataSetChanged();
    }

    /**
     * A query of exactly "u" or "U" keeps user apps, and "s" or "S" keeps the others, so those
     * single letters never search labels. Any other non-empty query is a case-insensitive
     * substring match on the trimmed label. An empty query keeps every entry.
     */
    public void filter(String ch, ArrayList temp) {
        if (ch.length() > 0) {
            items.clear();
            if (ch.equals("u") || ch.equals("U")) {
                Iterator i = temp.iterator();
                while (i.hasNext()) {
                    AppInfo info = (AppInfo) i.next();
                    if (info.userApp) {
                        items.add(info);
                    }
                }
            } else if (ch.equals("s") || ch.equals("S")) {
                Iterator i = temp.iterator();
                while (i.hasNext()) {
                    AppInfo info = (AppInfo) i.next();
                    if (!info.userApp) {
                        items.add(info);
                    }
                }
            } else {
                Iterator i = temp.iterator();
                while (i.hasNext()) {
                    AppInfo info = (AppInfo) i.next();
                    if (info.getLabel().toLowerCase().contains(ch.trim().toLowerCase())) {
                        items.add(info);
                    }
                }
            }
        } else {
            items.clear();
            items.addAll(temp);
        }
        sortItems();
    }


    /**
     * Names are taken from `items`, so after a filter only the rows shown are collected, not the
     * whole list the filter started from.
     */
    public void collectPackageNames() {
        packageNames.clear();
        Iterator i = items.iterator();
        while (i.hasNext()) {
            AppInfo info = (AppInfo) i.next();
            packageNames.add(info.getPackageName());
        }
        sortItems();
    }

    public void clearPackageNames() {
        packageNames.clear();
        sortItems();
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
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_iceroom, null);
            holder = new ViewHolder();
            holder.label = (TextView) convertView.findViewById(R.id.item_chooseapp_tv);
            holder.icon = (ImageView) convertView.findViewById(R.id.item_chooseapp_img);
            holder.checkIcon = (ImageView) convertView.findViewById(R.id.item_chooseice_img);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.label.setText(info.label);
        // INVISIBLE rather than GONE keeps the mark's space, so the row layout does not shift
        // between iced and other apps.
        holder.checkIcon.setVisibility(info.iced ? View.VISIBLE : View.INVISIBLE);
        holder.icon.setImageBitmap(info.getIcon());
        return convertView;
    }
}
