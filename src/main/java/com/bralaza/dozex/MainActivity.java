/*
 * Main settings screen of the doze tool: it reads string preferences from the "setting" store into
 * twelve check boxes and six seek bars, and lets the user start or stop DozeService. Each view
 * gets a listener object built with `this`; those listeners call back into package-visible methods
 * such as loadSettings, checkVersion, refreshStatus and cleanMemory. Views must be found in
 * onCreate and bindViews before loadSettings, setViewsHidden or toggleService touch them. A
 * receiver for the dozechange and updatetime actions is registered in onCreate and unregistered in
 * onDestroy. The static `visible` and `instance` fields expose this screen's state without holding
 * a reference to it.
 */
package com.bralaza.dozex;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bralaza.dozex.util.AppHelper;
import com.bralaza.dozex.util.ComponentStateUtils;
import com.bralaza.dozex.util.DozeUtil;
import com.bralaza.dozex.util.PermissionUtil;
import com.bralaza.dozex.util.PrefsHelper;
import com.bralaza.dozex.service.DozeService;

import java.text.NumberFormat;

/**
 * Most fields are package-private so the listener, runnable and thread classes given `this` can
 * read and change them directly.
 */
public class  MainActivity extends BaseActivity {

	/**
	 * Views found once in onCreate; every method below assumes they are non-null.
	 */
	TextView titleView,logView,offTimeView;
	CheckBox switchCheck,easyModeCheck,logCheck,autoStartCheck,offStopSensorCheck,chargingDozeCheck,openNotTopDozeCheck,notifyCheck,updateTimeCheck,stopPauseDozeCheck,keepAwakeCheck,gpCheck;
	TextView brightDozeText,brightPauseText,dimDozeText,dimPauseText,dimDelayText,motionText;
	/**
	 * Each seek bar is paired with the TextView above it, whose label repeats the value in
	 * seconds.
	 */
	SeekBar brightDozeSeek,brightPauseSeek,dimPauseSeek,dimDozeSeek,dimDelaySeek,motionSeek;
	PowerManager powerManager;
	ActivityManager activityManager;
	Button serviceButton,pauseTimeButton,collapseButton;
	private Button killButton;
	LinearLayout mainLayout,motionLayout;
	private TextView helpView;

	private String[] permissions = new String[] { "android.permission.WRITE_SETTINGS","android.permission.READ_PHONE_STATE"};
	/**
	 * Starts false; startDoze sets it from DozeUtil.isRootAvailable, and killClick, checkVersion
	 * and startDoze all branch on it.
	 */
	boolean rootGranted=false;
	boolean isReady=false;
	private DozeChangeReceiver changeReceiver;
	/**
	 * Set true in onCreate, onStart and onResume and false in onStop and onDestroy, so it is true
	 * roughly while the screen is in the foreground.
	 */
	public static boolean visible=false;
	/**
	 * Built during construction on the main thread, so every runnable posted here runs on the UI
	 * thread and may touch views.
	 */
	Handler handler=new Handler();
	boolean restarted=false;
	/**
	 * "0" means the main settings panel is collapsed; any other value shows it.
	 */
	String collapseState="";
	/**
	 * One shared instance, so refreshStatus can cancel a pending run with removeCallbacks before
	 * posting it again.
	 */
	Runnable refreshTask=new DozeStatusUpdateRunnable(this);
	/**
	 * Created by cleanMemory; it stays null until the first clean.
	 */
	ProgressDialog progressDialog=null;
	final ActivityManager.MemoryInfo memInfoFirst=new ActivityManager.MemoryInfo();
	final ActivityManager.MemoryInfo memInfoSecond=new ActivityManager.MemoryInfo();

