/*
 * Sends the com.bralaza.dozechange broadcast through the service for the foreground screen and
 * logs each send under the DOZE tag.
 */
package com.bralaza.dozex.service;

import android.content.Intent;
import android.util.Log;

class DozeUiUpdater implements Runnable {
	
	final DozeService svc;
	
	DozeUiUpdater(DozeService svc) {
		this.svc = svc;
	}
	
	@Override
	public void run() {
		Intent intent = new Intent();
		intent.setAction("com.bralaza.dozechange");
		svc.sendBroadcast(intent);
		Log.i("DOZE", "给前台界面发送log更新");
	}
}
