/*
 * Extends a footprint with a decoded bitmap of its picture file, sized from the photo_xl dimension
 * resources, plus the cursor row it came from. loadBitmap fills the bitmap, which is cropped in
 * landscape and scaled otherwise. getBitmap reads it, and destroyBitmap recycles it.
 * copyToFootprint copies the record fields into a plain Footprint.
 */
package com.htc.android.footprints.vo;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.htc.footprints.widgets.FootprintUtil;
import com.htc.footprints.widgets.R;

import java.io.File;

public class BitmapFootprint extends Footprint {
	private Context mContext;
	private Bitmap mBufferBmp;
	private int mCursorPos;
	
	public BitmapFootprint(Context context) {
		mContext = context;
		mBufferBmp = null;
		// The cursor position stays -1 until setCursorPos is called.
		mCursorPos = -1;
	}
	
	public boolean loadBitmap(){
		boolean result = false;
		// The old reference is cleared first, so an empty path or a failed decode leaves the
		// bitmap null and returns false.
		mBufferBmp = null;
		if (!TextUtils.isEmpty(mPicPath)){
			int width = mContext.getResources().getDimensionPixelSize(R.dimen.photo_xl_width);
			int height = mContext.getResources().getDimensionPixelSize(R.dimen.photo_xl_height);
			if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				mBufferBmp = FootprintUtil.getCropScaledImage(mBufferBmp,
						1, new File(mPicPath), mContext, 0, 130,
						width, height, true);
			} else {
				mBufferBmp = FootprintUtil.getScaledImage(mBufferBmp,
						1, new File(mPicPath), mContext,
						width, height, true);
			}
			result = (mBufferBmp != null);
		}
		return result;
	}
	
	public void destroyBitmap(){
		// After recycling, getBitmap returns null until the next load.
		if (mBufferBmp != null){
			mBufferBmp.recycle();
			mBufferBmp = null;
		}
	}
	
	public Bitmap getBitmap(){
		return mBufferBmp;
	}
	
	public void copyToFootprint(Footprint footprint){
		// The ID goes through setID because mID is private to Footprint. The context, bitmap and
		// cursor position are not copied.
		footprint.setID(getID());
		footprint.mName     = mName;
		footprint.mTel      = mTel;
		footprint.mAddr     = mAddr;
		footprint.mComment  = mComment;
		footprint.mCategory = mCategory;
		footprint.mCreateTime = mCreateTime;
		footprint.mLatitude  = mLatitude;
		footprint.mLongitude = mLongitude;
		footprint.mSite      = mSite;
		footprint.mRate      = mRate;
		footprint.mDrewableID    = mDrewableID;
		footprint.mVersion       = mVersion;
		footprint.mAudioPath     = mAudioPath;
		footprint.mPicPath       = mPicPath;
		footprint.mAccuracy      = mAccuracy;
		footprint.mPicFileName    = mPicFileName;
		footprint.mAudioFileName  = mAudioFileName;
		footprint.mVoiceSampleLength  = mVoiceSampleLength;
		footprint.mShortDate     = mShortDate;
	}

	public void setCursorPos(int cursorPos) {
		this.mCursorPos = cursorPos;
	}

	public int getCursorPos() {
		return mCursorPos;
	}
}
