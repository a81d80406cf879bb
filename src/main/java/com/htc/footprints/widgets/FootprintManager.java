/*
 * Reads footprint records from a content provider through one lazily opened cursor, sorted newest
 * create_time first, and copies rows into Footprint objects. Most instance methods begin with
 * connectDatabase, which queries only when the cursor is null or closed, so the rows seen stay
 * fixed until closeDatabase closes it. Positions are indices into that sorted order, and the
 * methods move the one shared cursor, so getPosition reports wherever the last call left it. The
 * comparison methods check a caller's Footprint against the row at a position, either as a yes/no
 * answer or as bit flags naming which of name, picture and audio changed.
 */
package com.htc.footprints.widgets;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.util.Log;

import com.htc.android.footprints.vo.Footprint;

/**
 * Each instance owns one cursor over the provider's footprint rows; the caller opens it through
 * connectDatabase and releases it with closeDatabase.
 */
public class FootprintManager {
	private static final String TAG = "FootprintManager";
	/**
	 * Every query in this class goes to this address; FootprintColumns.CONTENT_URI takes its value
	 * once, when that nested class is initialized.
	 */
	static Uri FOOTPRINT_URI = Uri.parse("content://com.htc.android.footprints.provider.FootprintContentProvider/footprint");
	/**
	 * Column names of the footprint table; ID is the same "_id" name that BaseColumns declares,
	 * which Android cursor adapters expect.
	 */
	public final static class FootprintColumns implements BaseColumns {
		public final static Uri CONTENT_URI = FOOTPRINT_URI;
		public final static String ID = "_id";
		public final static String NAME = "name";
		public static final String TEL 	= "tel";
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
	 * Each of these 19 columns is read by fillDataFromCursor through getColumnIndexOrThrow, so
	 * dropping one here makes that method throw IllegalArgumentException.
	 */
	private static final String[] FOOTPRINT_PROJECTION = new String[] {
		FootprintColumns.ID,
		FootprintColumns.NAME,
		FootprintColumns.TEL,
		FootprintColumns.ADDR,
		FootprintColumns.COMMENT,
		FootprintColumns.CATEGORY,
		FootprintColumns.CREATE_TIME,
		FootprintColumns.LATITUDE,
		FootprintColumns.LONGITUDE,
		FootprintColumns.SITE,
		FootprintColumns.RATE,
		FootprintColumns.DRAWABLE_ID,
		FootprintColumns.VERSION,
		FootprintColumns.AUDIO_PATH,
		FootprintColumns.PIC_PATH,
		FootprintColumns.ACCURACY,
		FootprintColumns.PIC_NAME,
		FootprintColumns.AUDIO_NAME,
		FootprintColumns.AUDIO_LENGTH,
	};
	
	/**
	 * Shared by all instance methods; its row position changes whenever one of them calls
	 * moveToPosition.
	 */
	private Cursor mCursor = null;
	private Context mContext = null; 
	
	
	/**
	 * Newest first: position 0 is the row with the largest create_time, so after a requery a newly
	 * inserted footprint shifts each older row up by one position.
	 */
	final String sortOrder = "create_time desc";
	private int mPosition = -1;
	private int mCount = 0;
	public FootprintManager (Context context){
		this.mContext = context;
	}
	/**
	 * Queries only when there is no open cursor, so repeated calls are cheap and keep the same
	 * snapshot; returns false when the resolver hands back null.
	 */
	public boolean connectDatabase(){
		if ( mCursor == null || mCursor.isClosed() ){
			mCursor = mContext.getContentResolver().query(FOOTPRINT_URI, FOOTPRINT_PROJECTION, null, null, sortOrder);
		}
		if ( mCursor == null || mCursor.isClosed() ){
			return false;
		}
		return true;

	}
	
	/**
	 * Closes without clearing mCursor; the next connectDatabase then sees isClosed and queries
	 * afresh, which is how new or edited rows become visible. Returns true in every case.
	 */
	public boolean closeDatabase(){
		if ( mCursor != null && !mCursor.isClosed() ){
			mCursor.close();
		}
		return true;
	}
	
