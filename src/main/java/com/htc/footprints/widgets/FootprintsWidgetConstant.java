/*
 * Shared widget constants: the preferences file and first-launch key, a static first-launch flag,
 * and the customization provider URI read for preset footprints.
 */
package com.htc.footprints.widgets;

public class FootprintsWidgetConstant {
	public final static String PREF_NAME = "FootprintsWidgetSetting";
	public final static String PREF_IS_FIRST_LAUNCH = "pref_is_first_launch";
	public static boolean isFirstLaunch = true;
	public final static boolean DEBUG = false;
	public static final String Customize_URI = "content://customization_settings/SettingTable/application_Footprints";
	public static final String APP_LAUNCH_PRESET = "com.htc.android.footprints.app_launch_preset";
}
