/*
 * Shows footprint rows from a cursor as a stack of overlapping, randomly tilted pictures, and
 * reports which row sits at the vertical centre of the list. Rows are drawn in reverse order, so
 * earlier rows lie on top of later ones. Each scroll callback updates mPosition from the centre
 * point and passes it, plus one, to the selected-change listener. When scrolling goes idle, the
 * centre row is moved to the exact centre through startUsingDistance. setCursor must run before
 * touch events arrive, because it creates the gesture detector that onTouchEvent uses. release
 * tears all of this down.
 */
package android.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.htc.android.footprints.vo.Footprint;
import com.htc.footprints.widgets.FootprintUtil;
import com.htc.footprints.widgets.ICommonXL;
import com.htc.footprints.widgets.PictureView;
import com.htc.footprints.widgets.R;

public class StepListView extends MyListView implements AbsListView.OnScrollListener,
		ICommonXL {
	/**
	 * onDown and onScroll return false, so the detector never claims an event and the list still
	 * scrolls normally. onScroll stops the parent from intercepting vertical drags, and a long
	 * press is forwarded to the launcher activity.
	 */
	private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
				float distanceY) {
			getParent().requestDisallowInterceptTouchEvent(true);
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {
			// Both values come from setLaunchObject. The activity must implement
			// View.OnLongClickListener, or the cast throws.
			if (mLauncherView != null && mLauncherActivity != null)
				((OnLongClickListener) mLauncherActivity)
						.onLongClick(mLauncherView);
		}
	};
	private static final String TAG = "StepListView";
	private MyCursorAdapter mAdapter;
	private GestureDetector mGestureDetector;
	/**
	 * Adapter position under the list centre, taken from pointToPosition. It is -1 when no row is
	 * there, which listeners receive as 0.
	 */
	private int mPosition;
	private ICommonXL.OnSelectedChangeListener mOnSelectedChangeListener;
	private Activity mLauncherActivity;
	private View mLauncherView;
	private class MyCursorAdapter extends CursorAdapter implements
			AdapterView.OnItemClickListener,
			AdapterView.OnItemLongClickListener {
		/**
		 * Any data change sends the selection back to the first row.
		 */
		private DataSetObserver mDataSetObserver = new DataSetObserver() {
			public void onChanged() {
				setSelection(0);
			}
		};

		MyCursorAdapter(Context context, Cursor cursor) {
			super(context, cursor);
			registerDataSetObserver(mDataSetObserver);
		}

		@Override
		public void changeCursor(Cursor cursor) {
			super.changeCursor(cursor);
			// The observer stays registered only while there is a cursor. After the swap,
			// listeners get the current 1-based position again.
			unregisterDataSetObserver(mDataSetObserver);
			if (cursor != null) {
				registerDataSetObserver(mDataSetObserver);
			}
			if (mOnSelectedChangeListener != null)
				mOnSelectedChangeListener.onChange(mPosition + 1);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			Footprint footprint = new Footprint();
			PictureView pView = (PictureView) view
					.findViewById(R.id.picture_view);
			FootprintUtil.fillDataFromCursor(footprint, cursor);
			// Random tilt and offset, mirrored on alternating rows
			int offsetDegree = (int) (5 + Math.round(Math.random() * 12));
			int offsetOption = (int) Math.round(Math.random() * 25);
			if (cursor.getPosition() % 2 == 0) {
				pView.setFootprint(footprint, (-offsetDegree), offsetOption);
			} else {
				pView.setFootprint(footprint, offsetDegree, (-offsetOption));
			}

		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			View resultView = LayoutInflater.from(context).inflate(
					R.layout.picture_item, null);
			return resultView;
		}

		public Footprint[] getFootprints() {
			Footprint[] result = new Footprint[getCount()];
			for (int i = 0; i < result.length; i++)
				result[i] = getFootprint(i);
			return result;
		}

		/**
		 * For a CursorAdapter, getItem moves the shared cursor and returns it. The footprint is
		 * filled from that same cursor, and null is returned when there is no cursor or the
		 * position is out of range.
		 */
		public Footprint getFootprint(int position) {
			Cursor cur = (Cursor) getItem(position);
			Footprint footprint = null;
			if (cur != null && cur.moveToPosition(position)) {
				footprint = new Footprint();
				FootprintUtil.fillDataFromCursor(footprint, getCursor());
			}
			return footprint;
		}

		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Starts the detail screen by action name, with the parcelable footprint under "DATA".
			// NEW_TASK lets a non-activity context start it.
			Intent intent = new Intent(
					"com.htc.android.footprints.activity.FootprintDetailViewActivity");
			intent.putExtra("DATA", getFootprint(position));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			getContext().startActivity(intent);

		}

		public boolean onItemLongClick(AdapterView<?> parent,
				View view, int position, long id) {
			if (mLauncherView != null && mLauncherActivity != null)
				((OnLongClickListener) mLauncherActivity)
						.onLongClick(mLauncherView);
			// Returns false, so the long click is not reported as consumed.
			return false;
		}
	};

	public StepListView(Context context) {
		super(context);
		initView(context);
	}

	public StepListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public StepListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	@Override
	protected float getBottomFadingEdgeStrength() {
		return 0;
	}

	private void initView(Context context) {
		// Without this flag, getChildDrawingOrder would be ignored.
		mGroupFlags |= FLAG_USE_CHILD_DRAWING_ORDER;
		setCacheColorHint(0);
		setDivider(new ColorDrawable());
		// Negative divider height makes neighbouring items overlap
		setDividerHeight(-60);
		setSelector(new ColorDrawable());
		setDrawingCacheEnabled(true);
		setScrollingCacheEnabled(true);
		setDrawSelectorOnTop(false);
		setOnScrollListener(this);
	}

	public void setCursor(Cursor cursor) {
		// Each call builds a new adapter and gesture detector, and routes item clicks and long
		// clicks to the adapter.
		mAdapter = new MyCursorAdapter(getContext(), cursor);
		setAdapter(mAdapter);
		setSelection(0);
		mGestureDetector = new GestureDetector(getContext()
				.getApplicationContext(), gestureListener);
		this.setOnItemClickListener(mAdapter);
		this.setOnItemLongClickListener(mAdapter);
	}
	
	public void setLaunchObject(Activity launcherActivity,View launcherView) {
		mLauncherActivity = launcherActivity;
		mLauncherView = launcherView;
	}

	public void setOnSelectedChangeListener(
			ICommonXL.OnSelectedChangeListener listener) {
		mOnSelectedChangeListener = listener;
	}

	// Draw children in reverse order so earlier items lie on top
	@Override
	protected int getChildDrawingOrder(int childCount, int position) {
		// With 4 children, drawing step 0 draws child 3 and step 3 draws child 0, so child 0 is
		// painted last.
		return childCount - position - 1;
	}

	public boolean isEmpty() {
		return mAdapter == null || mAdapter.isEmpty();
	}

	public Footprint getCurrentFootprint() {
		// With no selection, the position is -1 and the result is null.
		return mAdapter.getFootprint(getSelectedItemPosition());
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean consumed = mGestureDetector.onTouchEvent(ev);
		// Every event passes through the detector before the list's own handling.
		return consumed ? true : super.onTouchEvent(ev);
	}

	private int getCenterOfList() {
		// Height 800 with padding 20 top and 40 bottom gives 740/2 + 20 = 390.
		return (getHeight() - getPaddingTop() - getPaddingBottom()) / 2
				+ getPaddingTop();
	}

	private static int getCenterOfView(View view) {
		return view.getTop() + view.getHeight() / 2;
	}

	public int getPosition() {
		return mPosition;
	}

	// Scrolls so the item at the list centre is exactly centred
	private void scrollIntoSlots() {
		mPosition = pointToPosition(getWidth() / 2, getCenterOfList());
		// Converts the adapter position to a child index: position 7 with first visible 5 gives
		// child 2. A position of -1 finds no child, so the method returns.
		int p = mPosition - getFirstVisiblePosition();
		if (getChildCount() == 0 || getChildAt(p) == null)
			return;
		int selectedCenter = getCenterOfView(getChildAt(p));
		int targetCenter = getCenterOfList();
		// A child centre of 350 against a target of 390 gives +40. Zero needs no movement, so the
		// position is reported at once.
		int scrollAmount = targetCenter - selectedCenter;
		if (scrollAmount != 0) {
			startUsingDistance(scrollAmount);
		} else {
			onFinishedMovement();
		}
	}

	private void onFinishedMovement() {
		if (mOnSelectedChangeListener != null)
			mOnSelectedChangeListener.onChange(mPosition + 1);
	}

	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Runs on every scroll callback, so listeners are told even when the centre row has not
		// changed.
		mPosition = pointToPosition(getWidth() / 2, getCenterOfList());
		if (mOnSelectedChangeListener != null)
			mOnSelectedChangeListener.onChange(mPosition + 1);
	}

	
	int oldFirstVisibleItem;
	private int curStates;

	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Only the idle state triggers snapping to the centre.
		if (scrollState == SCROLL_STATE_IDLE) {
			curStates = scrollState;
			scrollIntoSlots();

		} else if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
			curStates = scrollState;

		} else if (scrollState == SCROLL_STATE_FLING) {
			curStates = scrollState;

		}

	}
	
	@Override
	public void release() {
		if (mAdapter != null) {
			// Closes the adapter's cursor before detaching the adapter, then drops the selector,
			// recycled views, detector and listeners.
			mAdapter.getCursor().close();
			this.setAdapter(null);
		}
		this.getSelector().setCallback(null);
		this.mSelector = null;
		this.mRecycler.clear();
		setOnItemLongClickListener(null);
		setOnItemClickListener(null);
		gestureListener = null;
		mGestureDetector = null;
		mOnSelectedChangeListener = null;
		setOnScrollListener(null);
	}

}
