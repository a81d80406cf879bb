/*
 * A FrameLayout that stacks picture child views and rotates which one is drawn on top by
 * offsetting the drawing order with mFromtIdx instead of reordering children. getNextView and
 * getPreviousView move that offset and the mIsInBottom flag. showOnly starts the per-depth out
 * animations given to setMultiOutAnimation. findPictureView maps a child back to the
 * PictureImageViewXL registered through addPictureView, in a four-slot array.
 */
package com.htc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import com.htc.footprints.widgets.PictureImageViewXL;

public class MultiAnimator extends FrameLayout{
	
	private final static  String TAG="MultiAnimator";
	int mChildCount; //Child View count
	int mCurrentIndex; //The index of the currently displayed data
	int mDataCount;    //The count of all the data
	boolean mFirstTime=true;
	boolean mAnimateFirstTime=true;
	boolean hasPlayType=false;
	boolean isShowNextChild=false;
	Animation [] mOutAnimations=null;
	/**
	 * Offset added to each drawing position, wrapped by mChildCount.
	 */
	private int mFromtIdx = 0;
	/**
	 * True when the displayed child is the last one drawn; false when it is the one drawn just
	 * before it.
	 */
	boolean mIsInBottom = true;
	int mPreviousCount = 0;
	int mNextCount = 0;
	private PictureImageViewXL[] mPictureView = new PictureImageViewXL[4];
	
	public MultiAnimator(Context context) {
		super(context);
		initViewAnimator();
	}
    
	public MultiAnimator(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViewAnimator();
    }

    private void initViewAnimator() {
		// draw children in the order given by getChildDrawingOrder
		mGroupFlags|= FLAG_USE_CHILD_DRAWING_ORDER;
	}
    /**
     * Set the count of data.
     * @param count
     */
    public void setDataCount(int count){
    	mDataCount=count;
    }
    /**
     * Set the index of current data.
     * @param index
     */
    public void setCurrentDataIndex(int index){
    	this.mCurrentIndex=index;
    }
    
    private Animation.AnimationListener mInnerAnimationListener = new Animation.AnimationListener() {

		public void onAnimationEnd(Animation animation) {			
			for (int i =0; i < mChildCount; i++) { 
			   View view = MultiAnimator.this.getChildAt(i);
			   view.destroyDrawingCache();
			}
		}

		@Override
		public void onAnimationRepeat(Animation animation) {			
			
		}

		@Override
		public void onAnimationStart(Animation animation) {
			
		}	
	};
    
    public void clearAllChildAnimation() {
		for (int i= 0; i < mChildCount; i++) {
			// i walks drawing positions from bottom to top; index is the child at that position.
			int index = getChildDrawingOrder(mChildCount ,i);						
			final View v = getChildAt(index);
			final Animation a = v.getAnimation();
			if (a != null ){
				v.clearAnimation();
			}
			
			// Only the displayed child stays visible.
			if (mIsInBottom ? ((i != mChildCount-1))
					: (i != mChildCount-2) ){
				v.setVisibility(View.INVISIBLE);
			}else{
				v.setVisibility(View.VISIBLE);
			}		
		}
		
	}
    
    public void clearAllChildAnimationCache() {
    	for (int i =0; i < mChildCount; i++) { 
 		   View view = MultiAnimator.this.getChildAt(i);
 		   view.destroyDrawingCache();
 		}
	}
    
    public void setDisplayedChild() {
    	if(hasPlayType){
    		showOnly(0);
    	}
	}
    
    public void setVisibleChild(){
    	if(hasPlayType){
    		showOnly(0);
    	}
    }
    
    public void showNext(){
    	isShowNextChild=true;
    	setVisibleChild();
    }
    public void showPrevious(){
    	setVisibleChild();
    }
    
