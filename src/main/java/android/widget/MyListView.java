package android.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The framework's ListView, with a smooth scroll by a distance that settles a row at a point.
 */
public class MyListView extends ListView {
	private static final int SETTLE_DURATION = 250;

	public MyListView(Context context) {
		super(context);
	}

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Moves the rows by distance pixels, downwards when positive, so that the row that lies
	 * distance pixels above its target settles there.
	 */
	public void startUsingDistance(int distance) {
		smoothScrollBy(-distance, SETTLE_DURATION);
	}
}
