/*
 * Shows the activity_jz layout with the action bar hidden and a solid status bar colour, and
 * attaches a click listener to each of its two text views.
 */
package com.bralaza.dozex;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

public class JuanZengActivity extends BaseActivity {

	private TextView zfbView;
	private TextView wxView;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jz);
		Window window = getWindow();
		getActionBar().hide();
		// The translucent flag has to be cleared and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set, or
		// setStatusBarColor below has no visible effect.
		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		window.setStatusBarColor(Color.parseColor("#118a81"));
		this.zfbView=((TextView)findViewById(R.id.jz_zfb));
		this.wxView=((TextView)findViewById(R.id.jz_wx));
		zfbView.setOnClickListener(new CopyAlipayAccountClickListener(this));
		wxView.setOnClickListener(new CopyWeixinAccountClickListener(this));
	}
}
