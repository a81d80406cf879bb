/*
 * Static helpers that read footprint records from a content provider, compare them with in-memory
 * Footprint objects, decode and scale photos into bitmaps, and load preset footprints from a
 * customization provider. The provider queries here all sort by create_time descending, so a
 * position counts from the newest row, and each query this class opens has its cursor closed
 * before the method returns. Photo helpers decode a file or a placeholder resource and pass it
 * through createScaledBitmap, which draws through copyBitmap with a matrix borrowed from a
 * one-slot static cache. Preset loading runs loadCustomizationData, then byteArray2Bundle, then
 * convertCustomizationFootprintData, which yields one Footprint per valid sub-bundle.
 */
package com.htc.footprints.widgets;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.widget.Toast;

import com.htc.android.footprints.vo.Footprint;

import java.io.File;
import java.util.ArrayList;

public class FootprintUtil {

	private final static String TAG = "FootprintUtil";
	private final static Uri BaseURI = Uri
			.parse("content://com.htc.android.footprints.provider.FootprintContentProvider/footprint");
	static final String sortOrder = FootprintColumns.CREATE_TIME + " desc";

	/**
	 * Holds one Toast across showHint calls, so a new hint replaces the one on screen instead of
	 * queuing behind it; it keeps the context passed on the first call.
	 */
	private static Toast mToast = null;

	private static final String[] FOOTPRINT_PROJECTION = { FootprintColumns.ID,
			FootprintColumns.NAME, FootprintColumns.TEL,
			FootprintColumns.ADDR, FootprintColumns.COMMENT,
			FootprintColumns.CATEGORY, FootprintColumns.CREATE_TIME,
			FootprintColumns.LATITUDE, FootprintColumns.LONGITUDE,
			FootprintColumns.SITE, FootprintColumns.RATE,
			FootprintColumns.DRAWABLE_ID, FootprintColumns.VERSION,
			FootprintColumns.AUDIO_PATH, FootprintColumns.PIC_PATH,
			FootprintColumns.ACCURACY, FootprintColumns.PIC_NAME,
			FootprintColumns.AUDIO_NAME, FootprintColumns.AUDIO_LENGTH, };

	// Cached matrix shared by scaling calls
	private volatile static Matrix sScaleMatrix;

	/**
	 * Instance method returning the same URI as FootprintColumns.CONTENT_URI; the static query
	 * helpers use BaseURI directly.
	 */
	public Uri getBaseURI() {
		return BaseURI;
	}

	/**
	 * Returns true as soon as any of nine fields (name, picture name, address, category, comment,
	 * rate, site, latitude, longitude) of the cursor's current row differs from the footprint. The
	 * caller must position the cursor first, a null argument yields false, and latitude and
	 * longitude are read as ints.
	 */
	public static boolean isFootprintChanged(Footprint footprint, Cursor cur) {
		boolean bIsModify;
		if (cur != null && footprint != null)
			bIsModify = false;
		else
			return false;
		// Null text columns compare through TextUtils.equals; any failure while reading leaves the
		// result as unchanged.
		try {
			if (!TextUtils.equals(cur.getString(cur.getColumnIndexOrThrow(FootprintColumns.NAME)),
					footprint.mName)
					|| !TextUtils.equals(cur.getString(
							cur.getColumnIndexOrThrow(FootprintColumns.PIC_NAME)),
							footprint.mPicFileName)
					|| !TextUtils.equals(cur.getString(
							cur.getColumnIndexOrThrow(FootprintColumns.ADDR)),
							footprint.mAddr)
					|| !TextUtils.equals(cur.getString(
							cur.getColumnIndexOrThrow(FootprintColumns.CATEGORY)),
							footprint.mCategory)
					|| !TextUtils.equals(cur.getString(cur.getColumnIndexOrThrow(FootprintColumns.COMMENT)),
							footprint.mComment)
					|| cur.getInt(cur.getColumnIndexOrThrow(FootprintColumns.RATE)) != footprint.mRate
					|| !TextUtils.equals(cur.getString(cur.getColumnIndexOrThrow(FootprintColumns.SITE)),
							footprint.mSite)
					|| cur.getInt(cur
							.getColumnIndexOrThrow(FootprintColumns.LATITUDE)) != footprint.mLatitude
					|| cur.getInt(cur
							.getColumnIndexOrThrow(FootprintColumns.LONGITUDE)) != footprint.mLongitude)
				bIsModify = true;
		} catch (Exception e) {

		}
		return bIsModify;
	}

