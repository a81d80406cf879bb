/*
 * Stand-in for the activity of the home-screen host program that loads this plug-in; the host is
 * not served by any registry. It does the host's part and no more: it creates the plug-in's
 * ParentItem and each sub-item's widget view, inflates the view's layout into a cell of the
 * view's span, calls onLayoutInflated, tells it the orientation it is placed in, and forwards resume (what 1), pause (what 2, arg1 30 when
 * the home key was pressed), rotation and destroy. enableScroll and long clicks are answered
 * plainly: they are only recorded.
 */
package com.htc.home;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.htc.footprints.widgets.ParentItem;

import java.util.ArrayList;
import java.util.List;

public class HostActivity extends Activity implements View.OnLongClickListener {
	public static final int PAUSE_ON_HOME_KEY_PRESSED = 30;
	private static final int CELL_WIDTH_DP = 80;
	private static final int CELL_HEIGHT_DP = 100;

	private final List<AbstractWidgetView> mWidgets = new ArrayList<>();
	private boolean mHomeKeyPressed;
	private boolean mScrollEnabled = true;
	private View mLongClickedView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout screen = new LinearLayout(this);
		screen.setOrientation(LinearLayout.VERTICAL);
		setContentView(screen);
		float density = getResources().getDisplayMetrics().density;
		for (WidgetItemInterface item : new ParentItem().listSubItems()) {
			AbstractWidgetView widget = (AbstractWidgetView) item.createWidgetView();
			FrameLayout cell = new FrameLayout(this);
			screen.addView(cell, new LinearLayout.LayoutParams(
					(int) (widget.getSpanX() * CELL_WIDTH_DP * density),
					(int) (widget.getSpanY() * CELL_HEIGHT_DP * density)));
			widget.attach(this, this, cell);
			View layout = getLayoutInflater().inflate(widget.getLayoutResource(), cell, false);
			cell.addView(layout);
			widget.onLayoutInflated(layout, mWidgets.size(), getIntent());
			orient(widget, getResources().getConfiguration());
			mWidgets.add(widget);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		mHomeKeyPressed = false;
		for (AbstractWidgetView widget : mWidgets) {
			widget.mHandler.obtainMessage(1).sendToTarget();
		}
	}

	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
		mHomeKeyPressed = true;
	}

	@Override
	protected void onPause() {
		int cause = mHomeKeyPressed ? PAUSE_ON_HOME_KEY_PRESSED : 0;
		for (AbstractWidgetView widget : mWidgets) {
			widget.onNotifyWidgetPause(cause);
			widget.mHandler.obtainMessage(2, cause, 0).sendToTarget();
		}
		super.onPause();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		for (AbstractWidgetView widget : mWidgets) {
			orient(widget, newConfig);
		}
	}

	private static void orient(AbstractWidgetView widget, Configuration config) {
		if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			widget.onLandscape();
		} else {
			widget.onPortrait();
		}
	}

	@Override
	protected void onDestroy() {
		for (AbstractWidgetView widget : mWidgets) {
			widget.onActivityDestroy();
		}
		super.onDestroy();
	}

	public List<AbstractWidgetView> getWidgets() {
		return mWidgets;
	}

	public void enableScroll(boolean enable) {
		mScrollEnabled = enable;
	}

	public boolean isScrollEnabled() {
		return mScrollEnabled;
	}

	@Override
	public boolean onLongClick(View v) {
		mLongClickedView = v;
		return true;
	}

	public View getLongClickedView() {
		return mLongClickedView;
	}
}
