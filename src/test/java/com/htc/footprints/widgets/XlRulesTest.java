/*
 * Checks, outside the host, the rules the XL widget's parts follow. It covers how one
 * ManipulateInterpolator shares its values among the calls of a frame during a drag and after
 * release, and how MultiAnimator rotates its cards. It also covers how PictureImageViewXL lays out
 * name and count, and what PlayButton reports. Listener calls collect in mEvents in order, so
 * assertions check both what was reported and how often.
 */
package com.htc.footprints.widgets;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.htc.android.footprints.vo.BitmapFootprint;
import com.htc.widget.ManipulateInterpolator;
import com.htc.widget.MultiAnimator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

/** The rules that the XL widget rests on. */
@RunWith(RobolectricTestRunner.class)
public class XlRulesTest {
	private final Context mContext = RuntimeEnvironment.getApplication();
	private final List<Object> mEvents = new ArrayList<>();

	private ManipulateInterpolator interpolator() {
		ManipulateInterpolator interpolator = new ManipulateInterpolator(240);
		interpolator.setOnInterpolatorListener(forward -> mEvents.add(forward));
		interpolator.setDataIndex(0, 10, 0);
		return interpolator;
	}

	/** One frame: a new t, then the calls of the other animations in the same frame. */
	private static float[] frame(ManipulateInterpolator interpolator, float t, int calls) {
		float[] values = new float[calls];
		for (int i = 0; i < calls; i++) {
			values[i] = interpolator.getInterpolation(t);
		}
		return values;
	}

	@Test
	public void dragGivesTheRotateValueToTheFirstCallsOfAFrameAndTheCurrentOneAfter() {
		ManipulateInterpolator interpolator = interpolator();
		interpolator.reset();
		interpolator.setCurrentInterpolation(120);
		// During a drag only the last call of a frame gets the current value, 0.5625 at 120 here,
		// and the five earlier calls get 0.
		assertArrayEquals(new float[] { 0, 0, 0, 0, 0, 0.5625f }, frame(interpolator, 0.1f, 6), 1e-6f);
		interpolator.setCurrentInterpolation(230);
		float[] values = frame(interpolator, 0.2f, 6);
		// In this frame the first call is tied to the last by 4v − 3: a last value of 0.9 would
		// need a first value of 0.6.
		assertEquals(4 * values[5] - 3, values[0], 1e-6f);
		interpolator.setCurrentInterpolation(500);
		assertArrayEquals(new float[] { 1, 1 }, frame(interpolator, 0.3f, 2), 0);

		interpolator.setBackgroundAnimation(true);
		interpolator.setCurrentInterpolation(120);
		// With the background animation on, one more call comes before the current value: six
		// zeros instead of five.
		assertArrayEquals(new float[] { 0, 0, 0, 0, 0, 0, 0.5625f }, frame(interpolator, 0.4f, 7), 1e-6f);
		interpolator.setDataIndex(8, 10, 0);
		// At data index 8 the current value already comes at the third call, and no listener event
		// fires during any of the drag.
		assertArrayEquals(new float[] { 0, 0, 0.5625f }, frame(interpolator, 0.5f, 3), 1e-6f);
		assertEquals(0, mEvents.size());
	}

	/**
	 * Time keeps growing across release calls, so each release's frames come after those of the
	 * one before.
	 */
	private float mTime;

	/** Twenty frames after a release at offset, then the value of one more frame. */
	private float release(ManipulateInterpolator interpolator, float offset, boolean fling) {
		mEvents.clear();
		interpolator.reset(offset);
		// finish is called twice, and the listener assertions then require a single report for
		// both calls.
		interpolator.finish(fling);
		interpolator.finish(fling);
		for (int i = 0; i < 20; i++) {
			frame(interpolator, mTime += 0.01f, 3);
		}
		return interpolator.getInterpolation(mTime += 0.01f);
	}

	@Test
	public void finishGoesBackUnderTheThresholdAndForwardOverItTellingTheListenerOnce() {
		ManipulateInterpolator interpolator = interpolator();
		// Released at 30 without a fling the value settles at 0 and reports false; at 60 it
		// settles at 1 and reports true; a fling from 0 also goes to 1.
		assertEquals(0, release(interpolator, 30, false), 0);
		assertEquals(List.of(false), mEvents);
		assertEquals(1, release(interpolator, 60, false), 0);
		assertEquals(List.of(true), mEvents);
		assertEquals(1, release(interpolator, 0, true), 0);
		assertEquals(List.of(true), mEvents);

		interpolator.forceNoUpdateInterpolation(true);
		interpolator.setCurrentInterpolation(30);
		// After forceNoUpdateInterpolation(true), setting 30 no longer moves the value, which
		// stays at the 1 the fling left.
		assertEquals(1, interpolator.getInterpolation(mTime += 0.01f), 0);
	}

	private PictureImageViewXL card() {
		View child = LayoutInflater.from(mContext).inflate(R.layout.picture_image_view_xl, null);
		return new PictureImageViewXL(mContext, child);
	}

