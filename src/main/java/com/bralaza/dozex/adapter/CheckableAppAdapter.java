/*
 * Shows AppInfo entries with a checkbox on each row and tracks the checked apps by package name.
 * filter builds items from a caller's full list, setRunning replaces the running list, and
 * checkAll and clearChecked change checked; each of them ends in sortItems. CheckClickListener
 * also edits checked directly and then calls sortItems. sortItems puts running apps first, then
 * checked apps, then the rest, and notifies the view.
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
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;

public class CheckableAppAdapter extends BaseAdapter {
	public ArrayList items;
	/**
	 * Holds AppInfo objects matched with contains, so both the ordering and the running note
	 * depend on AppInfo equality.
	 */
	public ArrayList running;
	/**
	 * Holds package name strings rather than AppInfo objects, so a check survives when filter
	 * rebuilds items.
	 */
	public ArrayList checked;
	private Context context;
	private LayoutInflater inflater;
	public int selected;
	/**
	 * Package names whose rows get the extra keep-on-notify note at the start of their status.
	 */
	public HashSet keepOnNotify;
	
	public CheckableAppAdapter(Context context) {
		items = new ArrayList();
		running = new ArrayList();
		checked = new ArrayList();
		selected = -1;
		keepOnNotify = new HashSet();
		
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * After the comparator sort, one pass splits items into three groups appended in order, and
	 * each group keeps the comparator order. An app that is both running and checked goes only to
	 * the running group.
	 */
	public void sortItems(){
		Comparator comp = new AppComparator();
		Collections.sort(items, comp);		
		ArrayList sorted = new ArrayList();
		ArrayList tmp = new ArrayList();
		ArrayList tmpChecked = new ArrayList();
		sorted.addAll(items);
		items.clear();
		for (Iterator iterator = sorted.iterator(); iterator.hasNext();)
		{
			AppInfo appInfo = (AppInfo) iterator.next();
			if (running.contains(appInfo))
				items.add(appInfo);
			else if(checked.contains(appInfo.getPackageName())) {
				tmpChecked.add(appInfo);	
			}
			else
				tmp.add(appInfo);		
		}
		
		items.addAll(tmpChecked);
		items.addAll(tmp);
		
		
		
		notifyDataSetChanged();		
	}
	
	/**
	 * "u" or "U" keeps user apps and "s" or "S" keeps the rest. Any other query is a
	 * case-insensitive substring match on the label, using the trimmed query. An empty query shows
	 * the whole list. The letter test runs before trimming, so " u" is treated as a label search.
	 */
	public void filter(String query, ArrayList findAppList) {	
		if(query.length() > 0) {
			items.clear();
			if(query.equals("u") || query.equals("U")) {
				for(Iterator iterator = findAppList.iterator(); iterator.hasNext();){
					com.bralaza.dozex.model.AppInfo appInfo = (com.bralaza.dozex.model.AppInfo)iterator.next();
					if(appInfo.userApp) {
						items.add(appInfo);
					}
				}
			}
			else if(query.equals("s") || query.equals("S")) {
				for(Iterator iterator = findAppList.iterator(); iterator.hasNext();){
					com.bralaza.dozex.model.AppInfo appInfo = (com.bralaza.dozex.model.AppInfo)iterator.next();
					if(!appInfo.userApp) {
						items.add(appInfo);
					}
				}
			}
			else {
				for(Iterator iterator = findAppList.iterator(); iterator.hasNext();){
					com.bralaza.dozex.model.AppInfo appInfo = (com.bralaza.dozex.model.AppInfo)iterator.next();
					if(appInfo.getLabel().toLowerCase().contains(query.trim().toLowerCase())) {
						items.add(appInfo);
					}
				}
			}
		}
		else {
			items.clear();
			items.addAll(findAppList);
		}
		sortItems();
	}

	public void setRunning(ArrayList running){
		this.running.clear();
		this.running.addAll(running);
		sortItems();
	}
	
	/**
	 * Replaces earlier checks with the package names of the items currently shown, so apps hidden
	 * by the filter end up unchecked.
	 */
	public void checkAll() {
		checked.clear();
		for(Iterator iterator = items.iterator(); iterator.hasNext();){
			com.bralaza.dozex.model.AppInfo appInfo = (com.bralaza.dozex.model.AppInfo)iterator.next();
			checked.add(appInfo.getPackageName());
		}
		sortItems();
	}
	
	public void clearChecked() {
		checked.clear();
		sortItems();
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
		CheckableViewHolder viewHolder = null;
		AppInfo appInfo = (AppInfo) items.get(position);
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_chooseapp, null);
			viewHolder = new CheckableViewHolder();

			viewHolder.label = (TextView) convertView
					.findViewById(R.id.item_chooseapp_tv);
			viewHolder.status = (TextView) convertView
					.findViewById(R.id.item_chooseappstate_tv);
			viewHolder.checkBox = (CheckBox) convertView
					.findViewById(R.id.item_chooseapp_rb);
			viewHolder.icon = (ImageView) convertView
					.findViewById(R.id.item_chooseapp_img);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (CheckableViewHolder) convertView.getTag();
		}

		viewHolder.label.setText(appInfo.label);
		// The status joins the keep-on-notify note with either the running note or the iced note.
		// The running note wins when both apply.
		String state = keepOnNotify.contains(appInfo.packageName) ? "(有通知时不退出)" : "";
		if(running.contains(appInfo)) {
			state += "(正在运行)";
		}
		else if(appInfo.iced) {
			state += "(已冻结)";
		}
		viewHolder.status.setText(state);
		viewHolder.icon.setImageBitmap(appInfo.getIcon());
		// CheckClickListener reads this position tag back to find the item for the row.
		viewHolder.checkBox.setTag(position);
		// The check state is set on every bind because a recycled row still shows the previous
		// app's check.
		if(checked.contains(appInfo.getPackageName())) {
			viewHolder.checkBox.setChecked(true);
		}
		else {
			viewHolder.checkBox.setChecked(false);
		}
		viewHolder.checkBox.setOnClickListener(new CheckClickListener(this));
		
		return convertView;
	}
}
