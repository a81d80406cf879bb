package com.htc.footprints.widgets;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.htc.android.footprints.provider.FootprintContentProvider;
import com.htc.customization.CustomizationSettingsProvider;
import com.htc.home.HostActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

/** The device and the footprint app as the tests and the examples set them up. */
public final class Fixture {
	public static final long DAY = 86400000L;
	/** 2020-09-13, a Sunday. */
	public static final long TIME = 1600000000000L;

	private Fixture() {
	}

	public static ContentResolver resolver() {
		return RuntimeEnvironment.getApplication().getContentResolver();
	}

	/** The SD card mounted with room to spare, and both providers registered by the host side. */
	public static void device() {
		ShadowChoreographer.setPaused(true);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
		Robolectric.setupContentProvider(FootprintContentProvider.class, FootprintContentProvider.AUTHORITY);
		Robolectric.setupContentProvider(CustomizationSettingsProvider.class,
				CustomizationSettingsProvider.AUTHORITY);
	}

	public static File picture(String name) throws IOException {
		return picture(name, Bitmap.createBitmap(200, 400, Bitmap.Config.ARGB_8888));
	}

	public static File picture(String name, Bitmap bitmap) throws IOException {
		File file = new File(Environment.getExternalStorageDirectory(), name + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	/** A voice note of two seconds that the media player can play. */
	public static File audio(String name) throws IOException {
		File file = new File(Environment.getExternalStorageDirectory(), name + ".amr");
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(new byte[] { '#', '!', 'A', 'M', 'R', '\n' });
		}
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()),
				new ShadowMediaPlayer.MediaInfo(2000, 0));
		return file;
	}

	public static Uri add(String name, long createTime, File picture, File audio) {
		ContentValues values = new ContentValues();
		values.put(FootprintManager.FootprintColumns.NAME, name);
		values.put(FootprintManager.FootprintColumns.CREATE_TIME, createTime);
		values.put(FootprintManager.FootprintColumns.ADDR, "");
		if (picture != null) {
			values.put(FootprintManager.FootprintColumns.PIC_PATH, picture.getPath());
			values.put(FootprintManager.FootprintColumns.PIC_NAME, picture.getName());
		}
		if (audio != null) {
			values.put(FootprintManager.FootprintColumns.AUDIO_PATH, audio.getPath());
			values.put(FootprintManager.FootprintColumns.AUDIO_NAME, audio.getName());
		}
		return resolver().insert(FootprintContentProvider.CONTENT_URI, values);
	}

	/** Footprints "F0".."F(n-1)" a day apart, F(n-1) the newest, each with a picture. */
	public static void addMany(int n) throws IOException {
		for (int i = 0; i < n; i++) {
			add("F" + i, TIME + i * DAY, picture("f" + i), null);
		}
	}

	/** The host started, resumed and settled. */
	public static ActivityController<HostActivity> host() {
		ActivityController<HostActivity> host = Robolectric.buildActivity(HostActivity.class).setup();
		idle(2000);
		return host;
	}

	/** Lets time pass frame by frame, so that the view animations advance as on a screen. */
	public static void idle(long millis) {
		for (long t = 0; t < millis; t += 16) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
		}
	}

	private static long sDownTime;

	/** A touch at the view's centre, moved dy pixels down. */
	public static boolean touch(View view, int action, float dy) {
		if (action == MotionEvent.ACTION_DOWN) {
			sDownTime = SystemClock.uptimeMillis();
		}
		MotionEvent event = MotionEvent.obtain(sDownTime, SystemClock.uptimeMillis(), action,
				view.getWidth() / 2f, view.getHeight() / 2f + dy, 0);
		boolean handled = view.dispatchTouchEvent(event);
		event.recycle();
		return handled;
	}

	/**
	 * A finger put down, moved by dy in ten steps a frame apart, held still (no fling) and lifted;
	 * then it settles.
	 */
	public static void swipe(View view, float dy) {
		touch(view, MotionEvent.ACTION_DOWN, 0);
		for (int i = 1; i <= 10; i++) {
			idle(16);
			touch(view, MotionEvent.ACTION_MOVE, dy * i / 10);
		}
		idle(250);
		touch(view, MotionEvent.ACTION_MOVE, dy);
		touch(view, MotionEvent.ACTION_UP, dy);
		idle(1000);
	}

	public static void tap(View view) {
		touch(view, MotionEvent.ACTION_DOWN, 0);
		touch(view, MotionEvent.ACTION_UP, 0);
		idle(500);
	}

	public static void longPress(View view) {
		touch(view, MotionEvent.ACTION_DOWN, 0);
		idle(1000);
		touch(view, MotionEvent.ACTION_UP, 0);
	}
}
