/*
 * Lets the user choose whitelisted apps and keeps the choice as an "&"-joined "whitelistpak"
 * setting. WhiteListLoadThread fills the list, and loadWhiteList restores the checked set from
 * that setting. Back saves the current choice through confirmClick. The cancel button clears the
 * whitelist, both settings and every check.
 */
package com.bralaza.dozex;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.bralaza.dozex.adapter.AppListAdapter;
import com.bralaza.dozex.util.DozeUtil;
import com.bralaza.dozex.util.PrefsHelper;

import java.util.ArrayList;
import java.util.Iterator;

public class WhiteListActivity extends BaseActivity {

	private ListView listView;
	AppListAdapter adapter;
	EditText searchEdit;
	ProgressBar progressBar;
	ArrayList allApps = new ArrayList();
	private Handler handler = new Handler();

	final void loadWhiteList() {
		// 读取以前添加过的白名单
		String saved = PrefsHelper.getString(this, "setting", "whitelistpak", "");
		// An empty setting leaves nothing checked; "a&b" checks "a" and "b".
		if (saved.length() > 0) {
			String[] names = saved.split("&");
			if (names != null && names.length > 0) {
				for (String str : names) {
					adapter.checkedApps.add(str);
				}
			}
		}
	}

	public void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		setContentView(R.layout.activity_whitelist);
		changeColor((RelativeLayout) findViewById(R.id.whitelistScreen));
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		searchEdit = (EditText) findViewById(R.id.searchet);
		listView = (ListView) findViewById(R.id.whitelistView);
		adapter = new AppListAdapter(this);
		listView.setAdapter(adapter);
		new WhiteListLoadThread(this).start();
		searchEdit.addTextChangedListener(new WhiteListSearchWatcher(this));
	}

	public void onBackPressed() {
		// Saving runs before the activity closes.
		confirmClick();
		super.onBackPressed();
	}

	public void cancelClick(View paramView) {
		// Runs applyWhitelist with false, blanks "whitelistname" and "whitelistpak", then unchecks
		// everything and redraws the list.
		DozeUtil.applyWhitelist(this, false);
		PrefsHelper.putString(this, "setting", "whitelistname", "");
		PrefsHelper.putString(this, "setting", "whitelistpak", "");
		showToast("所有移除成功");
		adapter.checkedApps.clear();
		adapter.notifyDataSetChanged();
	}

	public void confirmClick() {
		// With no apps checked nothing is saved or applied, so the previous setting stays.
		if (adapter.checkedApps.size() > 0) {
			// applyWhitelist runs with false before the new list is saved and with true after it.
			DozeUtil.applyWhitelist(this, false);
			StringBuilder sb = new StringBuilder();
			Iterator it = adapter.checkedApps.iterator();
			while (it.hasNext()) {
				sb.append(((String) it.next()).trim()).append("&");
			}
			// The last "&" is removed: {"a","b"} joins to "a&b&" and is saved as "a&b".
			if (sb.length() > 1) {
				sb.deleteCharAt(sb.lastIndexOf("&"));
			}
			PrefsHelper.putString(this, "setting", "whitelistpak", sb.toString());
			DozeUtil.applyWhitelist(this, true);
		}
	}
}