	@Test
	public void animatorRotatesItsDrawingOrderWithNextAndPrevious() {
		MultiAnimator animator = new MultiAnimator(mContext);
		PictureImageViewXL[] cards = { card(), card(), card() };
		// Cards are added from index 2 down to 0, yet the display is cards[0] with cards[1] and
		// cards[2] after it, so position follows the index, not the order of adding.
		for (int i = 2; i >= 0; i--) {
			animator.addPictureView(i, cards[i]);
		}
		assertEquals(2, animator.getChildDrawingOrder(3, 2));
		assertSame(cards[0], animator.getDisplayView());
		assertSame(cards[1], animator.getViewBySequence(1));
		assertSame(cards[2], animator.getViewBySequence(2));

		// getNextView rotates forward and returns the card now after the display: display
		// cards[1], next cards[2], and the old display cards[0] at sequence -1.
		assertSame(cards[2], animator.getNextView());
		assertSame(cards[1], animator.getDisplayView());
		assertSame(cards[2], animator.getViewBySequence(1));
		assertSame(cards[0], animator.getViewBySequence(-1));

		assertSame(cards[0], animator.getNextView());
		assertEquals(1, animator.getChildDrawingOrder(3, 2));
		assertSame(cards[2], animator.getDisplayView());
		assertSame(cards[0], animator.getViewBySequence(1));

		// getPreviousView instead returns the new display card: cards[1], then cards[0].
		assertSame(cards[1], animator.getPreviousView());
		assertSame(cards[1], animator.getDisplayView());
		assertSame(cards[2], animator.getViewBySequence(1));
		assertSame(cards[0], animator.getPreviousView());
		assertSame(cards[0], animator.getDisplayView());

		animator.removeAllViews();
		animator.clearAllChildAnimationCache();
		animator.addPictureView(0, cards[1]);
		assertSame(cards[1], animator.findPictureView(cards[1].getChildView()));
	}

	private static int width(View view) {
		return ((RelativeLayout.LayoutParams) view.getLayoutParams()).width;
	}

	@Test
	public void cardCountsFromOneAndGivesTheNameThePlayButtonsRoomWithoutAudio() throws Exception {
		PictureImageViewXL card = card();
		View child = card.getChildView();
		BitmapFootprint footprint = new BitmapFootprint(mContext);
		footprint.mName = "Place";
		footprint.mAudioPath = Fixture.audio("voice").getPath();
		card.setFootprint(footprint, 2, 10);
		TextView count = child.findViewById(R.id.count);
		// Position 2 of 10 shows as 3/10 with a trailing space. With audio the name is 190 wide
		// and the count starts at 163; without audio both grow by 48, to 238 and 211, and the play
		// button is gone.
		assertEquals("3/10 ", count.getText().toString());
		assertEquals(190, width(child.findViewById(R.id.footprint_name)));
		assertEquals(163, ((RelativeLayout.LayoutParams) count.getLayoutParams()).leftMargin);
		assertEquals(View.VISIBLE, card.getPlayButton().getVisibility());

		footprint.mAudioPath = null;
		card.setFootprint(footprint, 0, 0);
		card.setFootprint(footprint, 0, 0);
		assertEquals("", count.getText().toString());
		assertEquals(238, width(child.findViewById(R.id.footprint_name)));
		assertEquals(211, ((RelativeLayout.LayoutParams) count.getLayoutParams()).leftMargin);
		assertEquals(View.GONE, card.getPlayButton().getVisibility());

		card.showDateCount();
		footprint.mAudioPath = Fixture.audio("voice").getPath();
		card.setFootprintWithoutSetBitmap(footprint, 1, 10);
		assertEquals(190, width(child.findViewById(R.id.footprint_name)));
		assertEquals(163, ((RelativeLayout.LayoutParams) count.getLayoutParams()).leftMargin);
	}

	@Test
	public void playButtonReportsEachRealStateChangeOnce() throws Exception {
		PlayButton button = new PlayButton(mContext);
		button.setOnStateChangedListener(new PlayButton.OnStateChangedListener() {
			@Override
			public void onStateChanged(int state) {
				mEvents.add(state);
			}

			@Override
			public void onError(int error) {
				mEvents.add("error " + error);
			}
		});
		button.performClick();
		button.stopPlayback();
		assertEquals(List.of(), mEvents);

		BitmapFootprint footprint = new BitmapFootprint(mContext);
		footprint.mAudioPath = Fixture.audio("voice").getPath();
		button.setFootprintData(footprint);
		button.performClick();
		button.performClick();
		button.performClick();
		Fixture.idle(2500);
		// Play, pause and play again are reported, then IDLE_STATE after the 2500 ms idle.
		assertEquals(List.of(PlayButton.PLAYING_STATE, PlayButton.PAUSE_STATE, PlayButton.PLAYING_STATE,
				PlayButton.IDLE_STATE), mEvents);

		// This clip lasts 2000 ms, prepares at once and fails 500 ms in; IDLE_STATE is reported
		// before the error, and the next click plays again.
		ShadowMediaPlayer.MediaInfo broken = new ShadowMediaPlayer.MediaInfo(2000, 0);
		broken.scheduleErrorAtOffset(500, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(footprint.mAudioPath), broken);
		mEvents.clear();
		button.performClick();
		Fixture.idle(1000);
		button.performClick();
		assertEquals(List.of(PlayButton.PLAYING_STATE, PlayButton.IDLE_STATE, "error " + PlayButton.INTERNAL_ERROR,
				PlayButton.PLAYING_STATE), mEvents);

		button.stopPlayback();
		mEvents.clear();
		footprint.mAudioPath = Fixture.picture("not-audio").getPath();
		button.setFootprintData(footprint);
		button.performClick();
		// A file that is not audio reports only the error, with no PLAYING_STATE before it.
		assertEquals(List.of("error " + PlayButton.INTERNAL_ERROR), mEvents);
	}
}
