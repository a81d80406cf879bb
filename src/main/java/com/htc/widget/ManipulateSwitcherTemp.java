/*
 * A ViewSwitcher whose child swap is driven by a vertical drag. Once a drag passes a small
 * threshold, it asks OnPrepare whether a next or previous item is allowed and calls showNext. The
 * in and out animations are stretched to Long.MAX_VALUE, and their progress comes from a shared
 * ManipulateInterpolatorTemp fed with the drag distance. On release it finishes the interpolator
 * and cuts the durations to 1 ms. If the drag covered less than half of max, it shows the other
 * child again and reports cancel; otherwise it reports finish. mIsNext records the direction: -1
 * for next (drag up), 1 for previous (drag down), 0 for none.
 */
package com.htc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.ViewSwitcher;

public class ManipulateSwitcherTemp extends ViewSwitcher {
	
	private boolean mDirectionVertical = true;
	private boolean mInManipulation = false;
	
	private GestureDetector mGestureDetector;
	private GestureDetector.OnGestureListener mGestureListener = new GestureDetector.SimpleOnGestureListener() {

		@Override
		public boolean onDown(MotionEvent e) {
			mInManipulation = false;
			mIsNext = 0;
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			// The gesture path always measures Y from the down point, so this is the total
			// displacement rather than the per-event delta.
			float offset = e2.getY() - e1.getY();
			if (Math.abs(offset) > 3) {
				if (!mInManipulation) {
					mInManipulation = true;
					requestDisallowInterceptTouchEvent(true);
					// setDuration, because restrictDuration only shortens and the last release
					// left 1 ms.
					if(mAnimIn != null) mAnimIn.setDuration(Long.MAX_VALUE);
					if(mAnimOut != null) mAnimOut.setDuration(Long.MAX_VALUE);
					
					if (offset < 0) {
						if (mOnPrepare.next()) {
							mInterpolator.reset();
							// With two children, showNext toggles to the other child whichever way
							// the drag goes.
							ManipulateSwitcherTemp.this.showNext();
							mIsNext = -1;
						}
					} else {
						if (mOnPrepare.previous()) {
							mInterpolator.reset();
							ManipulateSwitcherTemp.this.showNext();
							mIsNext = 1;
						}
					}
				} else {
					// Progress updates only while the drag keeps the started sign. For example,
					// mIsNext -1 and offset -40 give a product above 0, so progress becomes 40.
					// When mIsNext is 0, the product is 0 and nothing changes.
					if ((mIsNext * (int)offset)>0) {
						mInterpolator.setCurrentInterpolation(Math.abs(offset));
					}
				}
			}
			// SimpleOnGestureListener returns false here.
			return super.onScroll(e1, e2, distanceX, distanceY);
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			return super.onFling(e1, e2, velocityX, velocityY);
		}
		
	};

	private ManipulateInterpolatorTemp mInterpolator;
	
	private OnPrepare mOnPrepare = new OnPrepare();	
	
	public ManipulateSwitcherTemp(Context context) {
		super(context);
		ensureManipulation();
	}
	
	public ManipulateSwitcherTemp(Context context, AttributeSet attrs) {
		super(context, attrs);
		ensureManipulation();
	}
	
	private void ensureManipulation() {
		// Called from both constructors, after the superclass may already have loaded animations.
		mInterpolator = new ManipulateInterpolatorTemp();
		// Animations set from layout attributes in the superclass constructor came before the
		// interpolator existed.
		if(mAnimIn != null) mAnimIn.setInterpolator(mInterpolator);
		if(mAnimOut != null) mAnimOut.setInterpolator(mInterpolator);
		mGestureDetector = new GestureDetector(mContext, mGestureListener);
	}
	
	public Interpolator getInterpolator() {
		return mInterpolator;
	}
    
    public void setManipulateDirection(boolean isVertical) {
    	mDirectionVertical = isVertical;
   	}

