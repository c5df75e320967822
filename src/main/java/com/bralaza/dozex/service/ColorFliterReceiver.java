/*
 * Turns broadcast actions into changes on the owning ColorFliterService's overlay, working
 * directly on its windowManager, overlayView, layoutParams and isViewAdded. Screen-on, the
 * scheduled on action, closeinstall and timechange all go to updateColorTime. Openinstall and the
 * scheduled off action detach the overlay. Timeoff cancels both schedule alarms and keeps the
 * overlay attached, and alphacolor reapplies the stored transparency and color.
 */
package com.bralaza.dozex.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import com.bralaza.dozex.util.PrefsHelper;

class ColorFliterReceiver 
extends BroadcastReceiver {
    final ColorFliterService service;

    ColorFliterReceiver(ColorFliterService colorfliterservice) {
        service = colorfliterservice;
    }

    @Override
    public void onReceive(Context c, Intent i) {
        if (i.getAction().equals("android.intent.action.SCREEN_ON")) {
        	service.updateColorTime();
        }else if(i.getAction().equals("com.bralaza.dozex.openinstall")||i.getAction().equals("com.bralaza.offscreen.colorfliter.off")) {
        	// isViewAdded guards removeView and addView so this receiver never detaches an absent
        	// overlay or attaches it twice, so the flag must change together with each call.
        	if(service.isViewAdded) {

        		service.windowManager.removeView(service.overlayView);
        		service.isViewAdded=false;
			}
		}else if(i.getAction().equals("com.bralaza.offscreen.colorfliter.on")) {
			service.updateColorTime();
		}else if(i.getAction().equals("com.bralaza.dozex.closeinstall")||i.getAction().equals("com.bralaza.dozex.colorfliter.timechange")) {
			service.updateColorTime();
		}else if(i.getAction().equals("com.bralaza.dozex.colorfliter.timeoff")) {
			service.cancelAlarm("com.bralaza.offscreen.colorfliter.on");
			service.cancelAlarm("com.bralaza.offscreen.colorfliter.off");
			if(!service.isViewAdded) {
				service.windowManager.addView(service.overlayView,service.layoutParams);
				service.isViewAdded=true;
			}
		}else if(i.getAction().equals("com.bralaza.dozex.alphacolor")) {
			String alpha=PrefsHelper.getString(service,"colorsetting","coloralpha","20");
			// The stored alpha is a percentage string with default 20, so 20 becomes 0.2f.
			service.overlayView.setAlpha(Float.parseFloat(alpha)/100);
			String colorString=PrefsHelper.getString(service,"colorsetting","colorvalue","-1");
			if(colorString.equals("-1")) {
				service.overlayView.setBackgroundColor(Color.parseColor("#d58c2b"));
			}else {
				service.overlayView.setBackgroundColor(Integer.parseInt(colorString));
			}
		}
    }
}
