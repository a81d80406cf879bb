/*
 * Maps a clamped drag offset to progress offset/max and keeps it below 1 while dragging. After
 * finish it reports exactly 1 until reset. For example, with max 100 and offset 50 it returns 0.5.
 */
package com.htc.widget;

import android.view.animation.Interpolator;

public class ManipulateInterpolatorTemp implements Interpolator {

	private float mOffset = 0;
	private float mMax = 100;
	private boolean mFinish = false;

	public ManipulateInterpolatorTemp() {
	}
	
	public ManipulateInterpolatorTemp(float maxInterpolation) {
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
		// Offsets are clamped into 0..mMax.
		mOffset = Math.min(mMax, Math.max(0, offsetPixels));
	}

	public float getCurrentInterpolation() {
		return mOffset;
	}

	@Override
	public float getInterpolation(float t) {
		float result = 0;
		if (mFinish) {
			result = 1.0f;
		} else {
			result = (mOffset / mMax);
			// Capping at 0.999 means a full 1.0 is returned only after finish.
			if (result >= 1.0f)
				result = 0.999f;
		}
		return result;
	}
	
	public void reset() {
		mOffset = 0;
		mFinish = false;
	}
	
	public void finish() {
		mFinish = true;
	}
	
}