	public int getCount(){
		connectDatabase();
		return mCursor.getCount();
	}
	
	/**
	 * On a freshly queried cursor, before any move, this is -1.
	 */
	public int getPosition(){
		connectDatabase();
		return mCursor.getPosition();
	}
	/**
	 * Tells whether the row at position still has the same create_time as cur_footprint, meaning
	 * it was not displaced by rows added or removed since the footprint was read.
	 */
	public boolean isOriginalFootprint(Footprint cur_footprint, int position){
		this.connectDatabase();
		boolean result = false;
		// moveToPosition returns false for any index outside 0..count-1, so -1 or a too-large
		// position yields false without reading a column.
		if ( this.mCursor.moveToPosition(position) ){
			if ( this.mCursor.getCount() > position ){
				if ( position != -1 && cur_footprint != null ){
					// For example, a footprint read from position 2 with create_time 5000 counts
					// as original only while row 2 still holds 5000.
					if (this.mCursor.getLong(mCursor.getColumnIndexOrThrow(FootprintColumns.CREATE_TIME)) == cur_footprint.mCreateTime){
						result = true;
					}
					
				}
			}
		}
		return result;
	}
	
	/**
	 * The context argument is not read. Returns true when the row differs from cmp_footprint in
	 * name, picture name, address, category, comment, rate, site, latitude or longitude; audio
	 * fields are not compared.
	 */
	public boolean isFootprintDataModified(Context context, Footprint cmp_footprint, int position){
		this.connectDatabase();
		boolean result = false;
		if ( this.mCursor.moveToPosition(position) ){
			if ( this.mCursor.getCount() > position ){
				if ( position != -1 && cmp_footprint != null ){
					// TextUtils.equals takes null text columns, so a row with one still compares.
					try {
						if( !TextUtils.equals(this.mCursor.getString(mCursor.getColumnIndexOrThrow(FootprintColumns.NAME)), cmp_footprint.mName) ||
							!TextUtils.equals(this.mCursor.getString(mCursor.getColumnIndexOrThrow(FootprintColumns.PIC_NAME)), cmp_footprint.mPicFileName) || 
							!TextUtils.equals(this.mCursor.getString(mCursor.getColumnIndexOrThrow(FootprintColumns.ADDR)), cmp_footprint.mAddr) ||
							!TextUtils.equals(this.mCursor.getString(mCursor.getColumnIndexOrThrow(FootprintColumns.CATEGORY)), cmp_footprint.mCategory) ||
							!TextUtils.equals(this.mCursor.getString(mCursor.getColumnIndexOrThrow(FootprintColumns.COMMENT)), cmp_footprint.mComment) ||
							this.mCursor.getInt(mCursor.getColumnIndexOrThrow(FootprintColumns.RATE)) != cmp_footprint.mRate ||
							!TextUtils.equals(this.mCursor.getString(mCursor.getColumnIndexOrThrow(FootprintColumns.SITE)), cmp_footprint.mSite) ||
							this.mCursor.getInt(mCursor.getColumnIndexOrThrow(FootprintColumns.LATITUDE)) != cmp_footprint.mLatitude||
							this.mCursor.getInt(mCursor.getColumnIndexOrThrow(FootprintColumns.LONGITUDE)) != cmp_footprint.mLongitude 							
							   ){ 
							result = true;
						}
					} catch(Exception e){
						
					}					
				}
			}
		}
		// An exception during the comparison, such as a column absent from the cursor, is caught
		// and leaves false, so that case reads as unmodified.
		return result;
	}

