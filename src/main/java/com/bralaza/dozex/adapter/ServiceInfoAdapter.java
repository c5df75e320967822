/*
 * Lists an app's ServiceInfo entries with disabled ones ahead of enabled ones. setServices and
 * setFilter replace the list or the filter string and then call sortItems, which sorts by
 * ServiceInfoComparator, splits the entries by enabled state and notifies the view. getView binds
 * a recycled row with a short class name, a status text and colour drawn from AppHelper, the
 * filter string and DisableServiceActivity.runningServices, and a background chosen by
 * ComponentFilter. The enabled test in sortItems and in getView must stay the same so that order
 * and status agree.
 */
package com.bralaza.dozex.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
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
import com.bralaza.dozex.util.AppHelper;
import com.bralaza.dozex.util.ComponentFilter;
import com.bralaza.dozex.util.ServiceInfoComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

public class ServiceInfoAdapter extends BaseAdapter {
    /**
     * setServices fills this list and sortItems reorders it in place, so the public field always
     * refers to one list object.
     */
    public ArrayList items = new ArrayList();
    private Context context;
    private LayoutInflater inflater;
    private PackageManager packageManager;
    /**
     * An escaped name found anywhere in this string counts as disabled regardless of the package
     * manager, because the match is a substring test. The field starts empty.
     */
    private String filter = "";

    public ServiceInfoAdapter(Context context, PackageManager packageManager) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.packageManager = packageManager;
    }

    /**
     * Entries are appended in sorted order, so each group keeps the comparator order. For example,
     * sorted [A, B, C] with only C disabled becomes [C, A, B].
     */
    public void sortItems() {
        ArrayList tmp1 = new ArrayList();
        ArrayList tmp2 = new ArrayList();

        Comparator comp = new ServiceInfoComparator();
        Collections.sort(items, comp);

        // disabled services first, enabled ones last
        for (Iterator iterator = items.iterator(); iterator.hasNext(); ) {
            ServiceInfo serviceInfo = (ServiceInfo) iterator.next();
            // Each "$" becomes "\$", e.g. "a.Svc$Inner" -> "a.Svc\$Inner". getView uses the same
            // form, so order and status agree.
            String componentName = serviceInfo.name.replaceAll("\\$", "\\\\\\$");
            boolean isEnabled = AppHelper.isComponentEnabled(serviceInfo.packageName, componentName, packageManager);
            if (isEnabled && !filter.contains(componentName)) {
                tmp2.add(serviceInfo);

            } else {
                tmp1.add(serviceInfo);
            }
        }
        // The list is rebuilt in place so the list object behind the public field is kept.
        items.clear();
        items.addAll(tmp1);
        items.addAll(tmp2);
        notifyDataSetChanged();
    }

    public void setFilter(String filter) {
        this.filter = filter;
        sortItems();
    }

    /**
     * Null or empty input leaves the current list untouched instead of clearing it.
     */
    public void setServices(ServiceInfo[] services) {
        if (services != null && services.length != 0) {

            this.items.clear();
            for (int i = 0; i < services.length; i++) {
                this.items.add(services[i]);
            }
            sortItems();
        }
    }

    public int getCount() {
        return items.size();
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ServiceInfoViewHolder activityViewHolder = null;
        ServiceInfo serviceInfo = (ServiceInfo) items.get(position);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_chooseapp, null);
            activityViewHolder = new ServiceInfoViewHolder();

            activityViewHolder.label = (TextView) convertView.findViewById(R.id.item_chooseapp_tv);
            activityViewHolder.status = (TextView) convertView.findViewById(R.id.item_chooseappstate_tv);
            activityViewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.item_chooseapp_rb);
            activityViewHolder.icon = (ImageView) convertView.findViewById(R.id.item_chooseapp_img);

            convertView.setTag(activityViewHolder);
        } else {
            activityViewHolder = (ServiceInfoViewHolder) convertView.getTag();
        }
        // The checkbox and icon are hidden on each bind because the shared item_chooseapp layout
        // includes them.
        activityViewHolder.checkBox.setVisibility(View.GONE);
        // The label is the text after the last dot when that text is longer than one character.
        // "a.b.SyncService" shows "SyncService", while "a.b.X" and names without a dot show the
        // full name.
        if(serviceInfo.name.indexOf(".") > -1) {
            String _label = serviceInfo.name.substring(serviceInfo.name.lastIndexOf(".") + 1).trim();
            if(_label.length() > 1) {
                activityViewHolder.label.setText(_label);
            }
            else {
                activityViewHolder.label.setText(serviceInfo.name);
            }
        }
        else {
            activityViewHolder.label.setText(serviceInfo.name);
        }

        String componentName = serviceInfo.name.replaceAll("\\$", "\\\\\\$");
        // The package manager is queried again on every bind. The result matches the sorted order
        // only while filter is unchanged since the last sortItems.
        boolean isEnabled = AppHelper.isComponentEnabled(serviceInfo.packageName, componentName, packageManager);

        if (isEnabled && !filter.contains(componentName)) {
            isEnabled = true;
        } else {
            isEnabled = false;
        }

        // A disabled entry always gets the disabled text. An enabled one gets one of two texts,
        // chosen by membership in runningServices.
        activityViewHolder.status.setText(!isEnabled ? "已禁用":(DisableServiceActivity.runningServices.contains(serviceInfo.name) ?"正在运行": "没有运行" ));
        // Green for runningServices members overrides the white or red that isEnabled would give.
        if (DisableServiceActivity.runningServices.contains(serviceInfo.name)) {
            activityViewHolder.status.setTextColor(Color.GREEN);
        } else if (isEnabled) {
            activityViewHolder.status.setTextColor(Color.WHITE);
        } else {
            activityViewHolder.status.setTextColor(Color.RED);
        }
        activityViewHolder.icon.setVisibility(View.GONE);

        //特定服务启用时，灰色背景
        if(ComponentFilter.isSuggestedToDisable(serviceInfo.name)) {
            // The background is set on every branch because a recycled row keeps the colour set
            // for the previous service. Gray appears only when a suggested service is still
            // enabled.
            if(isEnabled) {
                convertView.setBackgroundColor(Color.GRAY);
            }
            else {
                convertView.setBackgroundColor(Color.BLACK);
            }
        }
        else {
            convertView.setBackgroundColor(Color.BLACK);
        }
        return convertView;
    }
}
