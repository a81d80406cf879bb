/*
 * Stand-in for a type of the home-screen host program that loads this plug-in; the host is not
 * served by any registry. Only the members that the plug-in calls or overrides are here.
 */
package com.htc.home;

/** An entry that the host lists in its catalogue of widgets. */
public interface WidgetItemInterface {
	WidgetViewInterface createWidgetView();

	WidgetItemProperties getExtraProperties();

	int getIconResource();

	String getName();

	int getTextResource();
}