	/**
	 * Same checks as the overload above plus AUDIO_PATH, so a changed recording on its own also
	 * counts as modified.
	 */
	public boolean isFootprintDataModified(Footprint cmp_footprint, int position){
		this.connectDatabase();
		boolean result = false;
		if ( this.mCursor.moveToPosition(position) ){
			if ( this.mCursor.getCount() > position ){
				if ( position != -1 && cmp_footprint != null ){
					try {
						if( !TextUtils.equals(this.mCursor.getString(mCursor.getColumnIndexOrThrow(FootprintColumns.NAME)), cmp_footprint.mName) ||
							!TextUtils.equals(this.mCursor.getString(mCursor.getColumnIndexOrThrow(FootprintColumns.PIC_NAME)), cmp_footprint.mPicFileName) || 
							!TextUtils.equals(this.mCursor.getString(mCursor.getColumnIndexOrThrow(FootprintColumns.ADDR)), cmp_footprint.mAddr) ||
							!TextUtils.equals(this.mCursor.getString(mCursor.getColumnIndexOrThrow(FootprintColumns.CATEGORY)), cmp_footprint.mCategory) ||
							!TextUtils.equals(this.mCursor.getString(mCursor.getColumnIndexOrThrow(FootprintColumns.COMMENT)), cmp_footprint.mComment) ||
							!TextUtils.equals(this.mCursor.getString(mCursor.getColumnIndexOrThrow(FootprintColumns.AUDIO_PATH)), cmp_footprint.mAudioPath)||
							this.mCursor.getInt(mCursor.getColumnIndexOrThrow(FootprintColumns.RATE)) != cmp_footprint.mRate ||
							!TextUtils.equals(this.mCursor.getString(mCursor.getColumnIndexOrThrow(FootprintColumns.SITE)), cmp_footprint.mSite) ||
							this.mCursor.getInt(mCursor.getColumnIndexOrThrow(FootprintColumns.LATITUDE)) != cmp_footprint.mLatitude||
							this.mCursor.getInt(mCursor.getColumnIndexOrThrow(FootprintColumns.LONGITUDE)) != cmp_footprint.mLongitude 							
							   ){ 
							result = true;
						}
					} catch(Exception e){
						
					}					
				}
			}
		}
		return result;
	}
	
	/**
	 * Distinct bits, so one int can carry several changes: name and audio both changed gives 1 | 4
	 * = 5.
	 */
	public final static int NAME_MODIFIED = 1;
	public final static int PICTURE_MODIFIED = 2;
	public final static int AUDIO_MODIFIED = 4;
	/**
	 * Builds the flags from name, picture name and audio path only; returns 0 when nothing
	 * differs, when the position is out of range or when cmp_footprint is null.
	 */
	public int getFootprintDataModifyFlag(Footprint cmp_footprint, int position){
		this.connectDatabase();
		
		int result = 0;
		if ( this.mCursor.moveToPosition(position) ){
			if ( this.mCursor.getCount() > position ){
				if ( position != -1 && cmp_footprint != null ){
					try {
						if( !TextUtils.equals(this.mCursor.getString(mCursor.getColumnIndexOrThrow(FootprintColumns.NAME)), cmp_footprint.mName)  ){ 
							result |= NAME_MODIFIED;
						}
						
						String curPicName = this.mCursor.getString(mCursor.getColumnIndexOrThrow(FootprintColumns.PIC_NAME));
						// Cases traced: stored null or "" with new "a.jpg" sets the bit; stored
						// "a.jpg" with new null sets it; stored "" with new null also sets it,
						// since "".equals(null) is false; stored null with new null or "" does
						// not.
						if ( (TextUtils.isEmpty(curPicName) && !TextUtils.isEmpty(cmp_footprint.mPicFileName)) ||
								(curPicName != null && !curPicName.equals(cmp_footprint.mPicFileName)) ) { 
							result |= PICTURE_MODIFIED;
						}
						
						String curAudioPath= this.mCursor.getString(mCursor.getColumnIndexOrThrow(FootprintColumns.AUDIO_PATH));
						// Same rule as for the picture name, applied to the stored audio path.
						if ( (TextUtils.isEmpty(curAudioPath) && !TextUtils.isEmpty(cmp_footprint.mAudioPath)) ||
								(curAudioPath != null && !curAudioPath.equals(cmp_footprint.mAudioPath)) ) { 
							result |= AUDIO_MODIFIED;
						}						

					
					} catch(Exception e){
						Log.d(TAG, String.valueOf(e.getMessage()));
						// A failure discards any bits already set, for instance a NAME_MODIFIED
						// found before the exception.
						result = 0;
					}					
				}
			}
		}		
		
		return result;
	}
	
