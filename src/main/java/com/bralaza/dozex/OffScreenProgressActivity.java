/*
 * Lets the user pick apps to force-stop after the screen turns off, with a seek bar for the delay
 * in seconds. Checked package names are kept in the adapter's checked set. They are restored from
 * the "&"-joined "offlistpak" setting by loadOffScreenList and saved back in the same form on
 * back, after which WatchDogService is started. AppLoadThread fills the list, and a search watcher
 * filters it.
 */
package com.bralaza.dozex;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bralaza.dozex.adapter.CheckableAppAdapter;
import com.bralaza.dozex.model.AppInfo;
import com.bralaza.dozex.service.WatchDogService;
import com.bralaza.dozex.util.PrefsHelper;

import java.util.ArrayList;
import java.util.Iterator;

public class OffScreenProgressActivity extends BaseActivity {

	private ListView listView;
	CheckableAppAdapter adapter;
	EditText searchEdit;
	ProgressBar progressBar;
    private SeekBar seekBar ;
    TextView delayText;
	ArrayList selectedPackages = new ArrayList();
	ArrayList<AppInfo> allApps = new ArrayList<AppInfo>();
	private Handler handler =new Handler();
	/**
	 * Raw process listing; starts empty until a loader assigns it.
	 */
	String psOutput="";

	final void loadOffScreenList(){
		// 读取以前添加过的列表
		String saved= PrefsHelper.getString(this,
				"setting","offlistpak","");
		// An empty setting adds nothing; "a&b" adds "a" and "b" to the checked set.
		if(saved.length()>0){
			String[] names=saved.split("&");
			if(names!=null && names.length>0){
				for(String s:names){
					adapter.checked.add(s);
				}
			}
		}
	}
	
	public void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		setContentView(R.layout.activity_offscreenprogress);
		changeColor((RelativeLayout) findViewById(R.id.offscreenprogressScreen));
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		searchEdit = (EditText) findViewById(R.id.searchet);
		seekBar = (SeekBar) findViewById(R.id.offscreen_seekBar);
		delayText = (TextView) findViewById(R.id.offscreen_tv);
		listView = (ListView) findViewById(R.id.progresslistView);
		adapter = new CheckableAppAdapter(this);
		listView.setAdapter(adapter);
		new AppLoadThread(this).start();
		searchEdit.addTextChangedListener(new OffScreenSearchWatcher(this));
		seekBar.setOnSeekBarChangeListener(new OffScreenDelaySeekListener(this));
		// The stored delay must be an integer string; with no saved value it is 30 seconds.
		String saved=PrefsHelper.getString(this,
				"setting","offscreenclasedelay","30");
		int delay=Integer.parseInt(saved);
		seekBar.setProgress(delay);
		// A delay of 0 shows the stop-on-screen-off text; e.g. 30 shows a 30-second delay.
		if(delay>0){
			delayText.setText("延迟"+delay+"秒强制结束选中进程");
		}else{
			delayText.setText("熄屏立刻强制结束选中进程");
		}
	}

	public void onBackPressed() {
		super.onBackPressed();
		// 保存熄屏结束列表
		StringBuilder sb=new StringBuilder();
        // Each name is trimmed and followed by "&", so {"a","b"} becomes "a&b&".
        Iterator it=adapter.checked.iterator();
        while(it.hasNext()){
            sb.append(((String)it.next()).trim()).append("&");
        }
        // The trailing separator is dropped: "a&b&" becomes "a&b". An empty set saves "".
        if(sb.length()>1){
            sb.deleteCharAt(sb.lastIndexOf("&"));
        }
		PrefsHelper.putString(this,
				"setting","offlistpak",sb.toString());
		
		// Started only after the new list has been written.
		Intent intent=new Intent(this,WatchDogService.class);
		startService(intent);
		
		// 关闭界面时 释放所有图标和列表
		for(AppInfo appInfo:allApps){
			appInfo.releaseIcon();
		}
		allApps.clear();
		selectedPackages.clear();
	}

	/**
	 * The button label decides the action: "全选" checks all and relabels to "取消", and the other
	 * label clears them.
	 */
	public void chooseAllClick(View paramView) {
		Button button = (Button) paramView;
		if (button.getText().toString().equals("全选")) {
			this.adapter.checkAll();
			button.setText("取消");
		} else {
			this.adapter.clearChecked();
			button.setText("全选");
		}
	}
}