    @Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (mDirectionVertical) {
			// Sets the offset to the full size, clamped to max, so progress reads near full before
			// any drag.
			mInterpolator.setCurrentInterpolation(h);
		} else {
			mInterpolator.setCurrentInterpolation(w);
		}
		
	}

	private float mTouchDown = 0;
    int mIsNext = 0;
	public boolean onTouchEvent(MotionEvent event) {
		
		// Release is handled before the detector sees the event, so revert or commit happens on
		// ACTION_UP and ACTION_CANCEL.
		if ((MotionEvent.ACTION_UP == event.getAction()) 
	      	 		|| (MotionEvent.ACTION_CANCEL == event.getAction())) {
		if (mInManipulation) {
			mInterpolator.finish();
			// With finish() making the interpolator return 1 and the remaining time cut to 1 ms,
			// both animations jump to their end state.
			if(mAnimIn != null) mAnimIn.restrictDuration(1);
			if(mAnimOut != null) mAnimOut.restrictDuration(1);
			
			// With max 100, a 40 px drag is under 50, so it toggles back and calls cancel(dir); a
			// 60 px drag calls finish(dir).
			if ((mIsNext != 0) && (mInterpolator.getCurrentInterpolation() < (mInterpolator.getMaxInterpolation()/2))) {
				ManipulateSwitcherTemp.this.showNext();
				mOnPrepare.cancel(mIsNext);
			}
			else if (mIsNext != 0) {
				mOnPrepare.finish(mIsNext);
			}
		}
	}

		// Both constructors create the detector, so the manual axis-aware path below runs only if
		// it is null.
		if (mGestureDetector != null)
			return mGestureDetector.onTouchEvent(event);
		else {
		float point = 0;
		if (mDirectionVertical) {
			point = event.getY();
		} else {
			point = event.getX();
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mTouchDown = point;	
			mInManipulation = false;
			mIsNext = 0;				
			return true;
		case MotionEvent.ACTION_MOVE:
			float offset = point - mTouchDown;	
			// The fallback path uses the axis chosen by setManipulateDirection and a 5 px
			// threshold.
			if (Math.abs(offset) > 5) {
				if (!mInManipulation) {
					mInManipulation = true;
					requestDisallowInterceptTouchEvent(true);
					if (offset < 0) {					
						if (mOnPrepare.next()) {
							mInterpolator.reset();
							ManipulateSwitcherTemp.this.showNext();
							mIsNext = -1;
						}
					} else {
						if (mOnPrepare.previous()) {
							mInterpolator.reset();
							ManipulateSwitcherTemp.this.showNext();
							mIsNext = 1;
						}
					}
				} else {
					if ((mIsNext * (int)offset)>0) {
						mInterpolator.setCurrentInterpolation(Math.abs(offset));
					}
				}
				return true;
			}
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			if (mInManipulation) {
				mInterpolator.finish();
				if ((mIsNext != 0) && (mInterpolator.getCurrentInterpolation() < (mInterpolator.getMaxInterpolation()/2))) {
				}
				return true;
			}		
			break;	     	 
		}
		}
		return false;		
	}
	
	@Override
	public void setInAnimation(Animation inAnimation) {
	    mAnimIn = inAnimation;
		// Every animation set here receives the shared interpolator; passing null throws
		// NullPointerException at this call.
		inAnimation.setInterpolator(mInterpolator);
		super.setInAnimation(inAnimation);
	}

	@Override
	public void setOutAnimation(Animation outAnimation) {
	    mAnimOut = outAnimation;
		outAnimation.setInterpolator(mInterpolator);
		super.setOutAnimation(outAnimation);
	}

	@Override
	public void setInAnimation(Context context, int resourceID) {
		// Routing through the overrides gives resource-loaded animations the shared interpolator
		// too.
		setInAnimation(AnimationUtils.loadAnimation(context, resourceID));
	}

	@Override
	public void setOutAnimation(Context context, int resourceID) {
		setOutAnimation(AnimationUtils.loadAnimation(context, resourceID));
	}
	private Animation mAnimIn;
	private Animation mAnimOut;
	public void setOnPrepare(OnPrepare prepare) {
		if( prepare == null )
			throw new IllegalArgumentException("Input should not be null");
		mOnPrepare = prepare;
	}

	/**
	 * The default implementation allows both directions and ignores outcomes. Subclasses can veto
	 * a direction by returning false or react to finish and cancel, whose dir argument is mIsNext.
	 */
	public static class OnPrepare {
		public boolean previous() {			
			return true;
		}

		public boolean next() {
			return true;
		}

		public void finish(int dir) {			
		}
		
		public void cancel(int dir) {				
		}
	}

}
