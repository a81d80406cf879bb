package com.htc.footprints.widgets;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.htc.home.HostActivity;

import org.junit.Before;
import org.robolectric.android.controller.ActivityController;

/** A test of a widget as the host stand-in creates and runs it. */
public abstract class HostTest {
	protected ActivityController<HostActivity> mController;
	protected HostActivity mHost;

	@Before
	public void setUpDevice() {
		Fixture.device();
	}

	protected void start() {
		mController = Fixture.host();
		mHost = mController.get();
	}

	/** The next activity that the widget started, or null. */
	protected Intent started() {
		return shadowOf(mHost).getNextStartedActivity();
	}
}
