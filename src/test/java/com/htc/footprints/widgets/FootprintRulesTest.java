/*
 * Checks the rules the small widget uses. These are FootprintManager's comparison of a Footprint
 * with the provider row at a position, and FootprintUtil's audio check and preset parsing. They
 * also cover PictureImageView's date pattern and trimming, and Footprint's parcel round trip.
 * setUp mounts storage and registers the providers before each test.
 */
package com.htc.footprints.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.provider.Settings;
import android.widget.TextView;

import com.htc.android.footprints.vo.Footprint;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;

/** The rules that the small widget rests on. */
@RunWith(RobolectricTestRunner.class)
public class FootprintRulesTest {
	private final Context mContext = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		Fixture.device();
	}

	@Test
	public void modifyFlagsAndOriginalFootprintCompareWithTheRowAtAPosition() throws Exception {
		// F0 and F1 differ in name and picture but neither has audio, so comparing the row read at
		// 0 with position 1 sets exactly NAME_MODIFIED and PICTURE_MODIFIED.
		Fixture.addMany(2);
		FootprintManager manager = new FootprintManager(mContext);
		Footprint shown = new Footprint();
		// Returns true and fills shown from the row at position 0.
		assertTrue(manager.getFootprintbyPosition(mContext, shown, 0));
		assertEquals(0, manager.getFootprintDataModifyFlag(shown, 0));
		assertTrue(manager.isOriginalFootprint(shown, 0));

		assertEquals(FootprintManager.NAME_MODIFIED | FootprintManager.PICTURE_MODIFIED,
				manager.getFootprintDataModifyFlag(shown, 1));
		assertFalse(manager.isOriginalFootprint(shown, 1));
		// Positions 2 and -1 lie outside the two rows and never count as original.
		assertFalse(manager.isOriginalFootprint(shown, 2));
		assertFalse(manager.isOriginalFootprint(shown, -1));

		shown.mName = "Renamed";
		// Against its own row, a new name and an audio path set exactly NAME_MODIFIED and
		// AUDIO_MODIFIED.
		shown.mAudioPath = "/voice.amr";
		assertEquals(FootprintManager.NAME_MODIFIED | FootprintManager.AUDIO_MODIFIED,
				manager.getFootprintDataModifyFlag(shown, 0));
		shown.mPicFileName = null;
		// With the picture file name cleared as well, all three differences give 7. Position 5 has
		// no row and gives 0, not a flag.
		assertEquals(7, manager.getFootprintDataModifyFlag(shown, 0));
		assertEquals(0, manager.getFootprintDataModifyFlag(shown, 5));

		Footprint edited = new Footprint();
		assertTrue(manager.getFootprintbyPosition(mContext, edited, 0));
		assertFalse(manager.isFootprintDataModified(edited, 0));
		// Only the rate differs here, yet both overloads, with or without a context, report a
		// modification.
		edited.mRate = 5;
		assertTrue(manager.isFootprintDataModified(edited, 0));
		assertTrue(manager.isFootprintDataModified(mContext, edited, 0));
	}

	@Test
	public void audioCountsOnlyWhenItsFileExists() throws Exception {
		Footprint footprint = new Footprint();
		// A null footprint, no path, an empty path and a missing file all fail; only a file that
		// exists, as Fixture.audio writes, counts.
		assertFalse(FootprintUtil.checkAudioData(null));
		assertFalse(FootprintUtil.checkAudioData(footprint));
		footprint.mAudioPath = "";
		assertFalse(FootprintUtil.checkAudioData(footprint));
		footprint.mAudioPath = "/no/such/voice.amr";
		assertFalse(FootprintUtil.checkAudioData(footprint));
		footprint.mAudioPath = Fixture.audio("voice").getPath();
		assertTrue(FootprintUtil.checkAudioData(footprint));
	}

	/**
	 * Every value, numbers included, is put as a string; create_date is Fixture.TIME in text.
	 */
	private static Bundle record(String name, String picture, String rate) {
		Bundle item = new Bundle();
		item.putString("name", name);
		item.putString("create_date", String.valueOf(Fixture.TIME));
		item.putString("accuracy", "10");
		item.putString("rate", rate);
		item.putString("latitude", "25");
		item.putString("longitude", "121");
		item.putString("pic_filename", picture);
		return item;
	}

	@Test
	public void presetRecordsNeedANameAnExistingPictureAndNumbers() throws Exception {
		String picture = Fixture.picture("preset").getPath();
		// Of four records only the first survives: a null name, a picture that does not exist and
		// a rate of "four" each drop one.
		SmallWidgetTest.presets(record("Kept", picture, "4"), record(null, picture, "4"),
				record("No picture", picture + ".gone", "4"), record("Bad rate", picture, "four"));
		ArrayList<Footprint> presets = FootprintUtil.getCustomizationData(mContext);
		assertEquals(1, presets.size());
		Footprint kept = presets.get(0);
		assertEquals("Kept", kept.mName);
		assertEquals(Fixture.TIME, kept.mCreateTime);
		assertEquals(4, kept.mRate);
		assertEquals(121, kept.mLongitude);
		// mPicPath comes back as the absolute path and mPicFileName as its last part.
		assertEquals(new File(picture).getAbsolutePath(), kept.mPicPath);
		assertEquals("preset.png", kept.mPicFileName);
	}

	/**
	 * Writes the system DATE_FORMAT setting, then makes the view reread it, and returns the shown
	 * date text.
	 */
	private String date(PictureImageView view, String pattern) {
		Settings.System.putString(mContext.getContentResolver(), Settings.System.DATE_FORMAT, pattern);
		view.updateDateFormat();
		return ((TextView) view.findViewById(R.id.date)).getText().toString();
	}

	@Test
	public void dateDropsTheYearOnlyWhenThePatternNamesTheWeekday() {
		PictureImageView view = new PictureImageView(mContext, R.layout.picture_image_view_small);
		Footprint footprint = new Footprint();
		footprint.mName = "Place";
		footprint.mCreateTime = Fixture.TIME;
		view.setFootprint(footprint);
		// Patterns that name the weekday drop the year, as does no pattern at all; "MM/dd/yyyy",
		// without a weekday, keeps it.
		assertEquals("Sun, Sep 13", date(view, null));
		assertEquals("Sun, Sep 13", date(view, "EE, MMM d, yyyy"));
		assertEquals("09-13 Sun", date(view, "yyyy-MM-dd EE"));
		assertEquals("13.09. Sun", date(view, "dd.MM.yyyy EE"));
		assertEquals("09/13/2020", date(view, "MM/dd/yyyy"));

		// ", MMM d, " cut at 9 loses its outer separators; "MMM d" cut at 3 keeps "MMM"; ", -" and
		// a limit of 0 leave the text unchanged.
		assertEquals("MMM d", view.trimSomeChars(", MMM d, ", 9));
		assertEquals("MMM", view.trimSomeChars("MMM d", 3));
		assertEquals(", -", view.trimSomeChars(", -", 3));
		assertEquals("abc", view.trimSomeChars("abc", 0));
	}

	@Test
	public void footprintReadsBackFromItsParcelFieldByField() {
		Footprint footprint = new Footprint();
		footprint.setID(7);
		footprint.mName = "Name";
		footprint.mTel = "123";
		footprint.mAddr = "Street 1";
		footprint.mComment = "Comment";
		footprint.mCategory = "Food";
		footprint.mCreateTime = Fixture.TIME;
		footprint.mLatitude = 25;
		footprint.mLongitude = 121;
		footprint.mSite = "site";
		footprint.mRate = 4;
		footprint.mDrewableID = 9;
		footprint.mVersion = 2;
		footprint.mAudioPath = "/a.amr";
		footprint.mPicPath = "/p.jpg";
		footprint.mPicFileName = "p.jpg";
		footprint.mAudioFileName = "a.amr";
		footprint.mVoiceSampleLength = 1.5f;
		footprint.mAccuracy = 30;
		Parcel parcel = Parcel.obtain();
		footprint.writeToParcel(parcel, 0);
		// The parcel is rewound to the start before reading back.
		parcel.setDataPosition(0);
		Footprint back = Footprint.CREATOR.createFromParcel(parcel);
		assertEquals(7, back.getID());
		assertEquals("Name", back.mName);
		assertEquals("123", back.mTel);
		assertEquals("Street 1", back.mAddr);
		assertEquals("Comment", back.mComment);
		assertEquals("Food", back.mCategory);
		assertEquals(Fixture.TIME, back.mCreateTime);
		assertEquals(25, back.mLatitude);
		assertEquals(121, back.mLongitude);
		assertEquals("site", back.mSite);
		assertEquals(4, back.mRate);
		assertEquals(9, back.mDrewableID);
		assertEquals(2, back.mVersion);
		assertEquals("/a.amr", back.mAudioPath);
		assertEquals("/p.jpg", back.mPicPath);
		assertEquals("p.jpg", back.mPicFileName);
		assertEquals("a.amr", back.mAudioFileName);
		assertEquals(1.5f, back.mVoiceSampleLength, 0);
		assertEquals(30, back.mAccuracy);
		// mShortDate was never set yet reads back as "".
		assertEquals("", back.mShortDate);
		// Reading stops exactly at the data's end, so no written field was left unread.
		assertEquals(parcel.dataSize(), parcel.dataPosition());
	}
}