    public boolean isShowNext(){
    	return isShowNextChild;
    }
    
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
    	super.addView(child, index, params);    	
    	// Every added child starts hidden with its drawing cache enabled, and the count is
    	// refreshed.
    	child.setVisibility(View.INVISIBLE);
    	child.setDrawingCacheEnabled(true);
    	mChildCount = this.getChildCount();
    }
    
    public void setMultiOutAnimation(Animation [] out){
    	hasPlayType=true;
    	// showOnly indexes this array by mChildCount-i-1, so it needs at least mChildCount
    	// entries.
    	mOutAnimations=out;
    }
    
    public int getChildDrawingOrder(int childCount, int idx) {
    	int result = idx + mFromtIdx;
    	 
    	// Uses mChildCount, not the childCount argument. For example, with 4 children and
    	// mFromtIdx 2, positions 0..3 draw children 2, 3, 0, 1.
    	return  (result<mChildCount)? result : result%mChildCount;
    }
    
    private void bring2Front() {
    	// Needs at least one child; with none, the integer modulo throws ArithmeticException.
    	mFromtIdx = ++mFromtIdx%mChildCount;
    }
    
    private void bring2Back() {
    	// Adding mChildCount keeps the result non-negative: with 4 children, 0 becomes 3.
    	mFromtIdx = (--mFromtIdx+mChildCount)%mChildCount;
    }
   
    /**
     * Retrieve the next PictureImageViewXL object.
     * 
     */
   	public PictureImageViewXL getNextView() {
   		mCurrentIndex++;
    	isShowNextChild=true;
    	// The first step away from the bottom only flips the flag; later steps rotate the order
    	// back by one.
    	if (mIsInBottom) {
    		mIsInBottom = !mIsInBottom;
    	} else {
    		bring2Back();
    	}
    	
    	// The child at mFromtIdx occupies drawing position 0, the bottom of the stack.
    	View v = getChildAt(mFromtIdx);
		return findPictureView(v);
	}
    
    /**
     * Retrieve the previous PictureImageViewXL object. 
     * 
     */
	public PictureImageViewXL getPreviousView() {
		mCurrentIndex--;
		isShowNextChild=false;
    	if (mIsInBottom) {
    		bring2Front();
    	} else {
    		mIsInBottom = !mIsInBottom;
    	}
    	
    	// The child just before the front index is drawn last, on top. For example, with 4
    	// children and mFromtIdx 0 it is child 3.
    	final int index=(mFromtIdx-1 + mChildCount)%mChildCount;
		View v = getChildAt(index);
		return findPictureView(v);
	}
    
    /**
     * Walk the top three views in drawing order.
     * 
     */
	public void dumpViews() {
		for (int i = 2;i>=0;i--) {
			// Visits drawing positions 2, 1, 0 and discards what getFootprint returns.
			int index = getChildDrawingOrder(0,i);			
			View v = getChildAt(index);
			PictureImageViewXL pv = findPictureView(v);
			if (pv != null) {
				pv.getFootprint();
			}
		}
	}
	
	/**
     * Start the out animations on the children that still have data to show and hide the others.
     * @param childIndex not used
     */
	public void showOnly(int childIndex) {
		for (int i=0; i < mChildCount; i++) { 
            final int index = getChildDrawingOrder(mChildCount ,i);						
			final View v = getChildAt(index);
			
			if( v != null ) {
				// For example, with 4 children, 10 items, index 8 and moving forward, 2 items
				// remain: positions 3, 2 and 1 animate and position 0 hides. Moving backward needs
				// one more remaining item per position. The top child uses animation 0.
				if ((mDataCount != 0 && isShowNextChild && mDataCount - mCurrentIndex >= mChildCount-i-1)
						 ||(!isShowNextChild && mDataCount - mCurrentIndex >= mChildCount-i)) {
					v.startAnimation(mOutAnimations[(mChildCount)-i-1] );
					v.setVisibility(View.VISIBLE);
				} else {
					v.clearAnimation();
					v.setVisibility(View.INVISIBLE);
				}
			}
		}		
	}
	
	public void removeAllViews(){
		super.removeAllViews();
		// Resets to four empty slots, matching the initial capacity.
		mPictureView = new PictureImageViewXL[4];
		mChildCount = 0;
	}
    /**
     * Add PictureImageViewXL object to MultiAnimator.
     * @param idx
     * @param  pv
     * @see PictureImageViewXL
     */
    public void addPictureView(int idx,PictureImageViewXL pv){
        // addView(View) reaches the three-argument override, so the child is hidden and counted.
        // findPictureView dereferences slots 0..mChildCount-1, so those slots must all be filled.
        addView(pv.getChildView());
    	mPictureView[idx]=pv;
    }
    
    public PictureImageViewXL findPictureView(View v){
        for (int i = 0; i < mChildCount; i++) {
            if(mPictureView[i].getChildView()==v){
            	return mPictureView[i];
            }
            
        }
        return null;
    }
    
    public PictureImageViewXL getDisplayView(){
		// The displayed child is at the last drawing position, or one below it when mIsInBottom is
		// false.
		int index = mIsInBottom ? getChildDrawingOrder(0,mChildCount-1):getChildDrawingOrder(0,mChildCount-2);
		View v = getChildAt(index);
		return findPictureView(v);
    }
    
    public PictureImageViewXL getViewBySequence(int idx){
		View v;
		int index = -1;
		if(mIsInBottom){
			// idx 0 is the displayed child and larger values go down the stack with wraparound.
			// For example, with 4 children, mIsInBottom false and idx 3, the index 4-2-3 = -1
			// becomes 3.
			index = mChildCount-1 - idx;
			if(index < 0) {
				index += mChildCount;
			}
			index  = getChildDrawingOrder(0, index);
			v = getChildAt(index);
		}else{
			index = mChildCount-2 - idx;
			if(index < 0) {
				index += mChildCount;
			}
			index = getChildDrawingOrder(0, index);
			v = getChildAt(index);
		}
		return findPictureView(v);  
    }
              
}
