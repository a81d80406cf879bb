/*
 * Stand-in for the device framework's action bar widget, which no registry serves: a small working
 * replacement with a left and a right image button and a count indicator between them.
 */
package com.htc.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ActionBar extends LinearLayout {
	public interface OnPanelClickListener {
		void onLeftClick();

		void onRightClick();
	}

	public interface OnPanelLongClickListener {
		boolean onLeftLongClick();

		boolean onRightLongClick();
	}

	private final ImageView mLeftButton;
	private final ImageView mRightButton;
	private final TextView mCountIndicator;
	private OnPanelClickListener mClickListener;
	private OnPanelLongClickListener mLongClickListener;

	public ActionBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		mLeftButton = new ImageView(context);
		mCountIndicator = new TextView(context);
		mRightButton = new ImageView(context);
		addView(mLeftButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		addView(mCountIndicator, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		addView(mRightButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		mLeftButton.setOnClickListener(v -> {
			if (mClickListener != null) {
				mClickListener.onLeftClick();
			}
		});
		mRightButton.setOnClickListener(v -> {
			if (mClickListener != null) {
				mClickListener.onRightClick();
			}
		});
		mLeftButton.setOnLongClickListener(
				v -> mLongClickListener != null && mLongClickListener.onLeftLongClick());
		mRightButton.setOnLongClickListener(
				v -> mLongClickListener != null && mLongClickListener.onRightLongClick());
	}

	/** position 0 is the left button, 1 the right one. */
	public void setIcon(Drawable icon, int position) {
		(position == 0 ? mLeftButton : mRightButton).setImageDrawable(icon);
	}

	public ImageView getLeftButton() {
		return mLeftButton;
	}

	public ImageView getRightButton() {
		return mRightButton;
	}

	public void setCountIndicatorVisibility(int visibility) {
		mCountIndicator.setVisibility(visibility);
	}

	public void setOnClickListener(OnPanelClickListener listener) {
		mClickListener = listener;
	}

	public void setOnLongClickListener(OnPanelLongClickListener listener) {
		mLongClickListener = listener;
	}
}