	/**
	 * Copies every column of the cursor's current row into fp and returns the same object; the
	 * caller must position the cursor on a row first. getColumnIndexOrThrow raises
	 * IllegalArgumentException if any of the nineteen columns is absent, so a cursor with a
	 * narrower projection cannot be used.
	 */
	public static Footprint fillDataFromCursor(Footprint fp, Cursor cursor) {

		fp.setID(cursor.getInt(cursor
				.getColumnIndexOrThrow(FootprintColumns.ID)));
		fp.mName = cursor.getString(cursor
				.getColumnIndexOrThrow(FootprintColumns.NAME));
		fp.mTel = cursor.getString(cursor
				.getColumnIndexOrThrow(FootprintColumns.TEL));
		fp.mAddr = cursor.getString(cursor
				.getColumnIndexOrThrow(FootprintColumns.ADDR));
		fp.mComment = cursor.getString(cursor
				.getColumnIndexOrThrow(FootprintColumns.COMMENT));
		fp.mCategory = cursor.getString(cursor
				.getColumnIndexOrThrow(FootprintColumns.CATEGORY));
		fp.mCreateTime = cursor.getLong(cursor
				.getColumnIndexOrThrow(FootprintColumns.CREATE_TIME));
		fp.mLatitude = cursor.getInt(cursor
				.getColumnIndexOrThrow(FootprintColumns.LATITUDE));
		fp.mLongitude = cursor.getInt(cursor
				.getColumnIndexOrThrow(FootprintColumns.LONGITUDE));
		fp.mSite = cursor.getString(cursor
				.getColumnIndexOrThrow(FootprintColumns.SITE));
		fp.mRate = cursor.getInt(cursor
				.getColumnIndexOrThrow(FootprintColumns.RATE));
		fp.mDrewableID = cursor.getLong(cursor
				.getColumnIndexOrThrow(FootprintColumns.DRAWABLE_ID));
		fp.mVersion = cursor.getInt(cursor
				.getColumnIndexOrThrow(FootprintColumns.VERSION));
		fp.mAudioPath = cursor.getString(cursor
				.getColumnIndexOrThrow(FootprintColumns.AUDIO_PATH));
		fp.mPicPath = cursor.getString(cursor
				.getColumnIndexOrThrow(FootprintColumns.PIC_PATH));
		fp.mAccuracy = cursor.getInt(cursor
				.getColumnIndexOrThrow(FootprintColumns.ACCURACY));
		fp.mPicFileName = cursor.getString(cursor
				.getColumnIndexOrThrow(FootprintColumns.PIC_NAME));
		fp.mAudioFileName = cursor.getString(cursor
				.getColumnIndexOrThrow(FootprintColumns.AUDIO_NAME));
		fp.mVoiceSampleLength = cursor.getFloat(cursor
				.getColumnIndexOrThrow(FootprintColumns.AUDIO_LENGTH));
		return fp;
	}

	/**
	 * Decodes the file at 1/sampleSize resolution and crops a region that starts at (x, y), with
	 * the bitmap's full width and its height divided by 1.780141844. It then scales that region to
	 * w by h, drawing into destBitmap when it is not null. A missing file gives null, an
	 * undecodable file falls back to the placeholder drawable, and any OutOfMemoryError gives
	 * null.
	 */
	public static Bitmap getCropScaledImage(Bitmap destBitmap, int sampleSize,
			File file, Context context, int x, int y, int w, int h,
			boolean filter) {

		Bitmap bm = null;

		if (file != null && file.exists()) {
			try {
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inDither = false;
				opts.inScaled = false;
				opts.inSampleSize = sampleSize;
				bm = BitmapFactory.decodeFile(file.getAbsolutePath(), opts);

				if (bm == null)
					bm = BitmapFactory.decodeResource(context.getResources(),
							R.drawable.photo_not_available);
			} catch (OutOfMemoryError e) {

				return null;
			}
		}
		if (bm != null) {
			Bitmap bitmap = null;
			try {
				// Example: a decoded bitmap 1780 pixels tall gives a crop height of (int)(1780 /
				// 1.780141844) = 999.
				bitmap = Bitmap.createBitmap(bm, x, y, bm.getWidth(),
						(int) (bm.getHeight() / 1.780141844));
				// The decoded bitmap is recycled as soon as the crop exists, and the crop is
				// recycled after scaling, so only the result stays in memory.
				bm.recycle();
				bm = createScaledBitmap(destBitmap, bitmap, w, h, filter);
				bitmap.recycle();
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				// bm may already be recycled, so null is returned, as for a failed decode.
				if (bitmap != null) {
					bitmap.recycle();
				}
				bm = null;
			}
		}
		return bm;
	}

