/*
 * Holds one footprint record in public fields and is Parcelable, so it can travel in an Intent
 * extra. Equality and hashing depend only on the ID. The parcel constructor must read fields in
 * exactly the order writeToParcel writes them.
 */
package com.htc.android.footprints.vo;

import android.os.Parcel;
import android.os.Parcelable;

public class Footprint implements Parcelable {

	public static final int LOCATION_SOURCE_NO = 0;
	public static final int LOCATION_SOURCE_NETWORK = 1;
	public static final int LOCATION_SOURCE_GPS = 2;
	public static final int LOCATION_SOURCE_MAP = 3;

	/**
	 * The ID stays -1 until setID is called, so every footprint without an ID compares equal.
	 */
	private int mID = -1;
	public String mName;
	public String mTel;
	public String mAddr;
	public String mComment;
	public String mCategory;
	public long mCreateTime;
	public int mLatitude;
	public int mLongitude;
	public String mSite;
	public int mRate;
	public long mDrewableID;
	public int mVersion;
	public String mAudioPath;
	public String mPicPath;
	public String mPicFileName;
	public String mAudioFileName;
	public float mVoiceSampleLength = 0f;
	public int mAccuracy;
	public String mShortDate;

	public Footprint() {
	}

	/**
	 * Mirrors writeToParcel step by step. mRate is written twice and read twice, and the second
	 * read sets the final value.
	 */
	private Footprint(Parcel in) {
		mID = in.readInt();
		mName = in.readString();
		mTel = in.readString();
		mAddr = in.readString();
		mComment = in.readString();
		mCategory = in.readString();

		mCreateTime = in.readLong();
		mLatitude = in.readInt();
		mLongitude = in.readInt();
		mSite = in.readString();
		mRate = in.readInt();
		mDrewableID = in.readLong();
		mVersion = in.readInt();
		mAudioPath = in.readString();
		mPicPath = in.readString();
		mRate = in.readInt();
		mPicFileName = in.readString();
		mAudioFileName = in.readString();
		mVoiceSampleLength = in.readFloat();
		mAccuracy = in.readInt();
		mShortDate = in.readString();
	}

	public int getID() {
		return mID;
	}

	public void setID(int id) {
		mID = id;
	}

	@Override
	public boolean equals(Object o) {
		// The argument must be a Footprint, since it is cast directly.
		return mID == ((Footprint) o).getID();
	}

	@Override
	public int hashCode() {
		// Uses the ID, keeping hashing consistent with equals.
		return mID;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeInt(mID);
		parcel.writeString(mName);
		parcel.writeString(mTel);
		parcel.writeString(mAddr);
		parcel.writeString(mComment);
		parcel.writeString(mCategory);

		parcel.writeLong(mCreateTime);
		parcel.writeInt(mLatitude);
		parcel.writeInt(mLongitude);
		parcel.writeString(mSite);
		parcel.writeInt(mRate);
		parcel.writeLong(mDrewableID);
		parcel.writeInt(mVersion);

		parcel.writeString(mAudioPath);

		parcel.writeString(mPicPath);
		parcel.writeInt(mRate);

		parcel.writeString(mPicFileName);
		parcel.writeString(mAudioFileName);

		parcel.writeFloat(mVoiceSampleLength);

		parcel.writeInt(mAccuracy);
		if (mShortDate == null) {
			// A null short date is replaced with "" on this object before it is written, so the
			// receiver always gets a non-null string.
			mShortDate = "";
		}
		parcel.writeString(mShortDate);
	}

	/**
	 * Parcelable requires this factory to rebuild footprints and arrays from a parcel.
	 */
	public static final Creator<Footprint> CREATOR = new Creator<Footprint>() {
		public Footprint createFromParcel(Parcel in) {
			return new Footprint(in);
		}

		public Footprint[] newArray(int size) {
			return new Footprint[size];
		}
	};
}
