/*
 * Stand-in for a type of the home-screen host program that loads this plug-in; the host is not
 * served by any registry. Only the members that the plug-in calls or overrides are here.
 */
package com.htc.home;

/** A widget's view as the host places it: a layout over spanX by spanY cells. */
public interface WidgetViewInterface {
	int getLayoutResource();

	int getSpanX();

	int getSpanY();
}
