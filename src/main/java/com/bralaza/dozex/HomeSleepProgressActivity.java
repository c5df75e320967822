/*
 * Lets the user check apps for home-screen sleep. Checked packages are stored in the "setting"
 * prefs under "homesleeplistpak" as one "&"-joined string. loadSelectedPkgs reads that string into
 * adapter.checked, and onBackPressed writes it back and starts WatchDogService. The auto-add
 * switch reflects the "isautoaddappsleepprogress" value. AppListLoadThread loads the apps and
 * SleepSearchWatcher handles the search box.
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
import android.widget.Switch;

import com.bralaza.dozex.adapter.CheckableAppAdapter;
import com.bralaza.dozex.model.AppInfo;
import com.bralaza.dozex.service.WatchDogService;
import com.bralaza.dozex.util.PrefsHelper;

import java.util.ArrayList;
import java.util.Iterator;

public class HomeSleepProgressActivity extends BaseActivity {

	ArrayList itemList = new ArrayList();
	ArrayList<AppInfo> loadedItems= new ArrayList<AppInfo>();
	private ListView appList;
	CheckableAppAdapter appAdapter;
	String psOutput = "";
	ProgressBar progressBar ;
	EditText searchBox;
    private Switch autoAddSwitch;
    private Handler handler=new Handler();

	// Marks the packages saved as "&"-separated list as checked
	final void loadSelectedPkgs() {
		String apptext = PrefsHelper.getString(this, "setting",
                "homesleeplistpak", "");
		// An empty saved string leaves nothing checked.
		if (apptext.length() > 0) {
			String pkgArr[] = apptext.split("&");
			if (pkgArr != null && pkgArr.length > 0) {
				for(String pkg:pkgArr){
					appAdapter.checked.add(pkg);								
				}
			}
		}
	}


	
	public void chooseAllClick(View theButton) {
	    Button bt=(Button)theButton;
	    String buttontext=bt.getText().toString();
	    // The button's own text holds the toggle state: "全选" checks all, any other text clears.
	    if(buttontext.equals("全选")){
	    	appAdapter.checkAll();
	    	bt.setText("取消");
	    }else{
	    	appAdapter.clearChecked();
	    	bt.setText("全选");
	    }
	}
	
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		StringBuilder sb=new StringBuilder();
		for(String pkg:(ArrayList<String>) appAdapter.checked){
			sb.append(pkg.trim()).append("&");
		}
		// Drops the trailing separator, e.g. "a&b&" becomes "a&b"; with nothing checked the stored
		// value is "".
		if (sb.length()>1) {
			sb.deleteCharAt(sb.lastIndexOf("&"));
		}
		PrefsHelper.putString(this, "setting",
                "homesleeplistpak", sb.toString());
		// Started only after the new list has been saved.
		Intent intent = new Intent(this, WatchDogService.class);
		startService(intent);
		Iterator iter = loadedItems.iterator();
		while(iter.hasNext()){
			AppInfo info=(AppInfo) iter.next();
			info.releaseIcon();
		}
		loadedItems.clear();
		itemList.clear();
		System.gc();
		finish();
	}


	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_homesleepprogress);
        changeColor((RelativeLayout)findViewById(R.id.homesleepprogressScreen));
		progressBar = (ProgressBar) findViewById( R.id.progressBar );
		searchBox = (EditText) findViewById( R.id.searchet );
		autoAddSwitch = (Switch) findViewById( R.id.sleepsw );
		appList = (ListView) findViewById( R.id.progresslistView );
		appAdapter = new CheckableAppAdapter( this);
		appList.setAdapter(appAdapter);
        autoAddSwitch.setOnCheckedChangeListener(new AutoAddSleepCheckListener(this));
        // Any stored value other than "true" counts as off.
        boolean isAutoAdd=PrefsHelper.getString(this, "setting", "isautoaddappsleepprogress", "false").equals("true");
        if(isAutoAdd){
         	 autoAddSwitch.setChecked(true);
        }else{
         	 autoAddSwitch.setChecked(false);
        }

        new AppListLoadThread(this).start();		
		searchBox.addTextChangedListener(new SleepSearchWatcher(this));
	}
	

	
}
