/*
 * Groups the two footprints widgets, extra-large first and standard second, under one home-screen
 * entry labelled with the add-widget string. The group builds no view of its own: createWidgetView
 * returns null, and listSubItems returns the same array each time.
 */
package com.htc.footprints.widgets;

import android.app.Activity;

import com.htc.home.WidgetGroupItemInterface;
import com.htc.home.WidgetItemInterface;
import com.htc.home.WidgetItemProperties;
import com.htc.home.WidgetViewInterface;

public class ParentItem implements WidgetGroupItemInterface {
	private WidgetItemInterface[] items;
	public ParentItem() {
		items = new WidgetItemInterface[]{
				new FootprintsWidgetXLItem(),
				new FootprintsWidgetItem()
		};
	}
	
	@Override
	public WidgetItemInterface[] listSubItems() {
		return items;
	}

	@Override
	public boolean onSelectedAt(int index, Activity callingActivity) {
		// Returns false for every index; the index and activity are unused.
		return false;
	}

	@Override
	public WidgetViewInterface createWidgetView() {
		return null;
	}

	@Override
	public WidgetItemProperties getExtraProperties() {
		return new WidgetItemProperties();
	}

	@Override
	public int getIconResource() {
		return R.drawable.icon;
	}

	@Override
	public String getName() {
		return "FootprintsWidget.ParentItem";
	}

	@Override
	public int getTextResource() {
		return R.string.add_widget;
	}

}
