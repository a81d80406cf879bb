/*
 * Stand-in for a type of the home-screen host program that loads this plug-in; the host is not
 * served by any registry. Only the members that the plug-in calls or overrides are here.
 */
package com.htc.home;

/** Extra properties of a catalogue entry; the plug-in sets none. */
public class WidgetItemProperties {
}
