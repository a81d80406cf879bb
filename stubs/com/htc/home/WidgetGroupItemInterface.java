/*
 * Stand-in for a type of the home-screen host program that loads this plug-in; the host is not
 * served by any registry. Only the members that the plug-in calls or overrides are here.
 */
package com.htc.home;

import android.app.Activity;

/** A catalogue entry that groups other entries: the plug-in's entry point. */
public interface WidgetGroupItemInterface extends WidgetItemInterface {
	WidgetItemInterface[] listSubItems();

	boolean onSelectedAt(int index, Activity callingActivity);
}
