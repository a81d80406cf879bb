/*
 * Builds a vertical screen of a StepListView over a QVGAPanelXL, each given its own footprint
 * cursor and its own listener that appends every reported row to listRows or panelRows. It also
 * keeps the view handed to its long-click handler, so tests can read all three after a gesture.
 */
package com.htc.footprints.widgets;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.StepListView;

import com.htc.android.footprints.provider.FootprintContentProvider;
import com.htc.widget.ManipulateSwitcherTemp;

import java.util.ArrayList;
import java.util.List;

/**
 * An app's screen that uses the two controls over footprint cursors, as the footprint app would:
 * a StepListView and a QVGAPanelXL whose anchor view holds the switcher it drives.
 */
public class ControlScreen extends Activity implements View.OnLongClickListener {
	public StepListView list;
	public QVGAPanelXL panel;
	/**
	 * Rows arrive in report order, so the tests read the last entry as the latest one.
	 */
	public final List<Integer> listRows = new ArrayList<>();
	public final List<Integer> panelRows = new ArrayList<>();
	public View longClicked;

	/**
	 * Each call opens a new cursor, newest create_time first, so the list and the panel never
	 * share one; after Fixture.addMany(5), row 0 is F4.
	 */
	public Cursor query() {
		return getContentResolver().query(FootprintContentProvider.CONTENT_URI, null, null, null,
				"create_time desc");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout screen = new LinearLayout(this);
		screen.setOrientation(LinearLayout.VERTICAL);
		list = new StepListView(this);
		list.setCursor(query());
		// The long-click test expects longClicked to be this same list after a long press, so the
		// control is passed here as well as the activity.
		list.setLaunchObject(this, list);
		list.setOnSelectedChangeListener(listRows::add);
		screen.addView(list, new LinearLayout.LayoutParams(300, 400));

		panel = new QVGAPanelXL(this);
		ManipulateSwitcherTemp switcher = new ManipulateSwitcherTemp(this);
		// The tests and ExampleControls look the switcher up by this id.
		switcher.setId(R.id.switcher);
		panel.addView(switcher, new LinearLayout.LayoutParams(300, 200));
		panel.setCursor(query());
		panel.setOnSelectedChangeListener(panelRows::add);
		panel.setLaunchObject(this, panel);
		screen.addView(panel, new LinearLayout.LayoutParams(300, 200));
		setContentView(screen);
	}

	@Override
	public boolean onLongClick(View v) {
		longClicked = v;
		// Returning true reports the long click as consumed.
		return true;
	}
}
