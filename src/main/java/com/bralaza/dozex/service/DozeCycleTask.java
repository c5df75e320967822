/*
 * Runs on the DozeService handler while the screen is on: it makes the device leave Doze, entering
 * it first when not idle, then, if updateTimeEnabled, reschedules updateTimeTask near the next
 * minute and stopPauseTask three seconds later.
 */
package com.bralaza.dozex.service;

import com.bralaza.dozex.util.DozeUtil;
import java.util.Date;

class DozeCycleTask implements Runnable {
	
	final DozeService svc;
	
	DozeCycleTask(DozeService svc) {
		this.svc = svc;
	}
	
	@Override
	public void run() {
        if (!DozeService.screenOn) {
        	svc.timerRunning = false;
        	return;
        } else {
        	svc.timerRunning = true;
        }
		
        boolean deviceIdle = DozeUtil.isDeviceIdle(svc.powerManager);
        if (deviceIdle) {
            DozeUtil.stopDoze(svc.powerManager);
        } else {
        	DozeUtil.startDoze(svc.powerManager);
            DozeUtil.stopDoze(svc.powerManager);
        }
        
        String sec = DozeService.secondFormat.format(new Date());
        int top = 61;
        int lastSec = Integer.parseInt(sec);
        // At second 40 the delay is (61 - 40) * 1000 - 500 = 20500 ms, about half a second past
        // the next minute.
        int remain = top - lastSec;
        if (svc.updateTimeEnabled) {
        	svc.handler.removeCallbacks(svc.updateTimeTask);
        	svc.handler.postDelayed(svc.updateTimeTask, remain * 1000 - 500);
    		
    		svc.handler.removeCallbacks(svc.stopPauseTask);
    		svc.handler.postDelayed(svc.stopPauseTask, 3000);
        }
        return;

	}

}
