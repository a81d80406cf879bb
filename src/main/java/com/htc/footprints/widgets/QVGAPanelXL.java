/*
 * Panel that shows the rows of a cursor as footprints, one at a time, in a two-view switcher. It
 * fills the incoming view from the cursor as the user moves forward or back. makeView reads the
 * cursor and the content observer uses the switcher that prepareView finds, so setCursor comes
 * before setLaunchObject. The cursor position is shared: next and previous move it to the target
 * row, finish commits that row as mPosition, and cancel moves the cursor back. A tap opens the
 * detail screen for the shown row, and a long press is forwarded to the launcher activity.
 */
package com.htc.footprints.widgets;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ViewSwitcher;

import com.htc.android.footprints.vo.Footprint;
import com.htc.widget.ManipulateSwitcherTemp;

public class QVGAPanelXL extends LinearLayout implements ICommonXL, ViewSwitcher.ViewFactory {

    /**
     * Owned by the caller; this class only registers its observer on it and moves its position.
     */
    private Cursor mCursor;
    private View mView;
    /**
     * Zero-based row index of the shown footprint.
     */
    private int mPosition;
    private Activity mLauncherActivity;
    private ManipulateSwitcherTemp mSwitcher;
    private OnSelectedChangeListener mOnSelectedChangeListener;
    /**
     * Counts the views made by makeView: the first shows row 0 and every later one shows row 1.
     */
    int mViewIndex = 0;
    /**
     * One object is refilled for every row loaded. It holds whichever row was read last; a tap
     * refills it with the shown row before sending it.
     */
    private Footprint mFootprint;
    private ContentObserver mObserver;

    public QVGAPanelXL(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
        // The single-argument constructor comes here too. The view has no handler before it is
        // attached, so the observer is given the main thread's, where it may touch the views.
        mObserver = new ContentObserver(new Handler(context.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange) {
                // A data change returns to the first row: the current view gets row 0 and the next
                // view gets row 1, where those rows exist.
                mSwitcher.reset();
                mPosition = 0;
                if (mCursor != null) {
                    if (mCursor.moveToFirst()) {
                        PictureImageView pv = (PictureImageView) mSwitcher.getCurrentView();
                        if (pv != null) {
                            FootprintUtil.fillDataFromCursor(mFootprint, mCursor);
                            pv.setFootprint(mFootprint);
                            pv.setVisibility(VISIBLE);
                            pv.invalidate();
                        }   
                    }

                    if (mCursor.moveToNext()) {
                        PictureImageView pv = (PictureImageView) mSwitcher.getNextView();
                        if (pv != null) {
                            FootprintUtil.fillDataFromCursor(mFootprint, mCursor);
                            pv.setFootprint(mFootprint);
                            pv.invalidate();
                        }   
                    }

                    // moveToNext left the cursor on row 1, so it is moved back to the shown row.
                    mCursor.moveToFirst();

                    setPosition(mCursor.getPosition());
                    mSwitcher.invalidate();
                }   
            }
        };
    }

    public QVGAPanelXL(Context context) {
        this(context, null);
    }

    private void initView() {
        mFootprint = new Footprint();
    }

    @Override
    public int getPosition() {
        return mPosition;
    }

    @Override
    public void release() {
        // Stops the data-change callbacks; the cursor itself stays the caller's.
        if (mCursor != null) {
            mCursor.unregisterContentObserver(mObserver);
            mCursor = null;
        }
    }

    @Override
    public void setCursor(Cursor cursor) {
        // Moves the observer from the old cursor to the new one; cursor must not be null.
        if (mCursor != null) {
            mCursor.unregisterContentObserver(mObserver);
        }
        mCursor = cursor;
        mCursor.registerContentObserver(mObserver);
    }

    @Override
    public void setLaunchObject(Activity activity, View view) {
        mLauncherActivity = activity;
        mView = view;
        // Looks up the switcher inside the given view and installs the factory, so this must
        // follow setCursor.
        prepareView();
    }

    public void setPosition(int pos) {
        mPosition = pos;

        if (mOnSelectedChangeListener != null) {
            // The listener gets a one-based number, or 0 when there is no cursor or it is empty;
            // position 2 of 5 rows reports 3.
            mOnSelectedChangeListener.onChange(mCursor==null || mCursor.getCount()==0?0:mPosition + 1);
        }
    }

    /**
     * Row the pending switch will show; next or previous sets it, and finish commits it.
     */
    int targetPosition;