	/**
	 * Copies the row at cur_pos into the caller's footprint and returns true; when cur_pos is out
	 * of range it returns false and leaves footprint untouched. The context argument is not read.
	 */
	public boolean getFootprintbyPosition(Context context, Footprint footprint,	int cur_pos) {		
		boolean result = false;
		this.connectDatabase();
		if ( this.mCursor.moveToPosition(cur_pos) ){
			fillDataFromCursor(footprint, this.mCursor);			
			result = true;
		}			

		return result;
	}
	
	/**
	 * Unlike the overload above, this does not call connectDatabase, so the cursor must already be
	 * open.
	 */
	public boolean getFootprintbyPosition(Footprint footprint,	int cur_pos) {		
		boolean result = false;
		if ( this.mCursor.moveToPosition(cur_pos) ){
			fillDataFromCursor(footprint, this.mCursor);			
			result = true;
		}			

		return result;
	}
	
	/**
	 * Reads the cursor's current row, so the caller must position it first; the cursor needs every
	 * column in FOOTPRINT_PROJECTION or getColumnIndexOrThrow throws partway through, leaving
	 * earlier fields already overwritten.
	 */
	public static Footprint fillDataFromCursor (Footprint footprint, Cursor cursor){
		footprint.setID(cursor.getInt(cursor.getColumnIndexOrThrow(FootprintColumns.ID)) );
		footprint.mName = cursor.getString(cursor.getColumnIndexOrThrow(FootprintColumns.NAME));
		footprint.mTel = cursor.getString(cursor.getColumnIndexOrThrow(FootprintColumns.TEL));
		footprint.mAddr = cursor.getString(cursor.getColumnIndexOrThrow(FootprintColumns.ADDR));
		footprint.mComment = cursor.getString(cursor.getColumnIndexOrThrow(FootprintColumns.COMMENT));
		footprint.mCategory = cursor.getString(cursor.getColumnIndexOrThrow(FootprintColumns.CATEGORY));
		footprint.mCreateTime = cursor.getLong(cursor.getColumnIndexOrThrow(FootprintColumns.CREATE_TIME));
		// Latitude and longitude are read as whole ints, the same way the comparison methods read
		// them.
		footprint.mLatitude = cursor.getInt(cursor.getColumnIndexOrThrow(FootprintColumns.LATITUDE));
		footprint.mLongitude = cursor.getInt(cursor.getColumnIndexOrThrow(FootprintColumns.LONGITUDE));
		footprint.mSite = cursor.getString(cursor.getColumnIndexOrThrow(FootprintColumns.SITE));
		footprint.mRate = cursor.getInt(cursor.getColumnIndexOrThrow(FootprintColumns.RATE));
		footprint.mDrewableID = cursor.getLong(cursor.getColumnIndexOrThrow(FootprintColumns.DRAWABLE_ID));
		footprint.mVersion = cursor.getInt(cursor.getColumnIndexOrThrow(FootprintColumns.VERSION));
		footprint.mAudioPath = cursor.getString(cursor.getColumnIndexOrThrow(FootprintColumns.AUDIO_PATH));
		footprint.mPicPath = cursor.getString(cursor.getColumnIndexOrThrow(FootprintColumns.PIC_PATH));
		footprint.mAccuracy = cursor.getInt(cursor.getColumnIndexOrThrow(FootprintColumns.ACCURACY));
		footprint.mPicFileName = cursor.getString(cursor.getColumnIndexOrThrow(FootprintColumns.PIC_NAME));
		footprint.mAudioFileName = cursor.getString(cursor.getColumnIndexOrThrow(FootprintColumns.AUDIO_NAME));
		// The audio_length column is read as a float into mVoiceSampleLength.
		footprint.mVoiceSampleLength = cursor.getFloat(cursor.getColumnIndexOrThrow(FootprintColumns.AUDIO_LENGTH));
		
		// Returns the same instance it was given, so a call can both fill and pass on a Footprint.
		return footprint;
	}
	
}
