/*
 * Turns a drag distance into animation progress while a finger moves, and after release steps that
 * progress toward 1 or 0 on each new frame. Callers feed setCurrentInterpolation during a drag,
 * call reset to enter drag mode, and call finish to switch to stepping mode. getInterpolation
 * reads mOffset and mMax and updates two outputs, mCurrentInterpolator and mRotateInterpolator. A
 * repeated query with the same t does not advance state. Depending on the position set by
 * setDataIndex, such a repeat returns the rotate value for the first few rounds and the current
 * value after that. The listener hears once per reset cycle when stepping reaches an end.
 */
package com.htc.widget;

import android.view.animation.Interpolator;

public class ManipulateInterpolator implements Interpolator {
	private static final String TAG = "ManipulateInterpolator";
	private static final float FORWARD_THRESHOLD = 0.3f;
	private static final int TRANSLATE_ANIMATION_START_INDEX = 5;
	
	public interface InterpolatorListener {
		void onInterpolatorEnd(boolean background);
	}
	
	private InterpolatorListener mInterpolatorListener;
	private boolean mInterpolatorEnd = false;
	
	private float mOffset = 0;
	private float mMax;
	private boolean mChanged = false;
	/**
	 * Last t seen. It starts at -1, outside the usual 0..1 input range, so the first query takes
	 * the new-frame branch.
	 */
	private float mFactor = -1;
	private boolean mForward = false;
	private boolean mNoUpdateInterpolation = false;
	/**
	 * Number of same-t repeats that keep returning the rotate value before switching to the
	 * current value; setBackgroundAnimation adds one.
	 */
	private int mTranslateAnimationStartIndex = TRANSLATE_ANIMATION_START_INDEX;
	private boolean mHasBackgroundAnimation = false;
	
	public ManipulateInterpolator() {
		mMax = 200;
	}
	
	public ManipulateInterpolator(float maxInterpolation) {
		if (maxInterpolation <= 0)
			throw new IllegalArgumentException("The max interpolation should be greater than 0");
		mMax = maxInterpolation;
	}

	public void setMaxInterpolation(float max) {
		if (max <= 0)
			throw new IllegalArgumentException("The max interpolation should be greater than 0");
		mMax = max;
	}
	
	public float getMaxInterpolation() {
		return mMax;
	}

	public void setCurrentInterpolation(float offsetPixels) {
		mChanged = true;
		// Negative offsets clamp to 0. The upper bound is applied later, when getInterpolation
		// caps the ratio at 1.
		mOffset = offsetPixels < 0 ? 0 : offsetPixels;
	}

	public float getCurrentInterpolation() {
		return mOffset;
	}
	
	public void forceNoUpdateInterpolation(boolean set){
		
		mNoUpdateInterpolation = set;
	}
	
