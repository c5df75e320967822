/*
 * Application subclass whose onCreate only calls the superclass.
 */
package com.bralaza.dozex;

import android.app.Application;

public class MyApplication extends Application {

	public void onCreate() {
		super.onCreate();
	}
}
