/*
 * Stand-in for a type of the home-screen host program that loads this plug-in; the host is not
 * served by any registry. Only the members that the plug-in calls or overrides are here.
 */
package com.htc.home;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

/**
 * Base of a widget's view. The host sets the fields when it places the widget; both handlers run
 * on the host's main thread.
 */
public abstract class AbstractWidgetView implements WidgetViewInterface {
	protected HostActivity mHostActivity;
	protected Context mResContext;
	protected View mHostView;
	protected Handler mHandler;
	protected Handler mUiHandler;

	void attach(HostActivity host, Context resContext, View hostView) {
		mHostActivity = host;
		mResContext = resContext;
		mHostView = hostView;
		mHandler = new Handler(Looper.getMainLooper(), msg -> {
			handleMessage(msg);
			return true;
		});
		mUiHandler = new Handler(Looper.getMainLooper(), msg -> {
			handleUiMessage(msg);
			return true;
		});
	}

	/** Host notices: what 1 resume, what 2 pause (arg1 30 after the home key). */
	public void handleMessage(Message msg) {
	}

	public void handleUiMessage(Message msg) {
	}

	public void onLayoutInflated(View layout, int widgetId, Intent intent) {
	}

	public void onLayoutRemoved() {
	}

	public void onActivityDestroy() {
	}

	public void onNotifyWidgetPause(int notifyCause) {
	}

	protected void onPortrait() {
	}

	protected void onLandscape() {
	}
}