	/**
	 * Works like getCropScaledImage without the crop, except that a null or missing file also
	 * falls back to the placeholder drawable, so a missing file does not by itself give null.
	 */
	public static Bitmap getScaledImage(Bitmap destBitmap, int sampleSize,
			File file, Context context, int w, int h, boolean filter) {

		Bitmap bm = null;

		if (file != null && file.exists()) {
			try {
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inDither = false; // Disable Dithering mode
				opts.inScaled = false;
				opts.inSampleSize = sampleSize;

				bm = BitmapFactory.decodeFile(file.getAbsolutePath(), opts);

				if (bm == null)
					bm = BitmapFactory.decodeResource(context.getResources(),
							R.drawable.photo_not_available);
			} catch (OutOfMemoryError e) {

				return null;
			}
		}

		Bitmap scaled = null;
		try {
			// bm is null here when file is null or does not exist.
			if (bm == null) {
				bm = BitmapFactory.decodeResource(context.getResources(),
						R.drawable.photo_not_available);
			}

			if (bm != null) {
				scaled = createScaledBitmap(destBitmap, bm, w, h, filter);
				// The source is recycled after scaling; if scaling throws OutOfMemoryError, scaled
				// stays null and null is returned.
				bm.recycle();
			}
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}

		return scaled;
	}

	/**
	 * Draws the region (x, y, width, height) of source through matrix m into a bitmap sized to
	 * that region's mapped bounds, creating an RGB_565 bitmap when destBitmap is null. A
	 * destBitmap that is passed in is drawn into as it is, so anything outside it is clipped.
	 * Example: a 200x100 region with a scale of 0.5 by 1.0 maps to bounds of 100x100.
	 */
	public static Bitmap copyBitmap(Bitmap destBitmap, Bitmap source, int x,
			int y, int width, int height, Matrix m, boolean filter) {
		RectF deviceR = new RectF();

		Canvas canvas = new Canvas();

		Rect srcR = new Rect(x, y, x + width, y + height);
		RectF dstR = new RectF(0, 0, width, height);
		// deviceR is dstR after the matrix, giving where the region lands; its size sets the size
		// of any new bitmap.
		m.mapRect(deviceR, dstR);

		int neww = Math.round(deviceR.width());
		int newh = Math.round(deviceR.height());

		// The bitmap is set before the matrix, because Canvas.setBitmap resets the matrix.
		if (destBitmap == null)
			destBitmap = Bitmap.createBitmap(neww, newh, Bitmap.Config.RGB_565);
		canvas.setBitmap(destBitmap);

		// Shifting by the mapped origin puts the transformed image at (0, 0) even when the matrix
		// moves or flips it into negative coordinates.
		canvas.translate(-deviceR.left, -deviceR.top);
		canvas.concat(m);

		Paint paint = new Paint();
		paint.setFilterBitmap(filter);
		// Rotations or skews leave edges off the pixel grid, so anti-aliasing is turned on only in
		// that case.
		if (!m.rectStaysRect()) {
			paint.setAntiAlias(true);
		}
		canvas.drawBitmap(source, srcR, dstR, paint);

		return destBitmap;
	}

	/**
	 * Scales the whole of src to dstWidth by dstHeight through copyBitmap. The cached matrix is
	 * taken out of sScaleMatrix under the class lock, so two threads never use the same one; a
	 * caller that finds the slot empty makes a new Matrix. Afterwards the matrix is put back only
	 * if the slot is still empty. Example: src 400x300 to 200x150 gives sx = sy = 0.5.
	 */
	public static Bitmap createScaledBitmap(Bitmap dest, Bitmap src,
			int dstWidth, int dstHeight, boolean filter) {

		Matrix m;
		synchronized (FootprintUtil.class) {
			m = sScaleMatrix;
			sScaleMatrix = null;
		}
		if (m == null) {
			m = new Matrix();
		}

		final int width = src.getWidth();
		final int height = src.getHeight();
		final float sx = dstWidth / (float) width;
		final float sy = dstHeight / (float) height;
		m.setScale(sx, sy);

		Bitmap b = copyBitmap(dest, src, 0, 0, width, height, m, filter);
		synchronized (FootprintUtil.class) {
			if (sScaleMatrix == null) {
				sScaleMatrix = m;
			}
		}

		return b;
	}

