/*
 * Drives ControlScreen over five footprints with Fixture gestures and checks the results. For the
 * StepListView it checks row order, centring on release, launches, long clicks and closing the
 * cursor. For the panel it checks swipes, row reports, launches and the return to the first row
 * when the data changes. It also checks PictureView's photo, a switcher built from attributes
 * animating on each drag, and the list's drawing order. setUp must register the providers before
 * inserting rows, and insert them before the screen queries.
 */
package com.htc.footprints.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.TextView;

import com.htc.android.footprints.provider.FootprintContentProvider;
import com.htc.android.footprints.vo.Footprint;
import com.htc.widget.ManipulateSwitcherTemp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.IOException;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ControlsTest {
	private ControlScreen mScreen;

	@Before
	public void setUp() throws Exception {
		Fixture.device();
		Fixture.addMany(5);
		mScreen = Robolectric.setupActivity(ControlScreen.class);
		// Lets 500 ms of frames pass so layout settles before any assertion.
		Fixture.idle(500);
	}

	/**
	 * Indexes laid-out children, not adapter positions.
	 */
	private Footprint row(int index) {
		return ((PictureView) mScreen.list.getChildAt(index).findViewById(R.id.picture_view)).getFootprint();
	}

	private static int centre(View view) {
		return view.getTop() + view.getHeight() / 2;
	}

	/**
	 * The next activity mScreen started, or null if none.
	 */
	private Intent started() {
		return shadowOf(mScreen).getNextStartedActivity();
	}

	@Test
	public void stepListShowsPostcardsSnapsTheCentredRowAndOpensTappedOnes() {
		assertEquals("F4", row(0).mName);
		assertEquals("F3", row(1).mName);
		assertNull(mScreen.list.getCurrentFootprint());
		Fixture.touch(mScreen.list, MotionEvent.ACTION_DOWN, 0);
		// Drags up 100 px in ten frame-apart steps, then holds still 250 ms so the lift carries no
		// fling.
		for (int i = 1; i <= 10; i++) {
			Fixture.idle(16);
			Fixture.touch(mScreen.list, MotionEvent.ACTION_MOVE, -10 * i);
		}
		Fixture.idle(250);
		Fixture.touch(mScreen.list, MotionEvent.ACTION_MOVE, -100);
		Fixture.touch(mScreen.list, MotionEvent.ACTION_UP, -100);
		Fixture.idle(1000);
		int selected = mScreen.list.getPosition();
		View centred = mScreen.list.getChildAt(selected - mScreen.list.getFirstVisiblePosition());
		assertEquals(mScreen.list.getHeight() / 2, centre(centred));
		// Reports are position plus one, for example 3 for the selected position 2.
		assertEquals(Integer.valueOf(selected + 1), mScreen.listRows.get(mScreen.listRows.size() - 1));
		assertEquals(2, selected);

		View first = mScreen.list.getChildAt(0);
		// Taps 20 px below the first child's top rather than at the list's centre, so the opened
		// footprint must be that row's.
		mScreen.list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 150, first.getTop() + 20, 0));
		mScreen.list.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 150, first.getTop() + 20, 0));
		Fixture.idle(500);
		Intent detail = started();
		assertEquals("com.htc.android.footprints.activity.FootprintDetailViewActivity", detail.getAction());
		assertEquals(((PictureView) first.findViewById(R.id.picture_view)).getFootprint().mName,
				((Footprint) detail.getParcelableExtra("DATA")).mName);

		Fixture.longPress(mScreen.list);
		assertSame(mScreen.list, mScreen.longClicked);

		// The cursor is fetched before release() so its isClosed state can still be checked
		// afterwards.
		Cursor cursor = ((android.widget.CursorAdapter) mScreen.list.getAdapter()).getCursor();
		mScreen.list.release();
		assertTrue(cursor.isClosed());
	}

	private ManipulateSwitcherTemp switcher() {
		return mScreen.findViewById(R.id.switcher);
	}

	private String shown() {
		return ((TextView) switcher().getCurrentView().findViewById(R.id.footprint_name)).getText().toString();
	}

	@Test
	public void panelSwipesReportsRowsOpensTheShownOneAndGoesBackOnAChange() throws InterruptedException {
		assertEquals("F4", shown());
		assertEquals("F3", ((TextView) switcher().getNextView().findViewById(R.id.footprint_name)).getText().toString());
		// Trace against the reported rows [2, 3, 2]: the 30 px drag and the first 80 px drag down
		// leave F4 and report nothing; then F3 (2), F2 (3), and back to F3 (2).
		Fixture.swipe(switcher(), -30);
		Fixture.swipe(switcher(), 80);
		assertEquals("F4", shown());
		Fixture.swipe(switcher(), -80);
		assertEquals("F3", shown());
		Fixture.swipe(switcher(), -80);
		Fixture.swipe(switcher(), 80);
		assertEquals("F3", shown());
		assertEquals(List.of(2, 3, 2), mScreen.panelRows);

		Fixture.tap(switcher());
		Intent detail = started();
		assertEquals("F3", ((Footprint) detail.getParcelableExtra("DATA")).mName);
		// F3 is row 1, one below the newest.
		assertEquals(1, detail.getIntExtra("EXTRA_ITEM_IDX", -1));

		ContentValues rename = new ContentValues();
		rename.put(FootprintManager.FootprintColumns.NAME, "Renamed");
		// join() makes the rename finish before the 500 ms of frames in which the panel must
		// react.
		Thread update = new Thread(() -> Fixture.resolver().update(FootprintContentProvider.CONTENT_URI, rename,
				"name=?", new String[] { "F0" }));
		update.start();
		update.join();
		Fixture.idle(500);
		// After the change the panel is back at row 0, reported as 1, and shows F4.
		assertEquals(0, mScreen.panel.getPosition());
		assertEquals(Integer.valueOf(1), mScreen.panelRows.get(mScreen.panelRows.size() - 1));
		assertEquals("F4", shown());
		assertEquals(View.VISIBLE, switcher().getCurrentView().getVisibility());
		Fixture.tap(switcher());
		assertEquals("F4", ((Footprint) started().getParcelableExtra("DATA")).mName);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void postcardPhotoFillsItsWindowWhenItsFootprintCameBeforeTheLayout() throws IOException {
		Bitmap red = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		red.eraseColor(Color.RED);
		Footprint footprint = new Footprint();
		footprint.mPicPath = Fixture.picture("red", red).getPath();
		PictureView view = new PictureView(mScreen);
		// The footprint is set before measure and layout, the order the test name covers.
		view.setFootprint(footprint, 0, 0);
		view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 300, 400);
		Bitmap shown = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(shown));
		// The two sampled points lie in opposite parts of the 300 by 400 window, and both must be
		// red from the 100 by 100 picture.
		assertEquals(Color.RED, shown.getPixel(30, 50));
		assertEquals(Color.RED, shown.getPixel(255, 275));
	}

	@Test
	public void switcherFromALayoutAnimatesWithEveryDrag() {
		// The in and out animations come from an attribute set, the path that inflating from a
		// layout takes.
		ManipulateSwitcherTemp switcher = new ManipulateSwitcherTemp(mScreen, Robolectric.buildAttributeSet()
				.addAttribute(android.R.attr.inAnimation, "@android:anim/fade_in")
				.addAttribute(android.R.attr.outAnimation, "@android:anim/fade_out").build());
		switcher.addView(new View(mScreen));
		switcher.addView(new View(mScreen));
		mScreen.setContentView(switcher, new ViewGroup.LayoutParams(300, 200));
		Fixture.idle(100);
		// Two drags in a row, so the second checks that the animation starts again after the first
		// has settled.
		for (int drag = 0; drag < 2; drag++) {
			Fixture.touch(switcher, MotionEvent.ACTION_DOWN, 0);
			for (int i = 1; i <= 10; i++) {
				Fixture.idle(16);
				Fixture.touch(switcher, MotionEvent.ACTION_MOVE, -4 * i);
			}
			Fixture.idle(600);
			Animation in = switcher.getCurrentView().getAnimation();
			Transformation shown = new Transformation();
			// A 40 px drag held 600 ms must leave the in animation still running, at about 0.4
			// alpha.
			assertTrue(in.getTransformation(AnimationUtils.currentAnimationTimeMillis(), shown));
			assertEquals(0.4f, shown.getAlpha(), 0.01f);
			Fixture.touch(switcher, MotionEvent.ACTION_UP, -40);
			Fixture.idle(500);
		}
	}

	@Test
	public void stepListDrawsEarlierRowsOnTopAndThePanelReportsZeroWhenEmpty() {
		int last = mScreen.list.getChildCount() - 1;
		// Drawing step 0 draws the last child and the last step draws child 0, so earlier rows end
		// up on top.
		assertEquals(last, mScreen.list.getChildDrawingOrder(0));
		assertEquals(0, mScreen.list.getChildDrawingOrder(last));

		// With an empty cursor, setPosition(0) reports 0 rather than 1.
		mScreen.panel.setCursor(new MatrixCursor(new String[] { "_id" }));
		mScreen.panel.setPosition(0);
		assertEquals(Integer.valueOf(0), mScreen.panelRows.get(mScreen.panelRows.size() - 1));
		mScreen.panel.setCursor(mScreen.query());
		mScreen.panel.setPosition(2);
		assertEquals(Integer.valueOf(3), mScreen.panelRows.get(mScreen.panelRows.size() - 1));
	}
}
