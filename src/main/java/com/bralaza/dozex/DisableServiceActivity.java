/*
 * Shows one package's services and lets the user disable or re-enable them through root "pm" shell
 * commands. The package comes from the intent's "pkg" extra. onCreate loads the services, the
 * saved component-state string (pkgState) and the running service names, then hands them to the
 * adapter; item clicks and long clicks go to separate listener classes. Each bulk action builds
 * its commands, records state through ComponentStateUtils, runs the commands through DozeUtil and
 * then posts refreshTask after a delay that grows with the command count. countServices stores a
 * total/blocked Tally for pkgName in DisableServiceListActivity.serviceCounts.
 */
package com.bralaza.dozex;

import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralaza.dozex.adapter.ServiceInfoAdapter;
import com.bralaza.dozex.model.Tally;
import com.bralaza.dozex.util.AppHelper;
import com.bralaza.dozex.util.ComponentFilter;
import com.bralaza.dozex.util.ComponentStateUtils;
import com.bralaza.dozex.util.DozeUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class DisableServiceActivity extends BaseActivity {
	ServiceInfo serviceInfo;
    private TextView nameText;
	/**
	 * Static, so the adapters read it; onCreate fills it afresh with this package's running services.
	 */
	public static HashSet runningServices=new HashSet();
	Handler handler=new Handler();
	private String pendingText ="";
	ServiceInfoAdapter serviceAdapter;
	ListView serviceList;
    String pkgName="";
    /**
     * Null until onCreate, so countServices and the click handlers need onCreate to have run
     * first.
     */
    PackageManager packageManager=null;
    /**
     * Null until onCreate; each click handler returns at once when this is null or empty.
     */
    private ServiceInfo[] services = null;
    /**
     * Saved component-state text for pkgName, matched by substring against escaped service names;
     * reloaded after each disable and set to "" by enableClick.
     */
    String pkgState="";

    ProgressBar progressBar;
    

	// Stores the number of services of the package and how many of them are disabled or blocked by IFW
    final void countServices(){
	  	int blockedCount=0;
    	ServiceInfo[] serviceInfos = AppHelper.getServices(this, pkgName);  
    	if( serviceInfos == null || serviceInfos.length == 0 ){
    		DisableServiceListActivity.serviceCounts.put(pkgName,new Tally(0,0));
    	}else{
    		// The escaped name built below is the same form that the click handlers pass to
    		// saveComponentState, so the contains check compares like with like.
    		String pkgIFWString=ComponentStateUtils.loadComponentState(pkgName);
    		for (ServiceInfo service : serviceInfos) {  
    			String serviceFullName=service.name.replaceAll("\\$", "\\\\\\$");
                boolean isEnabled = AppHelper.isComponentEnabled(service.packageName, serviceFullName, packageManager);
                // A service counts as blocked when the package manager reports it disabled or its
                // name appears in the saved state; e.g. 5 services with 2 disabled and 1 other
                // listed gives Tally(5,3).
                if (isEnabled&&!pkgIFWString.contains(serviceFullName)) {
                	
                }else{
                	blockedCount++;
                	
                }
            }
    		DisableServiceListActivity.serviceCounts.put(pkgName,new Tally(serviceInfos.length,blockedCount));
        }
    }
    
 
    
    
    /**
     * Shared by all three bulk actions and posted with a delay after their commands run.
     */
    Runnable refreshTask = new ServiceRefreshTask(this);
    
    public void disableClick( View theButton ) {
		if( services == null || services.length == 0 ){
			return;
		}
        serviceList.setEnabled(false);
		progressBar.setVisibility( View.VISIBLE );
		
		List<String> commands = new ArrayList<String>();
		int commandCount=0;
		for (ServiceInfo service : services) {
			// puts a "\" before each "$" of inner class names for the shell command
			String serviceFullName=service.name.replaceAll("\\$", "\\\\\\$");
            boolean isEnabled = AppHelper.isComponentEnabled(service.packageName, serviceFullName, packageManager);
            // Skips only services that are both disabled and already recorded, and any that
            // ComponentFilter does not suggest disabling.
            if ((isEnabled||!pkgState.contains(serviceFullName))&&ComponentFilter.isSuggestedToDisable(service.name)) {
            	commandCount++;
            	commands.add("pm disable "+service.packageName+"/"+serviceFullName);
            	// State is saved before the commands run, so the reload of pkgState below already
            	// includes these entries.
            	ComponentStateUtils.saveComponentState(service.packageName, serviceFullName, true, 0);
            }
		}
		
		
		// Nothing matched, so the list and progress bar are restored here because no refresh is
		// posted.
		if(commandCount==0){
            progressBar.setVisibility( View.GONE);
            serviceList.setEnabled(true);
            showToast("没有可禁用的服务");
        }else{
		   DozeUtil.runCommands(commands);
           // Reloaded so later clicks see the services just recorded and do not queue them again.
           pkgState=ComponentStateUtils.loadComponentState(pkgName);
		   // 200 ms per command, e.g. 4 commands wait 800 ms before refreshing.
		   handler.postDelayed(refreshTask, 200*commandCount);  
        }
    }
		

    /**
     * Targets services whose escaped name contains "push" in any case, or "XM" in exactly that
     * case, and that are not yet in pkgState; unlike disableClick it does not ask whether the
     * service is enabled.
     */
    public void disablepushClick( View theButton ) {
		if( services == null || services.length == 0 ){
			return;
		}
        serviceList.setEnabled(false);
		progressBar.setVisibility( View.VISIBLE );
		
		List<String> commands = new ArrayList<String>();
		int commandCount=0;
		for (ServiceInfo service : services) {
			String serviceFullName=service.name.replaceAll("\\$", "\\\\\\$");
			if ((serviceFullName.toLowerCase().contains("push")||serviceFullName.contains("XM"))&&!pkgState.contains(serviceFullName)) {
				commands.add("pm disable "+service.packageName+"/"+serviceFullName);
				ComponentStateUtils.saveComponentState(service.packageName, serviceFullName, true, 0);
				commandCount++;	
			}
		}
		
		
		if(commandCount==0){
            progressBar.setVisibility( View.GONE);
            serviceList.setEnabled(true);
            showToast("没有可禁用的服务");
        }else{
		   DozeUtil.runCommands(commands);
           pkgState=ComponentStateUtils.loadComponentState(pkgName);
		   handler.postDelayed(refreshTask, 200*commandCount);  
        }
    }
		

		/**
		 * Builds "pm enable" only for services the package manager reports disabled, then clears
		 * the saved IFW state for the whole package.
		 */
		public void enableClick( View theButton ) {
			if( services == null || services.length == 0 ){
				return;
			}
	        serviceList.setEnabled(false);
			progressBar.setVisibility( View.VISIBLE );
			
			List<String> commands = new ArrayList<String>();
			int commandCount=0;
			for (ServiceInfo service : services) {
				String serviceFullName=service.name.replaceAll("\\$", "\\\\\\$");
                boolean isEnabled = AppHelper.isComponentEnabled(service.packageName, serviceFullName, packageManager);
                if (isEnabled) {
                    continue;
                }commands.add("pm enable "+service.packageName+"/"+serviceFullName);
                commandCount++;
			}
			
			
		   DozeUtil.runCommands(commands);
		   ComponentStateUtils.clearIfwState(pkgName);
           pkgState="";
		   // Waits 2000 ms per command, e.g. 3 commands wait 6000 ms.
		   handler.postDelayed(refreshTask, 2000*commandCount);  
	    }
    
  
    
    @Override
    public void onBackPressed() {
		super.onBackPressed();
		finish();
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_disableservice);
		changeColor((RelativeLayout)findViewById(R.id.disableServiceScreen));
        packageManager = getApplication().getPackageManager();
        progressBar = (ProgressBar) findViewById( R.id.progressBar );
        serviceList = (ListView) findViewById( R.id.progresslistView );
        nameText= (TextView) findViewById( R.id.disable_name );
        serviceAdapter = new ServiceInfoAdapter( 
        		this, packageManager);
        pkgName=getIntent().getStringExtra("pkg");
        // Must come after pkgName is read, because the lookup is keyed by it.
        pkgState=ComponentStateUtils.loadComponentState(pkgName);
		Log.i("DOZE", "pkgIFWString  "+pkgState);
        services = AppHelper.getServices(this, pkgName); 
        // The set is static, so it is cleared before refilling to drop names left from a
        // previously opened package.
        runningServices.clear();
        for(String name:(HashSet<String>) DozeUtil.getServiceNames(pkgName)){
			// Slashes are stripped, e.g. "com.a/.S" becomes "com.a.S".
			runningServices.add(name.replace("/", ""));
			Log.i("DOZE", "s   "+name.replace("/", ""));
		}
	   String runningDisabledServiceText="";
	   // The running-count suffix is added only when at least one service is running.
	   if(runningServices.size()>0){
		   runningDisabledServiceText="，正在运行服务"+runningServices.size()+"个";
	   }
        nameText.setText("点击进行切换禁用或启用，个别服务改变状态后重启手机生效,灰色背景的为建议禁用的服务\n以下是"+getIntent().getStringExtra("name")+"中包含的服务"+runningDisabledServiceText);
        serviceAdapter.setServices(services);
        // The adapter gets the same saved-state string that the disable handlers test against.
        serviceAdapter.setFilter(pkgState);
        progressBar.setVisibility( View.GONE);
        serviceList.setAdapter(serviceAdapter);
        serviceList.setOnItemClickListener(new ServiceToggleClickListener(this));
        serviceList.setOnItemLongClickListener(new ServiceLongClickListener(this));
	}
 
	
}
