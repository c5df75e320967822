/*
 * Re-enters Doze while the screen is on and screenOnDozeEnabled is set, stopping it first if
 * already idle. Screen off clears timerRunning, while a disabled setting returns without touching
 * it.
 */
package com.bralaza.dozex.service;

import com.bralaza.dozex.util.DozeUtil;

class DozeRestartTask implements Runnable {
	
	final DozeService svc;
	
	DozeRestartTask(DozeService svc) {
		this.svc = svc;
	}
	
	@Override
	public void run() {
        if (!DozeService.screenOn) {
        	svc.timerRunning = false;
        	return;
        }
        
        // 执行定时任务：如果位于doze模式中、则退出、并再次进入这一操作！
        if (!svc.screenOnDozeEnabled) {
        	return;
        } 
 		
		boolean deviceIdle = DozeUtil.isDeviceIdle(svc.powerManager);
		if (!deviceIdle) { // 不在doze中
			DozeUtil.startDoze(svc.powerManager);
		} else { // 在doze中
			DozeUtil.stopDoze(svc.powerManager);
			DozeUtil.startDoze(svc.powerManager);
		}
		return;
	}
}