	/**
	 * The first call creates and shows the Toast; later calls cancel the visible hint, then show
	 * the reused Toast with the new text resource.
	 */
	public static void showHint(Context context, int id) {
		if (mToast == null) {
			mToast = Toast.makeText(context, id, Toast.LENGTH_SHORT);
			mToast.show();
		} else {
			mToast.cancel();
			mToast.setText(id);
			mToast.show();
		}
	}

	/**
	 * Column names of the footprint table served at BaseURI, used with getColumnIndexOrThrow by
	 * the cursor readers here and as keys for most fields of the preset bundles.
	 */
	public static final class FootprintColumns implements BaseColumns {
		public static final Uri CONTENT_URI = BaseURI;
		public static final String ID = "_id";
		public static final String NAME = "name";
		public static final String TEL = "tel";
		public static final String ADDR = "addr";
		public static final String COMMENT = "comment";
		public static final String CATEGORY = "category";
		public static final String CREATE_TIME = "create_time";
		public static final String LATITUDE = "latitude";
		public static final String LONGITUDE = "longitude";
		public static final String SITE = "site";
		public static final String RATE = "rate";
		public static final String DRAWABLE_ID = "drawable_id";
		public static final String VERSION = "version";
		public static final String AUDIO_PATH = "audio_path";
		public static final String PIC_PATH = "pic_path";
		public static final String ACCURACY = "accuracy";
		public static final String PIC_NAME = "pic_name";
		public static final String AUDIO_NAME = "audio_name";
		public static final String AUDIO_LENGTH = "audio_length";
	}

	/**
	 * Returns the row count of a full query, or 0 when the query returns no cursor or no rows.
	 */
	public static int getFootprintCount(Context context) {

		int result = 0;

		Cursor cur = context.getContentResolver().query(BaseURI, null, null,
				null, FootprintUtil.sortOrder);
		if (cur != null) {
			if (cur.moveToFirst()) {
				result = cur.getCount();
			}
			cur.close();
		}

		return result;
	}

	// Get Footprint By Position from Data in the DB
	public static boolean getFootprintbyPosition(Context context,
			Footprint footprint, int position) {

		boolean bSuccess = false;

		// Rows come newest first (create_time descending), so position 0 is the most recent
		// footprint. An out-of-range position leaves footprint untouched and returns false.
		Cursor cursor = context.getContentResolver().query(BaseURI, null,
				null, null, FootprintUtil.sortOrder);
		if (cursor != null) {
			if (cursor.moveToPosition(position)) {
				fillDataFromCursor(footprint, cursor);
				bSuccess = true;
			}
			cursor.close();
		}

		return bSuccess;
	}

	/**
	 * Compares only the create_time of the row at position with cur_footprint, which tells whether
	 * that row is still the same record; its other fields are not compared. Returns false for a
	 * null footprint or a position outside the rows.
	 */
	public static boolean isOriginalFootprint(Context context,
			Footprint cur_footprint, int position) {
		boolean bIsSame = false;
		Cursor cursor = context.getContentResolver().query(BaseURI, null, null,
				null, FootprintUtil.sortOrder);
		if (cursor != null) {

			if ((cursor.moveToPosition(position))
					&& (cursor.getCount() > position) && (position != -1)
					&& (cur_footprint != null)) {
				long cur_create_date = cursor
						.getLong(cursor
								.getColumnIndexOrThrow(FootprintUtil.FootprintColumns.CREATE_TIME));
				if (cur_create_date == cur_footprint.mCreateTime) {
					bIsSame = true;
				}
			}
			cursor.close();
		}
		return bIsSame;
	}

