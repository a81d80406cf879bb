/*
 * Stand-in for the device's customization settings provider, which no registry serves: a small
 * working replacement backed by SQLite that stores and returns one "value" blob per setting, at
 * content://customization_settings/SettingTable/<setting name>. The host side registers it under
 * AUTHORITY.
 */
package com.htc.customization;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

public class CustomizationSettingsProvider extends ContentProvider {
	public static final String AUTHORITY = "customization_settings";
	private static final String TABLE = "SettingTable";

	private SQLiteOpenHelper mHelper;

	@Override
	public boolean onCreate() {
		mHelper = new SQLiteOpenHelper(getContext(), "customization.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE " + TABLE + " (name TEXT PRIMARY KEY, value BLOB)");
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
		return mHelper.getReadableDatabase().query(TABLE, projection, "name=?",
				new String[] { uri.getLastPathSegment() }, null, null, sortOrder);
	}

	/** Stores values' "value" blob as the setting that the uri names, replacing an earlier one. */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		ContentValues row = new ContentValues(values);
		row.put("name", uri.getLastPathSegment());
		mHelper.getWritableDatabase().insertWithOnConflict(TABLE, null, row,
				SQLiteDatabase.CONFLICT_REPLACE);
		return uri;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return mHelper.getWritableDatabase().delete(TABLE, "name=?",
				new String[] { uri.getLastPathSegment() });
	}

	@Override
	public String getType(Uri uri) {
		return "vnd.android.cursor.item/vnd.setting";
	}
}
