/*
 * Tests doze through root "dumpsys deviceidle" commands. Each single-step button runs one command,
 * sets pendingLabel and posts refreshTask 500 ms later; that label then heads the next block
 * appendDozeInfo writes. runDeviceIdleTest hands four commands to DozeStateTestThread, and
 * testStep blocks a second run while it is nonzero. onClick does nothing but show a dialog while
 * DozeService is running.
 */
package com.bralaza.dozex;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralaza.dozex.util.AppHelper;
import com.bralaza.dozex.util.CommandRunner;
import com.bralaza.dozex.util.DozeUtil;

public class DozeStateTestActivity extends BaseActivity implements View.OnClickListener {

	private Button clearButton ,runTestButton ,forceIdleButton,exitDeepButton,disableIdleButton ;
	TextView stateText;
	Handler handler=new Handler();
	/**
	 * Indexed in step with the test commands: 0 enable, 1 force-idle, 2 unforce, 3 disable.
	 */
	final String[] stepLabels= {

	"----开始允许打盹----","----开始进入深睡----","----开始退出深睡----","----开始禁止打盹----" };
	String pendingLabel="";
	
	// Translates the relevant lines of "dumpsys deviceidle" and appends them to the state text
	public void appendDozeInfo(String res){
		StringBuilder sb=new StringBuilder(pendingLabel);
		sb.append("\n");
		// Each field is found by its first occurrence and cut at the next newline or space; a
		// field that is missing is left out.
		int idx = res.indexOf("deep-idle:");
		if(idx!=-1){
			String part=res.substring(idx);
			String deepIdleTime=part.substring(0,part.indexOf("\n"));
			Log.i("DOZE", "deepIdleTime  "+deepIdleTime);
			// "ms" is replaced before "m" and "s", so "1h5m30s200ms" becomes 1小时5分钟30秒200毫秒; with
			// "m" first it would leave 分钟s.
			deepIdleTime=deepIdleTime.replace("deep-idle:", "深睡时间:").replace("h", "小时").replace("ms", "毫秒").replace("m", "分钟").replace("s", "秒").replace("-", "");
			sb.append(deepIdleTime).append("\n");
		}
		idx=res.indexOf("mLightEnabled");
		if(idx!=-1){
			String part=res.substring(idx);
			String lightEnabledStr=part.substring(0,part.indexOf(" "));
			Log.i("DOZE", "lightEnabledStr  "+lightEnabledStr);
			lightEnabledStr=lightEnabledStr.replace("mLightEnabled=", "是否允许轻睡:").replace("true", "是").replace("false", "否");
			sb.append(lightEnabledStr).append("\n");
		}
		
		idx=res.indexOf("mDeepEnabled");
		if(idx!=-1){
			String part=res.substring(idx);
			String mDeepEnabledStr=part.substring(0,part.indexOf("\n"));
			Log.i("DOZE", "mDeepEnabledStr  "+mDeepEnabledStr);
			mDeepEnabledStr=mDeepEnabledStr.replace("mDeepEnabled=", "是否允许深睡:").replace("true", "是").replace("false", "否");
			sb.append(mDeepEnabledStr).append("\n");
		}
		
		idx=res.indexOf("mForceIdle");
		if(idx!=-1){
			String part=res.substring(idx);
			String mForceIdleStr=part.substring(0,part.indexOf("\n"));
			Log.i("DOZE", "mForceIdleStr  "+mForceIdleStr);
			mForceIdleStr=mForceIdleStr.replace("mForceIdle=", "当前是否强制打盹:").replace("true", "是").replace("false", "否");
			sb.append(mForceIdleStr).append("\n");
		}
		
		idx=res.indexOf("mState");
		if(idx!=-1){
			String part=res.substring(idx);
			String mStateStr=part.substring(0,part.indexOf(" "));
			Log.i("DOZE", "mStateStr  "+mStateStr);
			// E.g. "mState=IDLE" becomes 当前打盹状态:正在打盹.
			mStateStr=mStateStr.replace("mState=", "当前打盹状态:").replace("IDLE", "正在打盹").replace("ACTIVE", "没有打盹");
			sb.append(mStateStr).append("\n");
		}

		sb.append("\n");
		// Appended, not replaced, so results pile up until the text is reset.
		stateText.append(sb.toString());
	}
	Runnable refreshTask = new DozeStateDumpTask(this);
    /**
     * Only read here; a nonzero value blocks a new test run.
     */
    int testStep=0;
	public void runDeviceIdleTest(){
		if(testStep!=0){
			showToast("正在检测");
			return;
		}else{
			stateText.setText("");
			pendingLabel="";
		}
		// Same order as stepLabels, so index i of both describes one step.
		String[] stepCommands= {
	            "dumpsys deviceidle enable","dumpsys deviceidle force-idle","dumpsys deviceidle unforce","dumpsys deviceidle disable"};
		new DozeStateTestThread(this, stepCommands).start();
	}
	
	@Override
	public void onClick(View v) {
		if(com.bralaza.dozex.service.DozeService.running){
			AppHelper.showMessageDialog(this, "使用之前请先关闭打盹服务，不然检测会不准确。");
			return;
		}
		if(v==forceIdleButton ){
			CommandRunner.execCommand("dumpsys deviceidle force-idle",true,false);
			pendingLabel=stepLabels[1];
			handler.postDelayed(refreshTask, 500);
		}else if(v==clearButton ){
			// The current dump is appended right away, after the "..." placeholder.
			stateText.setText("...");
			pendingLabel="";
			appendDozeInfo(DozeUtil.runRootCommandTrimmed("dumpsys deviceidle"));
		}else if(v==exitDeepButton ){
			pendingLabel=stepLabels[2];
			CommandRunner.execCommand("dumpsys deviceidle unforce",true,false);
			handler.postDelayed(refreshTask, 500);
		}else if(v==runTestButton ){
			runDeviceIdleTest();
		}else if(v==disableIdleButton ){
			pendingLabel=stepLabels[3];
			CommandRunner.execCommand("dumpsys deviceidle disable",true,false);
			handler.postDelayed(refreshTask, 500);
		}
		
	
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_state);
		changeColor((RelativeLayout)findViewById(R.id.stateScreen));
		clearButton = (Button) findViewById(R.id.state_clearbt);
		runTestButton = (Button) findViewById(R.id.state_enable_bt);
		forceIdleButton = (Button) findViewById(R.id.state_start_bt);
		disableIdleButton = (Button) findViewById(R.id.state_disablebt);
		exitDeepButton = (Button) findViewById(R.id.state_stop_bt);
		stateText= (TextView) findViewById(R.id.state_tv);
		clearButton.setOnClickListener(this);
		runTestButton.setOnClickListener(this);
		forceIdleButton.setOnClickListener(this);
		exitDeepButton.setOnClickListener(this);
		disableIdleButton.setOnClickListener(this);
		// An initial dump is shown 300 ms after the screen opens.
		handler.postDelayed(refreshTask, 300);
	}
	
	public void processClick(View v){
		// Replaces the text with the "ps" output.
		stateText.setText(DozeUtil.runRootCommand("ps"));
	}

	
}
