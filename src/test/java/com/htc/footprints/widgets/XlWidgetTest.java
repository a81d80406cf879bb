/*
 * Drives the XL widget in the host activity. Each test seeds footprints and starts or steps the
 * host's lifecycle. It then reads the card MultiAnimator displays, its neighbours by sequence, the
 * action bar buttons and the intents the widget started. shown() joins a card's name and count, so
 * "F3 2/5 " means F3 is second of five, newest first, and the count text ends in a space. Storage
 * broadcasts, provider changes and configuration changes are each followed by an idle before the
 * card is read.
 */
package com.htc.footprints.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.htc.android.footprints.provider.FootprintContentProvider;
import com.htc.android.footprints.vo.Footprint;
import com.htc.home.HostActivity;
import com.htc.widget.ActionBar;
import com.htc.widget.ManipulateSwitcherTemp;
import com.htc.widget.MultiAnimator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class XlWidgetTest extends HostTest {
	private static final String HINT = "No footprints yet. Tap to add one.";
	private MultiAnimator animator() {
		return mHost.findViewById(R.id.mainview);
	}

	private View card() {
		return animator().getDisplayView().getChildView();
	}

	private String text(View card, int id) {
		TextView view = card.findViewById(id);
		return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
	}

	private String shown() {
		return text(card(), R.id.footprint_name) + " " + text(card(), R.id.count);
	}

	private PlayButton play() {
		return card().findViewById(R.id.play_button);
	}

	private ActionBar actionBar() {
		return mHost.findViewById(R.id.action_bar);
	}

	private int background() {
		return mHost.findViewById(R.id.footprints_polariod_rot).getVisibility();
	}

	@Test
	public void showsTheNewestCardWithDateCountAndPlayButtonOnlyWithAudio() throws IOException {
		Fixture.add("Older", Fixture.TIME - Fixture.DAY, Fixture.picture("older"), null);
		Fixture.add("Newest", Fixture.TIME, Fixture.picture("newest"), Fixture.audio("voice"));
		start();
		assertEquals("Newest", text(card(), R.id.footprint_name));
		assertEquals("Sun, Sep 13, 2020", text(card(), R.id.date));
		// The newest of two is 1/2 and only it has audio, so only its play button is visible; with
		// two footprints the rotated background stays hidden.
		assertEquals("1/2 ", text(card(), R.id.count));
		assertEquals(View.VISIBLE, play().getVisibility());
		assertTrue(((ImageView) card().findViewById(R.id.photo)).getDrawable() instanceof BitmapDrawable);
		assertNotEquals(View.VISIBLE, background());
		View next = animator().getViewBySequence(1).getChildView();
		assertEquals("Older 2/2 ", text(next, R.id.footprint_name) + " " + text(next, R.id.count));
		assertEquals(View.GONE, next.findViewById(R.id.play_button).getVisibility());
		assertTrue(actionBar().getLeftButton().isEnabled());
	}

	@Test
	public void withoutFootprintsShowsTheHintDimsTheButtonsAndATapOpensTheCamera() {
		start();
		assertEquals(HINT, text(card(), R.id.no_sd_card));
		// With no footprints the left button is dimmed to 127 of 255 and the right one disabled,
		// while a tap on the card area still opens the camera.
		assertEquals(127, actionBar().getLeftButton().getImageAlpha());
		assertFalse(actionBar().getRightButton().isEnabled());
		Fixture.tap(animator());
		assertEquals("com.htc.android.footprints.activity.FootprintCamera", started().getAction());
	}

	@Test
	public void withoutStorageShowsTheStorageHints() throws IOException {
		Fixture.addMany(1);
		// The storage state is set before start, so the widget's first check already sees the
		// shared volume.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_SHARED);
		start();
		assertEquals("Storage is not available while it is shared over USB.", text(card(), R.id.no_sd_card));
		assertFalse(actionBar().getLeftButton().isEnabled());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		mHost.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(Environment.getExternalStorageDirectory())));
		Fixture.idle(2000);
		assertEquals("F0 1/1 ", shown());
		assertTrue(actionBar().getLeftButton().isEnabled());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		mHost.sendBroadcast(new Intent(Intent.ACTION_MEDIA_REMOVED, Uri.fromFile(Environment.getExternalStorageDirectory())));
		Fixture.idle(500);
		assertEquals("No SD card", text(card(), R.id.no_sd_card));
	}

	@Test
	public void touchesAreRefusedUntilTheFirstResumeHasCheckedTheWidget() throws IOException {
		Fixture.addMany(2);
		// Built without resume, so the widget has not yet had its first resume check; a DOWN touch
		// is refused then, and the same touch is accepted after resume.
		mController = Robolectric.buildActivity(HostActivity.class).create().start();
		mHost = mController.get();
		Fixture.idle(500);
		assertFalse(Fixture.touch(animator(), MotionEvent.ACTION_DOWN, 0));
		mController.resume();
		Fixture.idle(500);
		assertTrue(Fixture.touch(animator(), MotionEvent.ACTION_DOWN, 0));
	}

	@Test
	public void swipesPageThroughTheCardsAndAShortOneSpringsBack() throws IOException {
		Fixture.addMany(5);
		start();
		// The rotated background shows at 1/5 and 3/5 but not at 4/5, where only one card lies
		// after the displayed one.
		assertEquals(View.VISIBLE, background());
		Fixture.swipe(animator(), -250);
		assertEquals("F3 2/5 ", shown());
		// The host's scrolling is enabled again once the swipe is over; the home-key test shows it
		// off while the drag is still down.
		assertTrue(mHost.isScrollEnabled());
		// Sequence 1 is the card after the displayed one, and its photo is already loaded before
		// it is paged to.
		View next = animator().getViewBySequence(1).getChildView();
		assertEquals("F2 3/5 ", text(next, R.id.footprint_name) + " " + text(next, R.id.count));
		assertNotNull(((ImageView) next.findViewById(R.id.photo)).getDrawable());

		Fixture.swipe(animator(), -250);
		assertEquals("F2 3/5 ", shown());
		next = animator().getViewBySequence(1).getChildView();
		assertEquals("F1 4/5 ", text(next, R.id.footprint_name) + " " + text(next, R.id.count));
		Fixture.swipe(animator(), -250);
		assertEquals("F1 4/5 ", shown());
		assertNotEquals(View.VISIBLE, background());

		Fixture.swipe(animator(), 250);
		assertEquals("F2 3/5 ", shown());
		assertEquals(View.VISIBLE, background());
		// Drags of 30 spring back in either direction, while drags of 250 page.
		Fixture.swipe(animator(), -30);
		assertEquals("F2 3/5 ", shown());
		Fixture.swipe(animator(), 30);
		assertEquals("F2 3/5 ", shown());

		Fixture.tap(animator());
		Intent detail = started();
		assertEquals("com.htc.android.footprints.activity.FootprintDetailViewActivity", detail.getAction());
		// The displayed card is 3/5, so the detail view gets index 2, one less than the shown
		// count.
		assertEquals(2, detail.getIntExtra("EXTRA_ITEM_IDX", -1));
		assertEquals("F2", ((Footprint) detail.getParcelableExtra("DATA")).mName);
	}

	@Test
	public void actionBarOpensTheListAndTheCameraAndLongPressesGoToTheHost() throws IOException {
		Fixture.addMany(1);
		start();
		actionBar().getLeftButton().performClick();
		// Each started() pops the next recorded intent, so the list intent and then the camera
		// intent are read in turn, and the final null means the long presses started nothing.
		assertEquals("com.htc.android.footprints.ListModeActivity", started().getAction());
		actionBar().getRightButton().performClick();
		Intent camera = started();
		assertEquals("com.htc.android.footprints.activity.FootprintCamera", camera.getAction());
		assertTrue(camera.getBooleanExtra("LAUNCH_BY_WIDGET", false));

		actionBar().getRightButton().performLongClick();
		assertNotNull(mHost.getLongClickedView());
		Fixture.longPress(animator());
		assertSame(animator().getParent(), mHost.getLongClickedView());
		assertNull(started());
	}

	@Test
	public void resumeFollowsAddedEditedAndDeletedFootprints() throws IOException {
		Fixture.addMany(3);
		start();
		Fixture.swipe(animator(), -250);
		mController.pause();
		Fixture.add("Added", Fixture.TIME + 9 * Fixture.DAY, Fixture.picture("added"), null);
		mController.resume();
		Fixture.idle(1000);
		// Although the widget was at 2/3, the footprint added while paused shows as 1/4 after
		// resume.
		assertEquals("Added 1/4 ", shown());

		mController.pause();
		ContentValues rename = new ContentValues();
		rename.put(FootprintManager.FootprintColumns.NAME, "Renamed");
		Fixture.resolver().update(FootprintContentProvider.CONTENT_URI, rename, "name=?", new String[] { "Added" });
		mController.resume();
		Fixture.idle(1000);
		assertEquals("Renamed 1/4 ", shown());

		// This delete runs while the host is resumed, with no pause and resume, and the hint still
		// appears after the idle.
		Fixture.resolver().delete(FootprintContentProvider.CONTENT_URI, null, null);
		Fixture.idle(1000);
		assertEquals(HINT, text(card(), R.id.no_sd_card));
	}

	@Test
	public void homeKeyInTheMiddleOfASwipeSnapsBackToItsCard() throws IOException {
		Fixture.addMany(4);
		start();
		// A DOWN and then five MOVEs of 20 more each, 16 ms apart, leave the drag at -100 with the
		// host's scroll disabled.
		Fixture.touch(animator(), MotionEvent.ACTION_DOWN, 0);
		for (int i = 1; i <= 5; i++) {
			Fixture.idle(16);
			Fixture.touch(animator(), MotionEvent.ACTION_MOVE, -20 * i);
		}
		assertFalse(mHost.isScrollEnabled());
		// userLeaving and pause model the home key in mid-drag, and the CANCEL arrives only after
		// the pause.
		mController.userLeaving().pause();
		Fixture.touch(animator(), MotionEvent.ACTION_CANCEL, -100);
		mController.resume();
		Fixture.idle(1000);
		// After resume the card is the one the drag started from, and the next swipe pages
		// normally to 2/4.
		assertEquals("F3 1/4 ", shown());
		Fixture.swipe(animator(), -250);
		assertEquals("F2 2/4 ", shown());
	}

	private int icon(PlayButton button) {
		// Reads which drawable resource the button's current image came from, the play or the
		// pause icon.
		return shadowOf(button.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void playButtonPlaysPausesResumesAndStops() throws IOException {
		Fixture.add("Quiet", Fixture.TIME - Fixture.DAY, Fixture.picture("quiet"), null);
		Fixture.add("Voice", Fixture.TIME, Fixture.picture("voice"), Fixture.audio("voice"));
		start();
		PlayButton play = play();
		assertEquals(R.drawable.footprints_icon_play, icon(play));
		Fixture.tap(play);
		assertEquals(R.drawable.footprints_icon_pause, icon(play));
		Fixture.tap(play);
		assertEquals(R.drawable.footprints_icon_play, icon(play));
		Fixture.tap(play);
		assertEquals(R.drawable.footprints_icon_pause, icon(play));
		// After the 2500 ms idle the icon is back to play with no tap.
		Fixture.idle(2500);
		assertEquals(R.drawable.footprints_icon_play, icon(play));

		Fixture.tap(play);
		mController.pause();
		// Pausing the host resets the icon to play, and so does paging away; play still refers to
		// the Voice card's button after the swipe to Quiet.
		assertEquals(R.drawable.footprints_icon_play, icon(play));
		mController.resume();
		Fixture.idle(500);
		Fixture.tap(play);
		assertEquals(R.drawable.footprints_icon_pause, icon(play));
		Fixture.swipe(animator(), -250);
		assertEquals(R.drawable.footprints_icon_play, icon(play));
		assertEquals("Quiet 2/2 ", shown());
	}

	private int photoWidth(View card) {
		Bitmap bitmap = ((BitmapDrawable) ((ImageView) card.findViewById(R.id.photo)).getDrawable()).getBitmap();
		return bitmap.getWidth();
	}

	@Test
	public void rotationLaysBothWidgetsOutAgainAndReloadsTheirPictures() throws IOException {
		Fixture.addMany(3);
		start();
		Fixture.swipe(animator(), -250);
		ManipulateSwitcherTemp small = mHost.findViewById(R.id.main_panel);
		assertEquals(250, photoWidth(card()));
		assertEquals(120, photoWidth(small.getCurrentView()));

		RuntimeEnvironment.setQualifiers("+land");
		mController.configurationChange();
		// The same instance after configurationChange shows the activity is not recreated, so both
		// widgets must lay out and reload pictures in place, and position 2/3 survives.
		assertSame(mHost, mController.get());
		Fixture.idle(500);
		// Landscape gives the XL frame 380, its photo 230 and the small frame 190 with a 160-wide
		// bitmap; portrait brings back 300, 250 and 150.
		assertEquals(380, animator().getLayoutParams().width);
		assertEquals(230, card().findViewById(R.id.photo).getLayoutParams().width);
		assertEquals(230, photoWidth(card()));
		assertEquals(190, mHost.findViewById(R.id.widget_frame).getLayoutParams().width);
		assertEquals(160, photoWidth(small.getCurrentView()));
		assertEquals("F1 2/3 ", shown());

		RuntimeEnvironment.setQualifiers("+port");
		mController.configurationChange();
		Fixture.idle(500);
		assertEquals(300, animator().getLayoutParams().width);
		assertEquals(250, photoWidth(card()));
		assertEquals(150, mHost.findViewById(R.id.widget_frame).getLayoutParams().width);
	}
}
