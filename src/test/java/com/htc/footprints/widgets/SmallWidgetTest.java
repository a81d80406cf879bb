/*
 * Drives the small widget inside the host activity under Robolectric. Each test seeds footprints
 * with Fixture and starts the host, then reads what the switcher's current view shows and which
 * activity a tap or button started. Pause and resume, storage broadcasts, the preset-complete
 * broadcast and an index file carry changes to the widget, and each is followed by an idle before
 * the view is read. Preset records go in through the customization URI as a marshalled Bundle.
 */
package com.htc.footprints.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcel;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.htc.android.footprints.provider.FootprintContentProvider;
import com.htc.android.footprints.vo.Footprint;
import com.htc.widget.ManipulateSwitcherTemp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SmallWidgetTest extends HostTest {
	private ManipulateSwitcherTemp switcher() {
		return mHost.findViewById(R.id.main_panel);
	}

	/**
	 * Returns null instead of the text when the view is not VISIBLE, so assertNull checks that a
	 * field is hidden, not that it is empty.
	 */
	private String text(int id) {
		TextView view = switcher().getCurrentView().findViewById(id);
		return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
	}

	/**
	 * The shadow storage state is set before the broadcast, so the widget sees the new state when
	 * it handles the intent; the 2000 ms idle lets queued work run before the view is read.
	 */
	private void mediaBroadcast(String state, String action) {
		ShadowEnvironment.setExternalStorageState(state);
		mHost.sendBroadcast(new Intent(action, Uri.fromFile(Environment.getExternalStorageDirectory())));
		Fixture.idle(2000);
	}

	@Test
	public void showsTheNewestFootprintWithItsNameCutAndItsDate() throws IOException {
		Fixture.addMany(2);
		Fixture.add("A footprint with a long name", Fixture.TIME + 5 * Fixture.DAY, Fixture.picture("long"), null);
		start();
		// The name is expected cut to its first three words, and this footprint, five days after
		// Fixture.TIME, is shown ahead of the two from addMany.
		assertEquals("A footprint with", text(R.id.footprint_name));
		assertEquals("Fri, Sep 18", text(R.id.date));
		ImageView photo = switcher().getCurrentView().findViewById(R.id.photo);
		assertNotNull(photo.getDrawable());
		assertNull(text(R.id.no_sd_card));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void showsThePhotoScaledWhole() throws IOException {
		Bitmap bands = Bitmap.createBitmap(400, 600, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bands);
		int[] colours = { Color.RED, Color.BLUE, Color.GREEN };
		for (int i = 0; i < 3; i++) {
			Paint paint = new Paint();
			paint.setColor(colours[i]);
			canvas.drawRect(0, i * 200, 400, i * 200 + 200, paint);
		}
		Fixture.add("Bands", Fixture.TIME, Fixture.picture("bands", bands), null);
		start();
		ImageView photo = switcher().getCurrentView().findViewById(R.id.photo);
		Bitmap shown = ((BitmapDrawable) photo.getDrawable()).getBitmap();
		// Native graphics mode makes the drawing and getPixel real. The 400 by 600 picture has
		// three 200-row bands, and a shown height of 90 is a scale of 0.15, so each band becomes
		// 30 rows and row i*30+15 is the middle of band i; matching all three colours shows the
		// whole picture scaled in, not cropped.
		assertEquals(90, shown.getHeight());
		for (int i = 0; i < 3; i++) {
			assertEquals(colours[i], shown.getPixel(60, i * 30 + 15));
		}
	}

	@Test
	public void withoutFootprintsShowsTheHintAndATapOpensTheCamera() {
		start();
		assertEquals("No footprints yet. Tap to add one.", text(R.id.no_sd_card));
		assertNull(text(R.id.footprint_name));
		Fixture.tap(switcher());
		assertEquals("com.htc.android.footprints.activity.FootprintCamera", started().getAction());
	}

	@Test
	public void withoutStorageShowsTheNoSdCardHintAndDimsTheAddButton() throws IOException {
		Fixture.addMany(1);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		start();
		assertEquals("No SD card", text(R.id.no_sd_card));
		ImageView add = mHost.findViewById(R.id.btn_add_footprint);
		assertEquals(127, add.getImageAlpha());
		assertFalse(add.isEnabled());
	}

	@Test
	public void swipeUpShowsTheOlderOneDownGoesBackAndAShortDragSpringsBack() throws IOException {
		Fixture.addMany(3);
		start();
		// Negative offsets move to older footprints. Drags of 40 spring back, and 80 past either
		// end leaves F2 (newest) or F0 (oldest) in place.
		Fixture.swipe(switcher(), -40);
		Fixture.swipe(switcher(), 80);
		assertEquals("F2", text(R.id.footprint_name));
		Fixture.swipe(switcher(), -80);
		assertEquals("F1", text(R.id.footprint_name));
		Fixture.swipe(switcher(), -80);
		assertEquals("F0", text(R.id.footprint_name));
		Fixture.swipe(switcher(), -80);
		assertEquals("F0", text(R.id.footprint_name));
		Fixture.swipe(switcher(), 80);
		assertEquals("F1", text(R.id.footprint_name));

		Fixture.swipe(switcher(), -40);
		assertEquals("F1", text(R.id.footprint_name));
		Fixture.tap(switcher());
		// F1 is second in newest-first order (F2, F1, F0), so the detail view gets index 1.
		assertEquals(1, started().getIntExtra("EXTRA_ITEM_IDX", -1));
	}

	@Test
	public void tapsOpenTheDetailViewOrTheCameraAndALongPressGoesToTheHost() throws IOException {
		Fixture.addMany(2);
		start();
		Fixture.tap(switcher());
		Intent detail = started();
		assertEquals("com.htc.android.footprints.activity.FootprintDetailViewActivity", detail.getAction());
		Footprint data = detail.getParcelableExtra("DATA");
		assertEquals("F1", data.mName);
		assertEquals(Fixture.TIME + Fixture.DAY, data.mCreateTime);
		assertEquals(0, detail.getIntExtra("EXTRA_ITEM_IDX", -1));
		assertEquals("create_time desc", detail.getStringExtra("EXTRA_SORT_BY"));
		assertTrue(detail.getBooleanExtra("LAUNCH_BY_WIDGET", false));

		mHost.findViewById(R.id.btn_add_footprint).performClick();
		assertEquals("com.htc.android.footprints.activity.FootprintCamera", started().getAction());

		Fixture.longPress(switcher());
		// A long press reaches the host as a long click on the switcher's parent. started() pops
		// recorded intents, so null means nothing was started after the camera intent was read.
		assertSame(switcher().getParent(), mHost.getLongClickedView());
		assertNull(started());
	}

	@Test
	public void dataChangesShowAtTheNextCheck() throws IOException {
		Fixture.addMany(2);
		start();
		Fixture.add("Newest", Fixture.TIME + 9 * Fixture.DAY, Fixture.picture("new"), null);
		// Pause, resume and a 2000 ms idle are the point at which this test expects provider
		// changes to show; deleting every row then brings back the empty hint.
		mController.pause().resume();
		Fixture.idle(2000);
		assertEquals("Newest", text(R.id.footprint_name));

		Fixture.resolver().delete(FootprintContentProvider.CONTENT_URI, null, null);
		mController.pause().resume();
		Fixture.idle(2000);
		assertEquals("No footprints yet. Tap to add one.", text(R.id.no_sd_card));
	}

	@Test
	public void finishedPresetsShowTheFirstOneAtOnce() throws IOException {
		start();
		Fixture.addMany(2);
		// Footprints added after start show once this broadcast arrives, without pause and resume,
		// and 500 ms of idle is enough.
		mHost.sendBroadcast(new Intent("Footprints.Preset.Complete"));
		Fixture.idle(500);
		assertEquals("F1", text(R.id.footprint_name));
		assertNull(text(R.id.no_sd_card));
		Fixture.tap(switcher());
		Intent detail = started();
		assertEquals("F1", ((Footprint) detail.getParcelableExtra("DATA")).mName);
		assertEquals(0, detail.getIntExtra("EXTRA_ITEM_IDX", -1));
		Fixture.swipe(switcher(), -80);
		assertEquals("F0", text(R.id.footprint_name));

		// This last broadcast goes to the application after the activity is destroyed and has no
		// assertion: the test only requires that it does not throw.
		mController.pause().stop().destroy();
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("Footprints.Preset.Complete"));
		Fixture.idle(500);
	}

	@Test
	public void afterTheDetailViewMovesToTheFootprintLastViewedThere() throws IOException {
		Fixture.addMany(4);
		start();
		Fixture.tap(switcher());
		assertNotNull(started());
		mController.pause();
		File folder = new File(StorageUtil.getFootprintStorageDirectory());
		folder.mkdirs();
		// index.txt in the footprint storage folder holds the position last viewed in the detail
		// view; with F3, F2, F1, F0 newest first, pos=2 selects F1 after resume.
		try (FileWriter out = new FileWriter(new File(folder, "index.txt"))) {
			out.write("pos=2");
		}
		mController.resume();
		Fixture.idle(2000);
		assertEquals("F1", text(R.id.footprint_name));
		Fixture.tap(switcher());
		assertEquals(2, started().getIntExtra("EXTRA_ITEM_IDX", -1));
	}

	@Test
	public void storageUnmountedSharedAndMountedAgain() throws IOException {
		Fixture.addMany(2);
		start();
		mediaBroadcast(Environment.MEDIA_UNMOUNTED, Intent.ACTION_MEDIA_UNMOUNTED);
		assertEquals("No SD card", text(R.id.no_sd_card));
		mediaBroadcast(Environment.MEDIA_SHARED, Intent.ACTION_MEDIA_SHARED);
		// A shared volume gets its own hint, and the add button stays disabled until the mounted
		// broadcast restores both the newest footprint and the button.
		assertEquals("Storage is not available while it is shared over USB.", text(R.id.no_sd_card));
		assertFalse(mHost.findViewById(R.id.btn_add_footprint).isEnabled());
		mediaBroadcast(Environment.MEDIA_MOUNTED, Intent.ACTION_MEDIA_MOUNTED);
		assertEquals("F1", text(R.id.footprint_name));
		assertNull(text(R.id.no_sd_card));
		assertTrue(mHost.findViewById(R.id.btn_add_footprint).isEnabled());
	}

	private static Bundle preset(String name, String picture) {
		Bundle item = new Bundle();
		item.putString("name", name);
		item.putString("create_date", String.valueOf(Fixture.TIME));
		for (String number : new String[] { "accuracy", "rate", "latitude", "longitude" }) {
			item.putString(number, "0");
		}
		item.putString("pic_filename", picture);
		return item;
	}

	/** Puts the preset records in the customization provider stand-in as a parcelled Bundle. */
	static void presets(Bundle... items) {
		// Records go in under plenty_set1, plenty_set2 and so on, counted from one, inside a
		// Bundle named preset.
		Bundle preset = new Bundle();
		for (int i = 0; i < items.length; i++) {
			preset.putBundle("plenty_set" + (i + 1), items[i]);
		}
		Bundle all = new Bundle();
		all.putBundle("preset", preset);
		// The whole Bundle is stored as raw Parcel bytes under the value column; marshall returns
		// a byte array, so the parcel can be recycled before the insert.
		Parcel parcel = Parcel.obtain();
		all.writeToParcel(parcel, 0);
		ContentValues values = new ContentValues();
		values.put("value", parcel.marshall());
		parcel.recycle();
		Fixture.resolver().insert(Uri.parse(FootprintsWidgetConstant.Customize_URI), values);
	}

	private static int presetBroadcasts() throws InterruptedException {
		// Joins every live thread whose class belongs to the widget package, so any preset
		// broadcast those threads send is recorded before counting; a plain Thread has class
		// java.lang.Thread and is not matched.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getClass().getName().startsWith(FootprintsWidgetView.class.getPackage().getName())) {
				thread.join();
			}
		}
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		return (int) sent.stream().filter(i -> FootprintsWidgetConstant.APP_LAUNCH_PRESET.equals(i.getAction())).count();
	}

	@Test
	public void firstLaunchAsksForThePresetFootprintsOnce() throws Exception {
		presets(preset("Preset place", Fixture.picture("preset").getPath()));
		start();
		assertEquals(1, presetBroadcasts());
		mController.pause().stop().destroy();
		start();
		// Still one after a second start: the recorded broadcast list is cumulative, so this shows
		// that no further preset request was sent.
		assertEquals(1, presetBroadcasts());
	}

	@Test
	public void firstLaunchWithoutValidPresetsSendsNothing() throws Exception {
		// One record names a missing picture and the other has no name, so neither counts as
		// valid.
		presets(preset("No picture", "/missing.png"), preset(null, Fixture.picture("p").getPath()));
		start();
		assertEquals(0, presetBroadcasts());
	}
}
