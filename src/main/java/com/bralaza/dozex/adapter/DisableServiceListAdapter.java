/*
 * filter and setRunning both change the adapter's inputs and end in sortItems, which orders items,
 * moves running entries to the front and notifies the list. getView binds each row from items and
 * hides the check box. Each row then shows either per-package counts from
 * DisableServiceListActivity.serviceCounts or a plain running or iced tag. Membership in running
 * is tested with equals.
 */
package com.bralaza.dozex.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralaza.dozex.DisableServiceListActivity;
import com.bralaza.dozex.R;
import com.bralaza.dozex.model.AppInfo;
import com.bralaza.dozex.model.Tally;
import com.bralaza.dozex.util.AppComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

/**
 * Adapter over AppInfo entries with running apps listed first. A row can show per-package counts
 * from DisableServiceListActivity.serviceCounts.
 */
public class DisableServiceListAdapter extends BaseAdapter {
	/**
	 * The rows shown, in display order; filter and sortItems rebuild this list in place.
	 */
	public ArrayList<AppInfo> items;
	/**
	 * The adapter's own copy of the running apps, set by setRunning and tested with contains.
	 */
	public ArrayList running;
	private Activity activity;
	private Handler handler;
	private LayoutInflater inflater;
	public int selected;
	
	public DisableServiceListAdapter(Activity activity) {
		items = new ArrayList();
		running = new ArrayList();
		handler = new Handler();
		selected = -1;
		this.activity = activity;
		inflater = LayoutInflater.from(activity);
	}

	public void sortItems(){
		// Example: sorted items [A, B, C] with C running become [C, A, B].
		Comparator comp = new AppComparator();
		// Sorted by AppComparator, then running apps move to the front. Both groups keep sorted
		// order.
		Collections.sort(items, comp);		
		ArrayList sorted = new ArrayList();
		ArrayList tmp = new ArrayList();
		// A copy is walked, since items is cleared and refilled in the same loop.
		sorted.addAll(items);
		items.clear();
		for (Iterator iterator = sorted.iterator(); iterator.hasNext();)
		{
			AppInfo appInfo = (AppInfo) iterator.next();
			// Membership goes by AppInfo.equals through List.contains.
			if (running.contains(appInfo))
				items.add(appInfo);
			else
				tmp.add(appInfo);			
		}
			
		items.addAll(tmp);
		// Called at the end of every rebuild, so the list view redraws in the new order.
		notifyDataSetChanged();		
	}
	
	/**
	 * query must be non-null. "u"/"U" keeps user apps, "s"/"S" keeps the others, and anything else
	 * is a case-insensitive label substring. An empty query shows all of findAppList.
	 */
	public void filter(String query, ArrayList findAppList) {	
		// Example: "U" keeps only apps with userApp true, and "mail" keeps a label such as "My
		// Mail" whatever its case.
		if(query.length() > 0) {
			// findAppList must be a different list from items, because items is cleared before
			// findAppList is read.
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
					// Trimming means input made only of spaces matches every label.
					if(appInfo.getLabel().toLowerCase().contains(query.trim().toLowerCase())) {
						items.add(appInfo);
					}
				}
			}
		}
		else {
			items.clear();
			// Empty text shows every app in findAppList, still passed through sortItems below.
			items.addAll(findAppList);
		}
		// Sorting after every filter keeps running apps first in the filtered view as well.
		sortItems();
	}

	public void setRunning(ArrayList running){
		// Entries are copied, so the caller's list is not kept.
		this.running.clear();
		this.running.addAll(running);
		// Re-sorts at once, so rows move as soon as the running set changes.
		sortItems();
	}
	
	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	public long getItemId(int position) {
		// The position doubles as the id, so ids change whenever the list is filtered or sorted.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ServiceViewHolder viewHolder = null;
		AppInfo appInfo = items.get(position);
		// A row is inflated only when no recycled view is given; the holder caches its four views
		// in the tag, so later binds skip the lookups.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_chooseapp, null);
			viewHolder = new ServiceViewHolder();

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
			viewHolder = (ServiceViewHolder) convertView.getTag();
		}

		// Hidden on every bind, so a recycled row never shows a check box.
		viewHolder.checkBox.setVisibility(View.GONE);
		viewHolder.label.setText(appInfo.label);
		// Counts appear only for packages with a tally that are not iced. Other rows show just the
		// running or iced tag.
		if(DisableServiceListActivity.serviceCounts.containsKey(appInfo.getPackageName()) && !appInfo.iced) {
			ForegroundColorSpan  span = new  ForegroundColorSpan(Color.RED);  

			// The cast assumes every serviceCounts value is a Tally.
			Tally tally = (Tally)DisableServiceListActivity.serviceCounts.get(appInfo.getPackageName());
			SpannableStringBuilder ss = null;
			// Running apps get the running tag on its own line above the counts.
			if(running.contains(appInfo)) {
				ss = new SpannableStringBuilder("(正在运行)\n共"+tally.count+"      禁"+tally.level+"   ");
			}
			else {
				ss = new SpannableStringBuilder("共"+tally.count+"      禁"+tally.level+"   ");
			}
			// Colours the last six characters red. With level 5 that is " 禁5   ", and with 12 it
			// is "禁12   ".
			ss.setSpan(span, ss.length()-6, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  
			viewHolder.status.setText(ss);	
		}
		else {
			// Running takes precedence over iced. An app that is neither gets an empty tag, which
			// also clears any text left from a recycled row.
			String state = running.contains(appInfo) ? "(正在运行)" : (appInfo.iced ? "(已冻结)" : "");
			viewHolder.status.setText(state);
		}
		
		// Set on every bind, since the row may be recycled.
		viewHolder.icon.setImageBitmap(appInfo.getIcon());		
		return convertView;
	}
}
