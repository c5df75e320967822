/*
 * Repeats each second on the service handler, calling broadcastTimes, and stops rescheduling once
 * the screen is off or MainActivity is hidden.
 */
package com.bralaza.dozex.service;

import com.bralaza.dozex.MainActivity;

class DozeMonitorTask implements Runnable {
	
	final DozeService svc;
	
	DozeMonitorTask(DozeService svc) {
		this.svc = svc;
	}
	
	@Override
	public void run() {
		if (!DozeService.screenOn || !MainActivity.visible) {
			// 屏幕熄灭、或者界面不可见时、不再继续
			svc.handler.removeCallbacks(svc.alarmTask);
			return;
		}
		
		svc.broadcastTimes();
		
		svc.handler.postDelayed(svc.alarmTask, 1000L);
    }
}