	/**
	 * mDataIndex, mCount and mDir come from setDataIndex; mRounds counts repeated queries with the
	 * same t.
	 */
	private int mDataIndex = 0, mCount = 0, mRounds = 0, mDir = 0;
	private float mCurrentInterpolator = 1.0f;
	private float mRotateInterpolator = 1.0f;
	/**
     * Interpolate the offset value.
     * 
     */
	@Override
	public float getInterpolation(float t) {
		if(mNoUpdateInterpolation){
			
			// While frozen, every query returns the last current value and no state moves.
			return mCurrentInterpolator;
		}

		float result = 0;
		if(mFinish)
	    {
	    	// A repeat of the last t counts a round instead of stepping. For example, with mDir 0
	    	// and mDataIndex equal to mCount-2, the first repeat (mRounds 1) returns rotate and
	    	// later repeats return current.
	    	if (t == mFactor) {
				mRounds ++;
				if ((mDir == 0 && mDataIndex == mCount-2) || (mDir == 1 && mDataIndex == mCount-1)) {
					if (mRounds < 2) {										
						result = mRotateInterpolator;
					} else {												
						result = mCurrentInterpolator;
					}	
				} else {	
					if (mRounds < mTranslateAnimationStartIndex) {
						result = mRotateInterpolator;
					} else {												
						result = mCurrentInterpolator;
					}							
				}			
			} else {
				mRounds = 0;			
				mFactor = t;
				if (mForward) {
					if (mCurrentInterpolator < 1.0f) {
						// The gap to 1 shrinks by a factor of 3.2 per new frame. From 0 the
						// sequence is 0.6875, 0.902, 0.970, then 0.990, which exceeds 0.98 and
						// snaps to 1.
						mCurrentInterpolator = (mCurrentInterpolator + 2.2f)/3.2f;
						// Rotate stays 0 until current reaches 0.64; after that it keeps 60% of
						// its gap to 1 per step. For example, from 0 it moves to 0.4.
						if(mCurrentInterpolator < 0.64){
							mRotateInterpolator = 0.0f;
						}else{
							mRotateInterpolator = (mRotateInterpolator * 1.5f + 1.0f)/2.5f;
						}
						if(mCurrentInterpolator > 0.98f){
							mRotateInterpolator = 1.f;
							mCurrentInterpolator = 1.f;
							// mInterpolatorEnd guards the callback so it fires once until the next
							// reset; true marks a forward end.
							if (!mInterpolatorEnd && mInterpolatorListener != null) {
								mInterpolatorListener.onInterpolatorEnd(true);
							}
							mInterpolatorEnd = true;
						}
					} else {
						mRotateInterpolator = 1.f;
						mCurrentInterpolator = 1.f;
						if (!mInterpolatorEnd && mInterpolatorListener != null) {
							mInterpolatorListener.onInterpolatorEnd(true);
						}
						mInterpolatorEnd = true;
					}
					result = mRotateInterpolator;
				} else {
					// Backward mode falls linearly by 0.1 per new frame and rotate tracks current.
					// For example, 0.25 goes to 0.15, then 0.05, then below 0, where it clamps to
					// 0 and reports false.
					mCurrentInterpolator -= 0.1f;
					mRotateInterpolator = mCurrentInterpolator;
					if (mCurrentInterpolator <= 0) {
						mRotateInterpolator = 0.0f;
						mCurrentInterpolator = 0;
						if (!mInterpolatorEnd && mInterpolatorListener != null) {
							mInterpolatorListener.onInterpolatorEnd(false);
						}
						mInterpolatorEnd = true;
					}
					result = mRotateInterpolator;
				}
			}
	    }
		else{//get interpolation by offset and width.
			if (t == mFactor) {
				mRounds ++;
				if ((mDir == 0 && mDataIndex == mCount-2) || (mDir == 1 && mDataIndex == mCount-1)) {
					if (mRounds < 2) {										
						result = mRotateInterpolator;
					} else {												
						result = mCurrentInterpolator;
					}	
				} else {	
					if (mRounds < mTranslateAnimationStartIndex) {
						result = mRotateInterpolator;
					} else {												
						result = mCurrentInterpolator;
					}							
				}
			} else {
				mRounds = 0;			
				mFactor = t;
				if (mChanged) {
					// calculate how many percents now
					mCurrentInterpolator = mOffset/mMax;
					if(mCurrentInterpolator>0) mCurrentInterpolator = (mCurrentInterpolator*7+1)/8;
					if(mCurrentInterpolator < 0.75){
						mRotateInterpolator = 0.0f;
					}else{
						mRotateInterpolator = mCurrentInterpolator*4 - 3;
					}
					// Offsets beyond mMax give a ratio above 1, so both outputs clamp to 1.
					if(mCurrentInterpolator > 1.0f){
						mRotateInterpolator = 1.f;
						mCurrentInterpolator = 1.f;
					}
				
					mChanged = false;
				}
				result = mRotateInterpolator;
			}
		}
		
		return result;
	}
	 /**
     * Reset the offset and interpolation.
     * 
     */
	public void reset(){
		mOffset = 0;
		mFinish = false;		
		mInterpolatorEnd = false;		
		// Setting mChanged makes the next drag-mode frame recompute from offset 0, which leaves
		// both outputs at 0.
		mChanged = true;		
		mRotateInterpolator = 0;
		mCurrentInterpolator = 0;
	}
	
	public void reset(float offset) {
		mOffset = offset;
		mFinish = false;
		mInterpolatorEnd = false;
		mChanged = true;
		//Reset the interpolation by the offset of view.
		mCurrentInterpolator = mOffset/mMax;
		if(mCurrentInterpolator>0) mCurrentInterpolator = (mCurrentInterpolator*7+1)/8;
		mRotateInterpolator = mCurrentInterpolator;
		if(mCurrentInterpolator > 1.0f){
			mRotateInterpolator = 1.f;
			mCurrentInterpolator = 1.f;
		}
	}
	
	/**
	 * Starts true, so a fresh instance steps frames until reset is called.
	 */
	private boolean mFinish = true;
	private long mStartFinishTime;
	
	 /**
     * Force to finish the interpolation when release.
     * 
     */
	public void finish(){
		// Runs unconditionally and always chooses forward, even if finishing is already under way.
		mStartFinishTime = System.currentTimeMillis();
		mFinish = true;
		mForward = true;
	}
	
	public void finish(boolean forward) {
		// Ignored while already finishing. A backward request goes backward only below 0.3
		// progress: 0.25 reverses, while 0.5 still completes forward.
		if (!mFinish) {
			mStartFinishTime = System.currentTimeMillis();
			mFinish = true;
			if (forward) {
				mForward = true;
			} else {
				if(mCurrentInterpolator<FORWARD_THRESHOLD) mForward = false;
				else mForward = true;
			}
		}
	}
	
	public void setOnInterpolatorListener(InterpolatorListener l) {
		mInterpolatorListener = l;
	}
	
	/**
     * Set the data index for translation animation.
     * 
     */
	public void setDataIndex(int index, int count, int dir) {
		mDataIndex = index;
		mCount = count;
		mDir = dir;
	}
	
	 /**
     * Force to set the offset and interpolation to truth value when the translation animation is applied.
     * 
     */
	public void forceInterpolationToMax() {
		mRotateInterpolator = 1.f;
		mCurrentInterpolator = 1.f;
		// Keeps getCurrentInterpolation consistent with the forced full progress.
		mOffset = mMax;
	}
	
	public void forceInterpolationToZero() {
		mRotateInterpolator = 0.f;
		mCurrentInterpolator = 0.f;
		mOffset = 0;
	}
	
	public void setBackgroundAnimation(boolean set) {
		mHasBackgroundAnimation = set;
		if (set) {
			// Allows one extra rotate-valued repeat round before the current value is returned.
			mTranslateAnimationStartIndex = TRANSLATE_ANIMATION_START_INDEX + 1;
		} else {
			mTranslateAnimationStartIndex = TRANSLATE_ANIMATION_START_INDEX;
		}
	}
}
