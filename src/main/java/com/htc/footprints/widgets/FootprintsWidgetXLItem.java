/*
 * Describes the extra-large footprints widget to the home screen: each createWidgetView call
 * returns a new FootprintsWidgetXLView, shown with the XL preview icon and the app name label.
 */
package com.htc.footprints.widgets;

import com.htc.home.WidgetItemInterface;
import com.htc.home.WidgetItemProperties;
import com.htc.home.WidgetViewInterface;

public class FootprintsWidgetXLItem implements WidgetItemInterface {

	@Override
	public WidgetViewInterface createWidgetView() {
		return new FootprintsWidgetXLView();
	}

	@Override
	public WidgetItemProperties getExtraProperties() {
		return new WidgetItemProperties();
	}

	@Override
	public int getIconResource() {
		return R.drawable.preview_footprint_xl;
	}

	@Override
	public String getName() {
		return "FootprintsWidgetXLItem";
	}

	@Override
	public int getTextResource() {
		return R.string.app_name;
	}
}