	/**
	 * Runs the same nine-field comparison as isFootprintChanged on the row at position of a fresh
	 * newest-first query. Returns false when the position is out of range, the footprint is null,
	 * or reading a column throws.
	 */
	public static boolean isFootprintDataModified(Context context,
			Footprint cmp_footprint, int position) {
		boolean bIsModify = false;
		Cursor cursor = context.getContentResolver().query(BaseURI, null, null,
				null, FootprintUtil.sortOrder);
		if (cursor != null) {
			if ((cursor.moveToPosition(position))
					&& (cursor.getCount() > position) && (position != -1)
					&& (cmp_footprint != null)) {
				try {
					if (!TextUtils.equals(cursor.getString(
							cursor.getColumnIndexOrThrow(FootprintColumns.NAME)),
							cmp_footprint.mName)
							|| !TextUtils.equals(cursor
									.getString(
											cursor.getColumnIndexOrThrow(FootprintColumns.PIC_NAME)),
									cmp_footprint.mPicFileName)
							|| !TextUtils.equals(cursor.getString(
									cursor.getColumnIndexOrThrow(FootprintColumns.ADDR)),
									cmp_footprint.mAddr)
							|| !TextUtils.equals(cursor.getString(
									cursor.getColumnIndexOrThrow(FootprintColumns.CATEGORY)),
									cmp_footprint.mCategory)
							|| !TextUtils.equals(cursor.getString(cursor.getColumnIndexOrThrow(FootprintColumns.COMMENT)),
									cmp_footprint.mComment)
							|| cursor.getInt(cursor
									.getColumnIndexOrThrow(FootprintColumns.RATE)) != cmp_footprint.mRate
							|| !TextUtils.equals(cursor.getString(
									cursor.getColumnIndexOrThrow(FootprintColumns.SITE)),
									cmp_footprint.mSite)
							|| cursor.getInt(cursor
									.getColumnIndexOrThrow(FootprintColumns.LATITUDE)) != cmp_footprint.mLatitude
							|| cursor.getInt(cursor
									.getColumnIndexOrThrow(FootprintColumns.LONGITUDE)) != cmp_footprint.mLongitude) {
						bIsModify = true;
					}
				} catch (Exception e) {

				}
			}
			cursor.close();
		}
		return bIsModify;
	}

	/**
	 * True only when mAudioPath is non-null, non-empty and names an existing file.
	 */
	public static boolean checkAudioData(Footprint data) {
		if (data == null) {
			return false;
		}
		if (data.mAudioPath == null) {
			return false;
		}
		if (data.mAudioPath.equalsIgnoreCase("")) {
			return false;
		}
		File temp = new File(data.mAudioPath);
		if (temp.exists()) {
			return true;
		}
		return false;
	}

	/**
	 * The first call on a fresh preferences file finds no key, stores false and returns true;
	 * every later call returns the stored value, which this method only ever sets to false. The
	 * static flag is cleared only on that first call.
	 */
	public static boolean isFirstLaunch(Context context) {
		boolean result = false;
		SharedPreferences prefData = context.getSharedPreferences(FootprintsWidgetConstant.PREF_NAME,
				Context.MODE_PRIVATE);
		if (prefData != null) {
			if (!prefData.contains(FootprintsWidgetConstant.PREF_IS_FIRST_LAUNCH)) {
				// commit writes synchronously, so the key exists before the method returns and a
				// second call already sees it.
				prefData.edit()
						.putBoolean(FootprintsWidgetConstant.PREF_IS_FIRST_LAUNCH, false)
						.commit();
				FootprintsWidgetConstant.isFirstLaunch = false;
				result = true;
			} else {
				result = prefData.getBoolean(FootprintsWidgetConstant.PREF_IS_FIRST_LAUNCH,
						false);
			}
		}
		return result;
	}