    private void prepareView() {
        final Context context = getContext();

        mSwitcher = (ManipulateSwitcherTemp) mView.findViewById(R.id.switcher);
        mSwitcher.setFactory(this);

        mSwitcher.setInAnimation(context, android.R.anim.fade_in);
        mSwitcher.setOutAnimation(context, android.R.anim.fade_out);

        mSwitcher.setOnPrepare(new ManipulateSwitcherTemp.OnPrepare() {

            @Override
            public boolean next() {
                // Moves only if a later row exists; with mPosition 2 and 5 rows, row 3 is loaded
                // into the incoming view.
                if (mPosition < (mCursor.getCount() - 1) && mCursor.moveToPosition(mPosition + 1)) {
                    targetPosition = mPosition + 1;
                    PictureImageView imgView = (PictureImageView) mSwitcher.getNextView();
                    FootprintUtil.fillDataFromCursor(mFootprint, mCursor);
                    imgView.setFootprint(mFootprint);
                    return true;
                } else {
                    return false;
                }
            }

            @Override
            public boolean previous() {
                // At row 0 there is no earlier row, so the switch is refused.
                if (mPosition > 0 && mCursor.moveToPosition(mPosition - 1)) {
                    targetPosition = mPosition - 1;
                    // Both directions fill getNextView, the view about to be shown.
                    PictureImageView imgView = (PictureImageView) mSwitcher.getNextView();
                    FootprintUtil.fillDataFromCursor(mFootprint, mCursor);
                    imgView.setFootprint(mFootprint);
                    return true;
                } else {
                    return false;
                }
            }

            @Override
            public void finish(int direction) {
                // Only a completed switch changes mPosition and notifies the listener.
                setPosition(targetPosition);
            }

            @Override
            public void cancel(int direction) {
                // A cancelled switch puts the cursor back on the shown row.
                mCursor.moveToPosition(mPosition);
            }

        });

        final GestureDetector gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                // The launcher activity must implement View.OnLongClickListener, or the cast
                // fails.
                if (null != mView && mLauncherActivity  != null) {
                    ((OnLongClickListener) mLauncherActivity).onLongClick(mView);
                }
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // mFootprint holds the row loaded last, which need not be the shown one, so the
                // shown row is read again.
                if (mFootprint != null) {
                    if (mCursor.moveToPosition(mPosition)) {
                        FootprintUtil.fillDataFromCursor(mFootprint, mCursor);
                    }
                    // The intent carries the shown footprint, the current sort order, an empty
                    // category, the row index and a flag marking a launch from this panel.
                    Intent intent = new Intent("com.htc.android.footprints.activity.FootprintDetailViewActivity");
                    intent.putExtra("DATA", mFootprint);
                    intent.putExtra(EXTRA_SORT_BY, FootprintUtil.sortOrder);
                    intent.putExtra(EXTRA_CATEGORY, "");
                    intent.putExtra(EXTRA_ITEM_IDX, mCursor.getPosition());
                    intent.putExtra(EXTRA_BY_WIDGET, true);
                    mView.getContext().startActivity(intent);
                }
                return true;
            }
        });

        mSwitcher.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Every touch on the switcher goes to the detector, and its result decides whether
                // the event is consumed.
                return gestureDetector.onTouchEvent(event);
            }
        });
    }

    @Override
    public void setOnSelectedChangeListener(OnSelectedChangeListener l) {
        mOnSelectedChangeListener = l;
    }

    private static final String EXTRA_ITEM_IDX = "EXTRA_ITEM_IDX";
    private static final String EXTRA_CATEGORY = "EXTRA_CATEGORY";
    private static final String EXTRA_SORT_BY = "EXTRA_SORT_BY";
    private static final String EXTRA_BY_WIDGET = "LAUNCH_BY_WIDGET";

    @Override
    public View makeView() {
        PictureImageView pictureView = new PictureImageView(getContext(), R.layout.picture_image_view);
        // Each view fills its parent inside the switcher's frame.
        FrameLayout.LayoutParams layoutParam = new FrameLayout.LayoutParams(MarginLayoutParams.FILL_PARENT, MarginLayoutParams.FILL_PARENT);
        pictureView.setLayoutParams(layoutParam);
        if (mViewIndex == 0) {
            // The first view shows row 0 and later views show row 1, matching what the observer
            // loads.
            if (mCursor.moveToFirst()) {
                FootprintUtil.fillDataFromCursor(mFootprint, mCursor);
                pictureView.setFootprint(mFootprint);
            }   
        } else {
            if (mCursor.moveToPosition(1)) {
                FootprintUtil.fillDataFromCursor(mFootprint, mCursor);
                pictureView.setFootprint(mFootprint);
            }   
        }

        mViewIndex++;
        return pictureView;
    }

}
