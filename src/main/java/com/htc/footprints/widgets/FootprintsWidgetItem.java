/*
 * Describes the standard footprints widget to the home screen: each createWidgetView call returns
 * a new FootprintsWidgetView, shown with the small preview icon and the app name label.
 */
package com.htc.footprints.widgets;

import com.htc.home.WidgetItemInterface;
import com.htc.home.WidgetItemProperties;
import com.htc.home.WidgetViewInterface;

public class FootprintsWidgetItem implements WidgetItemInterface {

	@Override
	public WidgetViewInterface createWidgetView() {
		return new FootprintsWidgetView();
	}

	@Override
	public WidgetItemProperties getExtraProperties() {
		return new WidgetItemProperties();
	}

	@Override
	public int getIconResource() {
		return R.drawable.preview_footprints_small;
	}

	@Override
	public String getName() {
		return "FootprintsWidgetItem";
	}

	@Override
	public int getTextResource() {
		return R.string.app_name;
	}
}