	/**
	 * Fills footprint from one preset bundle whose values are all strings, parsing numbers with
	 * Long.valueOf and Integer.valueOf. Returns true only when a name, an existing picture file
	 * and create_date are all present. Any exception, such as a missing or non-numeric number or a
	 * null bundle, returns false, and the footprint may be partly filled when false is returned.
	 */
	private static boolean convertCustomizationFootprintData(Bundle customdata,
			Footprint footprint) {
		boolean isTransferData = true;

		try {
			footprint.mName = customdata.getString(FootprintColumns.NAME);
			// The creation time comes from the key create_date, not from the create_time column
			// name.
			footprint.mCreateTime = Long.valueOf(customdata
					.getString("create_date"));
			footprint.mCategory = customdata
					.getString(FootprintColumns.CATEGORY);
			footprint.mAccuracy = Integer.valueOf(customdata
					.getString(FootprintColumns.ACCURACY));
			footprint.mAddr = customdata.getString(FootprintColumns.ADDR);
			footprint.mRate = Integer.valueOf(customdata
					.getString(FootprintColumns.RATE));
			footprint.mLatitude = Integer.valueOf(customdata
					.getString(FootprintColumns.LATITUDE));
			footprint.mLongitude = Integer.valueOf(customdata
					.getString(FootprintColumns.LONGITUDE));
			footprint.mComment = customdata
					.getString(FootprintColumns.COMMENT);
			footprint.mTel = customdata.getString(FootprintColumns.TEL);
			footprint.mSite = customdata.getString(FootprintColumns.SITE);
			File temp = null;
			// Picture and audio paths are stored only if the named file exists; the path is kept
			// absolute and the name is its last component. Example: a bundle naming a missing
			// picture leaves mPicPath as it was on the new Footprint, and the check below then
			// rejects the item.
			if (!TextUtils.isEmpty((String) customdata.get("pic_filename"))) {
				temp = new File(customdata.getString("pic_filename"));
				if (!TextUtils.isEmpty(customdata.getString("pic_filename"))
						&& temp.exists()) {
					footprint.mPicPath = temp.getAbsolutePath();
					footprint.mPicFileName = temp.getName();
				}
			}

			if (!TextUtils.isEmpty((String) customdata.get("audio_filename"))) {
				temp = new File(customdata.getString("audio_filename"));
				if (!TextUtils.isEmpty(customdata.getString("audio_filename"))
						&& temp.exists()) {
					footprint.mAudioFileName = temp.getName();
					footprint.mAudioPath = temp.getAbsolutePath();
				}
			}
			if (!TextUtils.isEmpty(footprint.mName)
					&& !TextUtils.isEmpty(footprint.mPicPath)
					&& !TextUtils.isEmpty(customdata.getString("create_date"))) {
				isTransferData = true;
			} else {
				isTransferData = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			isTransferData = false;
		}
		return isTransferData;
	}

	/**
	 * Reads the preset bundle and converts its sub-bundles into footprints, skipping any that fail
	 * validation; returns an empty list when nothing is available.
	 */
	public static ArrayList<Footprint> getCustomizationData(Context context) {
		final String function = "preset";

		ArrayList<Footprint> list = new ArrayList<Footprint>();
		Bundle allBundle = loadCustomizationData(context, FootprintsWidgetConstant.Customize_URI,
				null);
		if (allBundle != null) {
			Bundle presetBundle = allBundle.getBundle(function);
			if (presetBundle != null) {
				// Sub-bundles are looked up as plenty_set1 up to plenty_setN, where N is the
				// preset bundle's size; for example, size 3 reads plenty_set1, plenty_set2 and
				// plenty_set3. A missing key gives a null item, which the conversion rejects.
				for (int i = 0; i < presetBundle.size(); i++) {
					Footprint footprint = new Footprint();
					Bundle item = presetBundle
							.getBundle("plenty_set" + String.valueOf(i + 1));
					if (convertCustomizationFootprintData(item, footprint)) {
						list.add(footprint);
					}
				}
			}
		}
		return list;
	}

	/**
	 * Queries the customization provider and rebuilds a Bundle from the blob in the value column
	 * of the first row. Returns null when there is no cursor, no row, or any exception while
	 * reading or parsing; the cursor is closed on every path.
	 */
	public static Bundle loadCustomizationData(Context context,
			String customizeURI, String selection) {
		Bundle responseBundle = null;
		Cursor cursor = null;
		try {
			Uri queryUri = Uri.parse(customizeURI);
			ContentResolver resolver = context.getContentResolver();
			cursor = resolver.query(queryUri, null, selection, null, null);
			if (cursor == null) {
				return null;
			}
			if (!cursor.moveToFirst()) {
				cursor.close();
				// Nulling the cursor after closing it keeps the finally block from closing it
				// again.
				cursor = null;
				return null;
			}

			int bundlePosition = cursor.getColumnIndexOrThrow("value");
			byte[] buf = cursor.getBlob(bundlePosition);
			responseBundle = byteArray2Bundle(buf);
		} catch (Exception ex) {
			responseBundle = null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return responseBundle;
	}

	/**
	 * Rebuilds a Bundle from Parcel-marshalled bytes; a null buf throws NullPointerException,
	 * which loadCustomizationData turns into null.
	 */
	private static Bundle byteArray2Bundle(byte[] buf) {
		final Parcel parcel = Parcel.obtain();
		try {
			parcel.unmarshall(buf, 0, buf.length);
			// unmarshall leaves the read position at the end of the data, so it is reset to 0
			// before the Bundle is read.
			parcel.setDataPosition(0);
			Bundle b = new Bundle();
			b.readFromParcel(parcel);
			return b;
		} finally {
			// The pooled Parcel is returned on every path, including when reading throws.
			parcel.recycle();
		}
	}
}
