/*
 * Shows the help screen with the version name from AppHelper after the version label.
 */
package com.bralaza.dozex;

import android.os.Bundle;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralaza.dozex.util.AppHelper;

public class HelpActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_help);
		changeColor((RelativeLayout)findViewById(R.id.helpScreen));
		TextView textView=(TextView) findViewById(R.id.version_tv);
		textView.setText("版本号:"+AppHelper.getVersionName(this));
    }

	

}
