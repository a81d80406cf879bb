/*
 * Stand-in for the footprint app's content provider, which belongs to another app that no registry
 * serves: a small working replacement backed by SQLite, with the 19 columns that
 * FootprintManager.FootprintColumns names. It answers query, insert, update and delete with the
 * caller's projection, selection and sort order, and when its data changes it notifies the
 * cursors' observers and broadcasts "Footprints.dataChanged", as the footprint app does.
 * The host side registers it under AUTHORITY.
 */
package com.htc.android.footprints.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.htc.footprints.widgets.FootprintManager.FootprintColumns;

public class FootprintContentProvider extends ContentProvider {
	public static final String AUTHORITY = "com.htc.android.footprints.provider.FootprintContentProvider";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/footprint");
	public static final String ACTION_DATA_CHANGED = "Footprints.dataChanged";
	private static final String TABLE = "footprint";

	private SQLiteOpenHelper mHelper;

	@Override
	public boolean onCreate() {
		mHelper = new SQLiteOpenHelper(getContext(), "footprints.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE " + TABLE + " (" + FootprintColumns.ID
						+ " INTEGER PRIMARY KEY AUTOINCREMENT, "
						+ FootprintColumns.NAME + " TEXT, " + FootprintColumns.TEL + " TEXT, "
						+ FootprintColumns.ADDR + " TEXT, " + FootprintColumns.COMMENT + " TEXT, "
						+ FootprintColumns.CATEGORY + " TEXT, " + FootprintColumns.CREATE_TIME + " INTEGER, "
						+ FootprintColumns.LATITUDE + " INTEGER, " + FootprintColumns.LONGITUDE + " INTEGER, "
						+ FootprintColumns.SITE + " TEXT, " + FootprintColumns.RATE + " INTEGER, "
						+ FootprintColumns.DRAWABLE_ID + " INTEGER, " + FootprintColumns.VERSION + " INTEGER, "
						+ FootprintColumns.AUDIO_PATH + " TEXT, " + FootprintColumns.PIC_PATH + " TEXT, "
						+ FootprintColumns.ACCURACY + " INTEGER, " + FootprintColumns.PIC_NAME + " TEXT, "
						+ FootprintColumns.AUDIO_NAME + " TEXT, " + FootprintColumns.AUDIO_LENGTH + " REAL)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		Cursor cursor = mHelper.getReadableDatabase().query(TABLE, projection, selection,
				selectionArgs, null, null, sortOrder);
		cursor.setNotificationUri(getContext().getContentResolver(), CONTENT_URI);
		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = mHelper.getWritableDatabase().insert(TABLE, null, values);
		if (id < 0) {
			return null;
		}
		dataChanged();
		return ContentUris.withAppendedId(CONTENT_URI, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int count = mHelper.getWritableDatabase().update(TABLE, values, selection, selectionArgs);
		if (count > 0) {
			dataChanged();
		}
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = mHelper.getWritableDatabase().delete(TABLE, selection, selectionArgs);
		if (count > 0) {
			dataChanged();
		}
		return count;
	}

	@Override
	public String getType(Uri uri) {
		return "vnd.android.cursor.dir/vnd.footprint";
	}

	private void dataChanged() {
		getContext().getContentResolver().notifyChange(CONTENT_URI, null);
		getContext().sendBroadcast(new Intent(ACTION_DATA_CHANGED));
	}
}
