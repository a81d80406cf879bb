/*
 * Contract for an extra-large footprints view that takes its launching activity, anchor view and
 * data cursor, reports the selected index to a listener, and can be released.
 */
package com.htc.footprints.widgets;

import android.app.Activity;
import android.database.Cursor;
import android.view.View;

public interface ICommonXL {
	void setLaunchObject(Activity activity, View anchorView);

	void setCursor(Cursor c);

	void release();

	void setOnSelectedChangeListener(OnSelectedChangeListener l);

	int getPosition();

	interface OnSelectedChangeListener {
		void onChange(int index);
	}
}