	@Override
	@TargetApi(21)
	protected void onCreate(Bundle savedInstanceState) {
		// setContentView must run before any findViewById, or every lookup returns null.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		changeColor((RelativeLayout) findViewById(R.id.mainScreen));
		powerManager=(PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);
		changeReceiver=new DozeChangeReceiver(this);
		mainLayout=(LinearLayout) findViewById(R.id.mainll);
		titleView=(TextView) findViewById(R.id.textView);
		logView=(TextView) findViewById(R.id.logtv);
		helpView=(TextView) findViewById(R.id.shuomingtv);
		offTimeView=(TextView) findViewById(R.id.tvoffontime);
		killButton=(Button) findViewById(R.id.kbt);
		serviceButton=(Button) findViewById(R.id.startservbt);
		collapseButton=(Button) findViewById(R.id.shousuobt);
		collapseButton.setOnClickListener(new CollapseToggleClickListener(this));
		// Defaults to "1", so on first launch the panel is expanded with the ▼ arrow.
		collapseState=PrefsHelper.getString(this,"setting","shousuo","1");
		if(collapseState.equals("0")){
			mainLayout.setVisibility(View.GONE);
			collapseButton.setText("▲");
		}else {
			mainLayout.setVisibility(View.VISIBLE);
			collapseButton.setText("▼");
		}
		// Both actions go to the same DozeChangeReceiver; this registration is undone only in
		// onDestroy, so it lasts for the activity's whole life.
		IntentFilter intentFilter=new IntentFilter();
		intentFilter.addAction("com.bralaza.dozechange");
        intentFilter.addAction("com.bralaza.updatetime");
        registerReceiver(changeReceiver, intentFilter);
        // bindViews also runs loadSettings, so every preference is on screen before the root check
        // starts.
        bindViews();
		killButton.setOnLongClickListener(new RefreshAppListLongClickListener(this));
		// The root probe runs off the UI thread so onCreate does not block while it waits.
		new RootCheckThread(this).start();
		activityManager=(ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		visible=true;
		instance=this;
	}
	/**
	 * 绑定到进度条，加载主要参数列表
	 */
    private void bindViews(){
    	motionLayout=(LinearLayout) findViewById(R.id.ydyc_ll);
		switchCheck=(CheckBox) findViewById(R.id.checkBox1);
        easyModeCheck=(CheckBox) findViewById(R.id.checkBox2);
		logCheck=(CheckBox) findViewById(R.id.checkBox3);
		autoStartCheck=(CheckBox) findViewById(R.id.checkBox4);
		offStopSensorCheck=(CheckBox) findViewById(R.id.checkBox5);
		chargingDozeCheck=(CheckBox) findViewById(R.id.checkBox6);
		openNotTopDozeCheck=(CheckBox) findViewById(R.id.checkBox7);
		notifyCheck=(CheckBox) findViewById(R.id.checkBox8);
		updateTimeCheck=(CheckBox) findViewById(R.id.checkBox9);
		stopPauseDozeCheck=(CheckBox) findViewById(R.id.checkBox10);
		keepAwakeCheck=(CheckBox) findViewById(R.id.checkBox11);
		gpCheck=(CheckBox) findViewById(R.id.checkBox12);
		pauseTimeButton=(Button) findViewById(R.id.timesetbt);
		pauseTimeButton.setOnClickListener(new SetClockClickListener(this));
    	brightDozeText=(TextView) findViewById(R.id.textView1);
    	brightPauseText=(TextView) findViewById(R.id.textView2);
    	dimDozeText=(TextView) findViewById(R.id.textView3);
    	dimPauseText=(TextView) findViewById(R.id.textView4);
    	dimDelayText=(TextView) findViewById(R.id.textView5);
    	motionText=(TextView) findViewById(R.id.textView6);
    	brightDozeSeek=(SeekBar) findViewById(R.id.seekBar1);
    	brightPauseSeek=(SeekBar) findViewById(R.id.seekBar2);
    	dimDozeSeek=(SeekBar) findViewById(R.id.seekBar3);
    	dimPauseSeek=(SeekBar) findViewById(R.id.seekBar4);
    	dimDelaySeek=(SeekBar) findViewById(R.id.seekBar5);
    	motionSeek=(SeekBar) findViewById(R.id.seekBar6);
		// One listener serves all six seek bars, so it must tell them apart by the SeekBar it
		// receives.
		SeekBarListener seekBarListener=new SeekBarListener(this);
		brightDozeSeek.setOnSeekBarChangeListener(seekBarListener);
		brightPauseSeek.setOnSeekBarChangeListener(seekBarListener);
		dimDozeSeek.setOnSeekBarChangeListener(seekBarListener);
		dimPauseSeek.setOnSeekBarChangeListener(seekBarListener);
		dimDelaySeek.setOnSeekBarChangeListener(seekBarListener);
		motionSeek.setOnSeekBarChangeListener(seekBarListener);
		// Listeners are attached before loadSettings, so each setChecked there that changes a box
		// also fires this listener.
		SwitchCheckListener switchCheckListener=new SwitchCheckListener(this);
		switchCheck.setOnCheckedChangeListener(switchCheckListener);
		easyModeCheck.setOnCheckedChangeListener(switchCheckListener);
		logCheck.setOnCheckedChangeListener(switchCheckListener);
		autoStartCheck.setOnCheckedChangeListener(switchCheckListener);
		offStopSensorCheck.setOnCheckedChangeListener(switchCheckListener);
		chargingDozeCheck.setOnCheckedChangeListener(switchCheckListener);
		openNotTopDozeCheck.setOnCheckedChangeListener(switchCheckListener);
		notifyCheck.setOnCheckedChangeListener(switchCheckListener);
		updateTimeCheck.setOnCheckedChangeListener(switchCheckListener);
		stopPauseDozeCheck.setOnCheckedChangeListener(switchCheckListener);
		keepAwakeCheck.setOnCheckedChangeListener(switchCheckListener);
		gpCheck.setOnCheckedChangeListener(switchCheckListener);
		// Must run after all views above are found, since it reads and writes every one of them.
		loadSettings();
		helpView.setText("****该软件基本完善，不再更新，新软件请酷安搜应用控制器****\nQQ交流反馈群："+"123456789");
		helpView.setVisibility(View.VISIBLE);
	}

    /**
     * Each numeric preference is stored as a string and parsed with Integer.parseInt, so a
     * non-numeric stored value throws NumberFormatException here. With the default "180", the
     * first bar is set to 180 and its label reads 180S. If a bar's max is lower, SeekBar clamps
     * the progress, but the label still shows the stored number.
     */
    final void loadSettings(){
		String time=PrefsHelper.getString(this,"setting","kpjg","180");
		brightDozeSeek.setProgress(Integer.parseInt(time));
		brightDozeText.setText("亮屏每次打盹时长("+Integer.parseInt(time)+"S),0代表不打盹");
		time=PrefsHelper.getString(this,"setting","kptcsc","20");
		brightPauseSeek.setProgress(Integer.parseInt(time));
		brightPauseText.setText("亮屏打盹暂停时长("+Integer.parseInt(time)+"S),0代表不暂停");
		time=PrefsHelper.getString(this,"setting","gpjg","480");
		dimDozeSeek.setProgress(Integer.parseInt(time));
		dimDozeText.setText("熄屏每次打盹时长("+Integer.parseInt(time)+"S),0代表不打盹");
		time=PrefsHelper.getString(this,"setting","gptcsc","20");
		dimPauseSeek.setProgress(Integer.parseInt(time));
		dimPauseText.setText("熄屏打盹暂停时长("+Integer.parseInt(time)+"S),0代表不暂停");
		time=PrefsHelper.getString(this,"setting","gpyc","0");
		dimDelaySeek.setProgress(Integer.parseInt(time));
		dimDelayText.setText("熄屏时延迟打盹时长,0代表立刻打盹("+Integer.parseInt(time)+"S)");
		time=PrefsHelper.getString(this,"setting","ydycc","0");
		motionSeek.setProgress(Integer.parseInt(time));
		// The sensor warning is appended only when the stored value is above 0.
		motionText.setText("熄屏打盹检测到运动时禁止传感器时长,0代表不禁止("+Integer.parseInt(time)+"S)"+(Integer.parseInt(time)>0?"指纹等传感器在关屏时可能会失效":""));

		time=PrefsHelper.getString(this,"setting","xswitch1","false");
		switchCheck.setChecked(Boolean.parseBoolean(time));
		time=PrefsHelper.getString(this,"setting","iseasy","false");
		easyModeCheck.setChecked(Boolean.parseBoolean(time));
		// This runs before offStopSensorCheck is loaded, so it sees that box's previous state; the
		// check below then hides motionLayout when that box is on, but never shows it.
		setViewsHidden(easyModeCheck.isChecked());
		time=PrefsHelper.getString(this,"setting","islog","true");
		logCheck.setChecked(Boolean.parseBoolean(time));
		time=PrefsHelper.getString(this,"setting","isautostart","true");
		autoStartCheck.setChecked(Boolean.parseBoolean(time));
		time=PrefsHelper.getString(this,"setting","isoffstopsensor","false");
		offStopSensorCheck.setChecked(Boolean.parseBoolean(time));
		if (offStopSensorCheck.isChecked())motionLayout.setVisibility(View.GONE);
		time=PrefsHelper.getString(this,"setting","ischargingdoze","true");
		chargingDozeCheck.setChecked(Boolean.parseBoolean(time));
		time=PrefsHelper.getString(this,"setting","isopennottopdoze","false");
		openNotTopDozeCheck.setChecked(Boolean.parseBoolean(time));
		time=PrefsHelper.getString(this,"setting","isnotify","true");
		notifyCheck.setChecked(Boolean.parseBoolean(time));
		time=PrefsHelper.getString(this,"setting","isupdatetime","false");
		updateTimeCheck.setChecked(Boolean.parseBoolean(time));
		time=PrefsHelper.getString(this,"setting","isstoppausedoze","false");
		stopPauseDozeCheck.setChecked(Boolean.parseBoolean(time));
		time=PrefsHelper.getString(this,"setting","iskp","false");
		keepAwakeCheck.setChecked(Boolean.parseBoolean(time));
		time=PrefsHelper.getString(this,"setting","isgp","true");
		gpCheck.setChecked(Boolean.parseBoolean(time));
		// The time labels are built only when the window option is on; otherwise the set-time
		// button is hidden.
		if(stopPauseDozeCheck.isChecked()){
			NumberFormat format = NumberFormat.getNumberInstance();
			// Two minimum digits pad single values, so the defaults 23, 0, 5, 0 display as
			// 23:00到05:00.
			format.setMinimumIntegerDigits(2);
			pauseTimeButton.setVisibility(View.VISIBLE);
			pauseTimeButton.setText("设置");
			int shour=Integer.parseInt(PrefsHelper.getString(this,"setting","shour","23"));
			int smin=Integer.parseInt(PrefsHelper.getString(this,"setting","smin","0"));
			int ehour=Integer.parseInt(PrefsHelper.getString(this,"setting","ehour","5"));
			int emin=Integer.parseInt(PrefsHelper.getString(this,"setting","emin","0"));
			stopPauseDozeCheck.setText("打盹不暂停区间("+format.format(shour)+":"+format.format(smin)+"到"+format.format(ehour)+":"+format.format(emin)+")");
		}else {
			pauseTimeButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Easy mode hides the six ll rows and the advanced check boxes but shows keepAwakeCheck and
	 * gpCheck instead, so the two groups are never visible together. motionLayout stays hidden if
	 * either easy mode or the stop-sensor option is on.
	 */
	void setViewsHidden(boolean hide){
		findViewById(R.id.ll1).setVisibility(hide?View.GONE:View.VISIBLE);
		findViewById(R.id.ll2).setVisibility(hide?View.GONE:View.VISIBLE);
		findViewById(R.id.ll3).setVisibility(hide?View.GONE:View.VISIBLE);
		findViewById(R.id.ll4).setVisibility(hide?View.GONE:View.VISIBLE);
		findViewById(R.id.ll5).setVisibility(hide?View.GONE:View.VISIBLE);
		findViewById(R.id.ll6).setVisibility(hide?View.GONE:View.VISIBLE);
		motionLayout.setVisibility(hide||offStopSensorCheck.isChecked()?View.GONE:View.VISIBLE);
		logCheck.setVisibility(hide?View.GONE:View.VISIBLE);
		offStopSensorCheck.setVisibility(hide?View.GONE:View.VISIBLE);
		switchCheck.setVisibility(hide?View.GONE:View.VISIBLE);
		chargingDozeCheck.setVisibility(hide?View.GONE:View.VISIBLE);
		openNotTopDozeCheck.setVisibility(hide?View.GONE:View.VISIBLE);
		updateTimeCheck.setVisibility(hide?View.GONE:View.VISIBLE);
		stopPauseDozeCheck.setVisibility(hide?View.GONE:View.VISIBLE);
		keepAwakeCheck.setVisibility(hide?View.VISIBLE:View.GONE);
		gpCheck.setVisibility(hide?View.VISIBLE:View.GONE);
	}
    /**
     * 开关服务
     */
	private void toggleService(){
		// DozeService.running decides the branch, so this one method both starts and stops the
		// service.
		if(!DozeService.running){
		    // Starting needs either normal mode with the first or third bar above 0, or easy mode
		    // with keepAwakeCheck or gpCheck ticked. For example, normal mode with both bars at 0
		    // falls to the first toast and nothing is started.
		    if((!easyModeCheck.isChecked()&&(brightDozeSeek.getProgress()>0||dimDozeSeek.getProgress()>0))||(easyModeCheck.isChecked()&&(keepAwakeCheck.isChecked()||gpCheck.isChecked()))){
		    	startService(new Intent(this,DozeService.class));
		    	// isselfstop is "false" after a user start and "true" after a user stop, so a stop
		    	// made on this screen is recorded.
		    	PrefsHelper.putString(this,"setting","isselfstop","false");
		    }else if(!easyModeCheck.isChecked()){
				Toast.makeText(this,"至少让一种打盹方式不为0才能启动服务",Toast.LENGTH_LONG).show();
			}else {
				Toast.makeText(this,"至少选一种打盹方式才能启动服务",Toast.LENGTH_LONG).show();
			}
		}
	    else{
	    	stopService(new Intent(this,DozeService.class));
	    	PrefsHelper.putString(this,"setting","isselfstop","true");
	    }
		// These run whichever branch was taken, even when a start was refused.
		applyDozeState();
		refreshStatus();
	}
	/**
	 * 有root权限时，若版本更新则提示检测系统打盹
	 */
	final void checkVersion(){
		if(!rootGranted){
			refreshStatus();
		}
		else {
			// Any mismatch between the stored appversion and the current version name shows the
			// dialog. Its two buttons then decide what runs next, so refreshStatus is only called
			// here directly when no dialog is shown.
			if(!PrefsHelper.getString(this,"setting","appversion","").equals(AppHelper.getVersionName(this))){
				AlertDialog.Builder alertDialog=new AlertDialog.Builder(this);
		     	alertDialog.setTitle("提示！");
		     	alertDialog.setMessage("使用时保证该软件的服务不被其他优化工具（例如黑域）杀死。第一次使用或使用有问题请先检测您的系统打盹是否可用。\n****无论有什么问题请先看帮助说明，谢谢！****");
		     	alertDialog.setPositiveButton("检测是否支持打盹",new DozeTestClickListener(this));
		     	alertDialog.setNegativeButton("不用检测",new ConfirmDialogListener(this));
			    alertDialog.create().show();
			}else{
				refreshStatus();
			}
		}
	}
	/**
	 * 将参数重置为默认值
	 */
	final void resetSettings(){
		// Only the keys listed here are reset; the shour, smin, ehour and emin window times keep
		// their stored values.
		PrefsHelper.putString(this,"setting","kpjg","180");
		PrefsHelper.putString(this,"setting","kptcsc","20");
		PrefsHelper.putString(this,"setting","gpjg","480");
		PrefsHelper.putString(this,"setting","gptcsc","20");
		PrefsHelper.putString(this,"setting","gpyc","0");
		PrefsHelper.putString(this,"setting","ydycc","0");
		PrefsHelper.putString(this,"setting","xswitch1","false");

		PrefsHelper.putString(this,"setting","isgp","true");
		PrefsHelper.putString(this,"setting","iskp","false");
		PrefsHelper.putString(this,"setting","islog","true");//读log开关
		PrefsHelper.putString(this,"setting","isoffstopsensor","false");//熄屏自动关传感器
		PrefsHelper.putString(this,"setting","isautostart","true");//开机启动开关
		PrefsHelper.putString(this,"setting","isoffstart","false");//熄屏启动开关
		PrefsHelper.putString(this,"setting","ischargingdoze","true");//充电打盹开关
		PrefsHelper.putString(this,"setting","isopennottopdoze","false");//开某些app不打盹开关
		PrefsHelper.putString(this,"setting","isnotify","true");//显示通知开关
		PrefsHelper.putString(this,"setting","isupdatetime","false");
		PrefsHelper.putString(this,"setting","isstoppausedoze","false");//特定时间开关
		// The views are reloaded from the values just written, which also fires the check box
		// listeners.
		loadSettings();
		// This broadcast lets receivers of com.bralaza.changepref reload the values just written.
		Intent intent=new Intent();
		intent.setAction("com.bralaza.changepref");
		sendBroadcast(intent);
	}
	/**
	 * The permission request does not block, so the backup/restore list below opens at once,
	 * whether or not access is granted.
	 */
	final void backupRestore(){
		if(!PermissionUtil.hasPermissions(this,new String[]{ Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE})){
			PermissionUtil.requestPermissions(this,new String[]{ Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE});
		}
		// The list has two entries, backup and restore; IfwBackupRestoreListener gets the user's
		// choice.
		String[] menus=new String[]{"备份已禁用的组件","还原已禁用的组件"};
		String title="备份还原(ifw)";
		AppHelper.showListDialog(this,title, menus, new IfwBackupRestoreListener(this));
	}
	final void memoryCleanMenu(){
		String title="内存清理";
    	String[] menus=new String[]{"极限清理内存","清空缓存进程","释放数据缓存"};
		// Three entries; MainActionMenuListener gets the user's choice.
		AppHelper.showListDialog(this,title, menus, new MainActionMenuListener(this));
	}
    /**
     * Removing before posting debounces. Calls made within 800 ms of each other leave only one
     * pending run of refreshTask. The log text, by contrast, is updated right away on every call.
     */
    final void refreshStatus(){
        handler.removeCallbacks(refreshTask);
        handler.postDelayed(refreshTask,800);
        logView.setText(ComponentStateUtils.getLogText(this));
    }

	/**
	 * When the service is running it is asked by broadcast for its on/off time. If it is stopped
	 * but the device is already idle, the service is started.
	 */
	private void applyDozeState(){
		if(DozeService.running)
		    sendBroadcast(new Intent("com.bralaza.getonofftime"));
		else if(DozeUtil.isDeviceIdle(powerManager))startService(new Intent(this,DozeService.class));
        // Runs in both cases, so a second time broadcast follows 1.6 s later.
        scheduleRefresh();
	}
	public void checkState(View view){
		startActivity(new Intent(this,JuanZengActivity.class));
	}
	public void colorFliterClick(View view) {
		startActivity(new Intent(this,ColorFliterActivity.class));
	}
	/**
	 * Set at the end of onCreate and never cleared, so it keeps pointing at the last created
	 * screen even after onDestroy.
	 */
	public static MainActivity instance;

    /**
     * 进入立即打盹
     */
	public void enableDoze(View view) {
		// Doze is started directly through PowerManager; the service is not involved.
		DozeUtil.startDoze(powerManager);refreshStatus();
	}
	public void iceRoomClick(View view) {
		startActivity(new Intent(this,IceRoomActivity.class));
	}
    public void inputClick(View view) {
		// The clicked view's tag must be a String holding an integer, or this throws
		// ClassCastException or NumberFormatException.
		int id=Integer.parseInt((String)view.getTag());
		AppHelper.showDurationInputDialog(this, id,new TimeValueHandler(this));
	}

    /**
     * 安排一段时间来更新刷新时间
     */
    public void scheduleRefresh(){

        // Nothing removes earlier posts, so each call queues another delayed broadcast.
        handler.postDelayed(new SendOnOffTimeBroadcastRunnable(this),1600);
    }
    /**
     * 通过杀后台的进程
     */
	public void cleanMemory() {
		// Not indeterminate and cancelable, so the user can dismiss it with Back while
		// KillAppsThread is still working.
		progressDialog=ProgressDialog.show(this,"","开始整理内存，请稍后...",false,true);
		new KillAppsThread(this).start();
	}
	public void killClick(View view) {
		if(!rootGranted){
			showToast("没有root权限，无法使用。");
			return;
		}
		// Each list is a set of package entries joined by "&"; the empty default gives a count of
		// 0.
		String killList=PrefsHelper.getString(this,"setting","exitlistpak","");
		String sleepList=PrefsHelper.getString(this,"setting","exitsleeplistpak","");
		String pauseList=PrefsHelper.getString(this,"setting","homesleeplistpak","");
		String offList=PrefsHelper.getString(this,"setting","offlistpak","");
		int killCount=countSelected(killList);
		int sleepCount=countSelected(sleepList);
		int pauseCount=countSelected(pauseList);
		int offCount=countSelected(offList);
		// Counts are added only when above 0. For example, "a&b&c" in exitlistpak labels that
		// entry 返回强退应用  已选3个. ListNavigationHandler receives the picked position, so this order
		// matters.
		String[] killMenus=new String[]{"内存清理","禁用服务","禁用广播","禁用活动",
				"备份还原禁用","结束运行进程","返回强退应用"+(killCount>0?"  已选"+killCount+"个":""),"熄屏"
				+"强退应用"+(offCount>0?"  已选"+offCount+"个":""),"返回休眠应用(试验)"+(sleepCount>0?"  已选"+sleepCount+"个":"")
				,"HOME休眠应用(试验)"+(pauseCount>0?"  已选"+pauseCount+"个":"")};
		AppHelper.showListDialog(this, "强大的K键",killMenus, new ListNavigationHandler(this));
	}

	/**
	 * Counts entries in an "&"-joined list. split drops trailing empty pieces, so "a&b&" counts 2,
	 * while a lone name with no "&" counts 1.
	 */
	private int countSelected(String list){
		if(list.length()==0)return 0;
		if(!list.contains("&"))return 1;
		return list.split("&").length;
	}

	public void moreChoose(View view) {
		// Ten entries; MenuActionHandler gets the chosen position, so adding or moving an entry
		// shifts the rest.
		String[] more=new String[]{"白名单","清空日志","重置参数","打盹检测","ADB工具","说明帮助",
				"创建锁屏快捷方式","创建冷藏室快捷方式","创建正在运行快捷方式","创建极限清理快捷方式"};
		String title="更多功能选择";
		AppHelper.showListDialog(this,title, more, new MenuActionHandler(this));
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 18 with an "ok" extra carries the new window text for the label; the
		// changepref broadcast lets listeners of that action reload the new times.
		if (requestCode == 18&&data!=null&&data.hasExtra("ok")) {
			stopPauseDozeCheck.setText("打盹不暂停区间("+data.getStringExtra("ok")+")");
			Intent intent=new Intent();
			intent.setAction("com.bralaza.changepref");
        	sendBroadcast(intent);
		}
		else if(requestCode == 18&&data!=null&&data.hasExtra("nok")){
			stopPauseDozeCheck.setText("打盹不暂停区间");
			stopPauseDozeCheck.setChecked(false);
		}
		// Called in every case, so other request codes still reach the base class.
		super.onActivityResult(requestCode, resultCode, data);
	}
    @Override
    protected void onDestroy() {
        // Marks the screen gone, then unregisters the receiver registered in onCreate;
        // unregistering an unregistered receiver would throw IllegalArgumentException.
        super.onDestroy();
        visible=false;
        ComponentStateUtils.write(null,true,this);
        unregisterReceiver(changeReceiver);
    }
    @Override
    protected void onResume(){
        // Each return to the foreground re-syncs the doze state and schedules a status refresh.
        super.onResume();
        visible=true;
        applyDozeState();
        refreshStatus();
    }
    @Override
    protected void onStart(){
        visible=true;
        super.onStart();
    }
    @Override
    protected void onStop() {
        super.onStop();
        visible=false;
    }
	public void startDoze(View view) {
		// Without root it probes again and stores the result as the string "true" or "false", but
		// still shows the toast and does not toggle. Even when the probe succeeds, the service
		// only toggles on the next tap.
		if(!rootGranted){
			rootGranted=DozeUtil.isRootAvailable();
			PrefsHelper.putString(this, "setting", "isroot", rootGranted+"");
			Toast.makeText(this,"获取root权限之后才能使用", Toast.LENGTH_SHORT).show();
		}
		else{
			toggleService();
		}
	}
}
