/*
 * Shows footprint records from a database as a vertically swipeable stack of pictures inside a
 * home-screen widget. Four BitmapFootprint slots (previous, current, next and the one after) sit
 * around mTopCursorPos; when a swipe completes they rotate, and a delayed UI message refills the
 * slot that fell off. Touches go through a GestureDetector into processDown, processMove and
 * processUp, which drive a ManipulateInterpolator that scrubs open-ended animations; its end
 * callback commits or reverts the swipe in onAnimationFinish. Pause and resume messages,
 * broadcasts and storage callbacks all lead to checkWidgetStatus or handleUiMessage, which compare
 * the record count and either rebuild from position 0 or refresh around the current position.
 * Database helpers such as fillViewWithCursorPosition and loadFootprintData assume the caller has
 * already called connectDatabase and will call closeDatabase afterwards.
 */
package com.htc.footprints.widgets;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Message;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.htc.android.footprints.vo.BitmapFootprint;
import com.htc.android.footprints.vo.Footprint;
import com.htc.home.AbstractWidgetView;
import com.htc.widget.ActionBar;
import com.htc.widget.ManipulateInterpolator;
import com.htc.widget.MultiAnimator;

import java.util.ArrayList;

public class FootprintsWidgetXLView extends AbstractWidgetView {

    private final static String TAG = "FootprintsWidgetXLView";
    /**
     * Record count from the last rebuild or status check; comparing a fresh getCount against it
     * decides between a full rebuild and a refresh in place.
     */
    private int                 mCount;
    /**
     * Database position of the record in mCurrentFootprint; mPrevFootprint holds position -1 from
     * it, mNextFootprint +1 and mNext2Footprint +2.
     */
    private int                 mTopCursorPos;
    /**
     * Position that the MOVE_TO_CURSOR_POSITION handler refills the views around.
     */
    private int                 mCursorPosInDetailView;
    private FootprintManager    mDBManager;
    private ActionBar           actionBar;
    private LayoutInflater      mInflater;
    private ImageView           mBackgroundView;
    private BroadcastReceiver   mReceiver;
    private Context             context;
    /**
     * Set at inflation so that the first resume message keeps mArgument at its default instead of
     * taking message.arg1.
     */
    private boolean             mIsFirstBoot;
    /**
     * Argument handed to checkWidgetStatus when HANDLE_CHECK_STATUS fires;
     * PAUSE_ON_HOME_KEY_PRESSED selects the MOVE_TO_CURRENT_FROM_ACTIVITY follow-up.
     */
    private int                 mArgument;
    /**
     * True from inflation until the first checkWidgetStatus, and from each pause message until the
     * next check; while set, touches are ignored and the MOVE_TO_CURRENT messages do nothing.
     */
    private boolean             mInPause;
    /**
     * When set, checkWidgetStatus closes the connection before reconnecting so it rereads the
     * data; inflation, the data-changed broadcast and a storage mount all set it.
     */
    private boolean             mNeedUpdate;
    /**
     * Whether external or internal storage was found; without it, taps, swipes, action bar buttons
     * and database refreshes are all skipped.
     */
    private boolean             mHasStorage;

    /**
     * Count of PictureImageViewXL objects created and handed to the MultiAnimator, which recycles
     * them as the user swipes.
     */
    private final static int    NUMBER_VIEW    = 3;

    private PictureImageViewXL[] mFootprintView;
    private MultiAnimator       mAnimator;
    private static final String EXTRA_ITEM_IDX               = "EXTRA_ITEM_IDX";
    private static final String EXTRA_SORT_BY                = "EXTRA_SORT_BY";
    private static final String EXTRA_CATEGORY               = "EXTRA_CATEGORY";
    private static final String EXTRA_BY_WIDGET              = "LAUNCH_BY_WIDGET";

    /**
     * Codes handled in handleUiMessage; HANDLE_CHECK_STATUS is the exception, going through
     * mHandler and handleMessage.
     */
    private static final int    NO_FOOTPRINTS                 = 401;
    private static final int    MOVE_TO_FIRST                 = 402;
    private static final int    MOVE_TO_CURRENT               = 403;
    private static final int    MOVE_TO_CURRENT_FROM_ACTIVITY = 404;
    private static final int    HANDLE_CHECK_STATUS           = 405;
    private static final int    MOVE_TO_CURSOR_POSITION       = 409;
    private static final int    HANDLE_LOAD_NEXT_FOOTPRINT    = 412;
    private static final int    HANDLE_LOAD_PREV_FOOTPRINT    = 413;

    private static final int    MSG_NO_STORAGE                = 415;
    private static final int    MSG_STORAGE                   = 416;
    private static final int    MSG_NO_STORAGE_SHARED         = 417;

    /**
     * The four data slots around mTopCursorPos. onAnimationFinish rotates the references rather
     * than copying data, so the object that leaves one end is reused at the other.
     */
    private BitmapFootprint     mPrevFootprint;
    private BitmapFootprint     mNextFootprint;
    private BitmapFootprint     mNext2Footprint;
    private BitmapFootprint     mCurrentFootprint;
    /**
     * Reused copy target for the current slot, passed as the DATA extra when a tap opens the
     * detail view.
     */
    private Footprint           mDetailViewFootprint;

    Uri                         FOOTPRINT_URI                 = Uri.parse("content://com.htc.android.footprints.provider.FootprintContentProvider/footprint");
    /**
     * Sent as EXTRA_SORT_BY so the detail view orders records as given here.
     */
    final String                sortOrder                     = "create_time desc";

    /**
     * Pause argument that marks a home-key pause; it is compared with message.arg1 and reused as
     * the checkWidgetStatus argument after such a pause.
     */
    private static final int    PAUSE_ON_HOME_KEY_PRESSED     = 30;
    private static final int    MAX_OFFSET                    = 240;
    private ManipulateInterpolator         mInterpolator;
    Animation                   mAnimBottomIn;
    Animation                   mAnimBottomInNoAlpha;
    Animation                   mAnimBottomOut;
    Animation                   mAnimBottomOutNoAlpha;
    Animation                   mBackgroundAlphaIn;
    Animation                   mBackgroundAlphaOut;

    private boolean             mHomeKeyPressed                = false;
    private int                 mResumeRound                   = 0;
    /**
     * Row 0 is used for an upward swipe (mIsOut 0, showing the next record) and row 1 for a
     * downward one; column 2 is swapped between the alpha and no-alpha bottom animations in
     * prepareAnimation.
     */
    private Animation[][]       mInAnimations                  = new Animation[2][3];
    /**
     * Swipe state: SCROLL_STATE_STOP, then DOWN on touch, STARTED once a vertical drag begins a
     * swipe, and ANIMATION_FINISH after a completed swipe until the slot refill ends in
     * finishLoadingData.
     */
    private int                 mInManipulation               = 0;
    private boolean             mIsFling                      = false;
    /**
     * -1 for an upward swipe and 1 for a downward one. processMove keeps feeding the interpolator
     * only while the finger stays on the same side, so mInNext * (int) y > 0. Example: y = -40
     * gives (-1)(-40) = 40, which passes; y = -0.5 truncates to 0 and does not.
     */
    private int                 mInNext                       = 0;
    /**
     * Swipe direction, also used as the row index into mInAnimations: 0 for up and 1 for down.
     */
    private short               mIsOut                        = 0;

    /**
     * Set by finishLoadingData once the slot refill after a swipe is done; a new touch clears it.
     */
    private boolean                     mFinishLoadingData;
    protected boolean                   mInvokeDetailView;
    private GestureDetector             mGestureDetector;
    private View                        mView;
    private StorageUtil.OnChangeStorageListener mChangeStorageListener;
    private StorageUtil                 mStorageUtil;
    /**
     * Unlike mInPause, set only by the pause and resume messages; while true, setFootprintToView
     * does nothing and the data-changed broadcast skips its refresh.
     */
    private boolean                     mIsPause;
    private static final int FOOTPRINT_MESSAGE_START                 = 401;
    /**
     * Values of mInManipulation.
     */
    private static final int SCROLL_STATE_STOP                       = 0;

    private static final int SCROLL_STATE_DOWN                       = 1;
    private static final int SCROLL_STATE_STARTED                    = 2;
    private static final int SCROLL_STATE_ANIMATION_FINISH           = 3;

    public int getNotifyType() {
        return 20;
    }

    public int getLayoutResource() {
        return R.layout.footprints_widget_xl;
    }

    public int getSpanX() {
        return 4;
    }

    public int getSpanY() {
        return 4;
    }

    /**
     * Frees the bitmaps held by all four slots but leaves the slot objects in place; release calls
     * it.
     */
    private void destroyBitmaps() {
        if (mPrevFootprint != null) {
            mPrevFootprint.destroyBitmap();
        }
        if (mCurrentFootprint != null) {
            mCurrentFootprint.destroyBitmap();
        }

        if (mNextFootprint != null) {
            mNextFootprint.destroyBitmap();
        }
        if (mNext2Footprint != null) {
            mNext2Footprint.destroyBitmap();
        }
    }

    @Override
    public void onActivityDestroy() {
        release();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * Dims both action bar buttons to about half opacity (127 of 255) and blocks clicks; used when
     * there is no storage or no data.
     */
    private void disableWidgetButtons() {
        ImageView imgView = actionBar.getLeftButton();
        imgView.setAlpha(127);
        imgView.setEnabled(false);
        imgView = actionBar.getRightButton();
        imgView.setAlpha(127);
        imgView.setEnabled(false);
    }

    private void enableWidgetButtons() {
        ImageView imgView = actionBar.getLeftButton();
        imgView.setAlpha(255);
        imgView.setEnabled(true);
        imgView = actionBar.getRightButton();
        imgView.setAlpha(255);
        imgView.setEnabled(true);
    }

    /**
     * Ends the refill that follows a completed swipe: the state returns to STOP so processDown can
     * begin a new gesture, and host scrolling, switched off in prepareAnimation, is switched back
     * on.
     */
    private void finishLoadingData() {
        if (mInManipulation != SCROLL_STATE_STOP) {
            mInManipulation = SCROLL_STATE_STOP;
        }
        mFinishLoadingData = true;
        mHostActivity.enableScroll(true);
    }

    /**
     * Drops queued refresh and storage messages so none of them runs after a pause, a storage
     * change or release. The swipe refill messages and MOVE_TO_CURSOR_POSITION are not among them.
     */
    private void removePendingMessages() {
        if (mUiHandler != null) {
            mUiHandler.removeMessages(MOVE_TO_CURRENT);
            mUiHandler.removeMessages(MOVE_TO_CURRENT_FROM_ACTIVITY);
            mUiHandler.removeMessages(MOVE_TO_FIRST);
            mUiHandler.removeMessages(NO_FOOTPRINTS);
            mUiHandler.removeMessages(MSG_NO_STORAGE);
            mUiHandler.removeMessages(MSG_NO_STORAGE_SHARED);
            mUiHandler.removeMessages(MSG_STORAGE);
        }
        if (mHandler != null) {
            mHandler.removeMessages(HANDLE_CHECK_STATUS);
        }
    }

    /**
     * Only clears mResumeRound, which a resume after a home-key pause increments.
     */
    private void checkDrawingCache() {
        if(mResumeRound > 0){
            mResumeRound = 0;
        }
    }
    
    /**
     * Same sequence as the MOVE_TO_FIRST message, run directly instead of being queued.
     */
    private void moveToFirst() {
        updateDateFormatForAllViews();
        resetViewWithFootprintByViewOrder();
        checkDrawingCache();
    }

    /**
     * Decides how to bring the widget up to date after a resume or data change. No records
     * schedules the no-footprint screen after 500 ms, but only if records were shown before. A
     * changed count schedules a rebuild from position 0 after 200 ms. An unchanged count refreshes
     * the four slots in place around mTopCursorPos and then queues the matching MOVE_TO_CURRENT
     * message. Example: mCount 5 and getCount 6 lead to MOVE_TO_FIRST.
     */
    private void checkWidgetStatus(int argument) {
        // Without storage no database work is tried, but the pause flag is still cleared.
        if (!mHasStorage) {
            mInPause = false;
            return;
        }
        int count;
        // release sets mDBManager to null, so it is recreated here if needed.
        if (mDBManager == null) {
            mDBManager = new FootprintManager(context);
        }
        // Closing here makes the following connectDatabase open a fresh connection that sees
        // changed data.
        if (mNeedUpdate) {
            mDBManager.closeDatabase();
            mNeedUpdate = false;
        }
        if (mDBManager.connectDatabase()) {
            count = mDBManager.getCount();
            if (count == 0) {
                if(mCount != 0){
                    mDBManager.closeDatabase();
                    mUiHandler.sendEmptyMessageDelayed(NO_FOOTPRINTS, 500);
                }
                else{
                    mDBManager.closeDatabase();
                }
                mCount = 0;
                mTopCursorPos = 0;
            } else if (mCount != count) {
                mDBManager.closeDatabase();
                mUiHandler.sendEmptyMessageDelayed(MOVE_TO_FIRST, 200);
            } else if (argument == PAUSE_ON_HOME_KEY_PRESSED) {
                // fillViewWithCursorPosition needs the connection that is still open, so
                // closeDatabase must come after it.
                fillViewWithCursorPosition(mTopCursorPos);
                mDBManager.closeDatabase();
                mUiHandler.sendEmptyMessageDelayed(MOVE_TO_CURRENT_FROM_ACTIVITY, 500);
            } else {
                fillViewWithCursorPosition(mTopCursorPos);
                mDBManager.closeDatabase();
                mUiHandler.sendEmptyMessageDelayed(MOVE_TO_CURRENT, 500);
            }
            // Reached only if the connection opened; the pause flag below is cleared either way.
            togglePlayButtonClickable();
        }
        mInPause = false;
    }

    /**
     * Handles the UI message codes defined above, after the superclass has handled the message.
     */
    public void handleUiMessage(Message message) {
        super.handleUiMessage(message);

        switch (message.what) {
        // Storage is gone: pending refreshes are dropped, buttons are dimmed, and the displayed
        // view shows the shared-media or no-card screen depending on StorageUtil.isMediaShared.
        // Exceptions from the view are ignored so that child animations are still cleared.
        case MSG_NO_STORAGE:
            mHasStorage = false;
            removePendingMessages();
            disableWidgetButtons();
            mBackgroundView.setVisibility(View.GONE);
            try {
                if(StorageUtil.isMediaShared()){
                    mAnimator.getDisplayView().showSDCardNotAvailable();
                }
                else{
                    mAnimator.getDisplayView().showNoSDCard();
                }
            } catch (Exception e) {
            }
            mAnimator.clearAllChildAnimation();
            break;

        case MSG_NO_STORAGE_SHARED:
            mHasStorage = false;
            removePendingMessages();
            disableWidgetButtons();
            mBackgroundView.setVisibility(View.GONE);
            try {
                mAnimator.getDisplayView().showSDCardNotAvailable();
            } catch (Exception e) {
                
            }
            mAnimator.clearAllChildAnimation();
            break;
            
        // Storage came back: reconnect and compare. No records shows the empty screen, a changed
        // count rebuilds from position 0, and an unchanged count keeps the current record if
        // isOriginalFootprint accepts it at its stored position; otherwise the stack is rebuilt.
        // The buttons are re-enabled even if the connection fails.
        case MSG_STORAGE:
            mHasStorage = true;
            mDBManager.closeDatabase();
            if (mDBManager.connectDatabase()) {
                int count = mDBManager.getCount();
                if (count == 0) {
                    mDBManager.closeDatabase();
                    mUiHandler.sendEmptyMessage(NO_FOOTPRINTS);
                } else if (count != mCount) {
                    mDBManager.closeDatabase();
                    moveToFirst();
                } else if (mCurrentFootprint != null) {
                    int cursorPos = mCurrentFootprint.getCursorPos();
                    if (!mDBManager.isOriginalFootprint(mCurrentFootprint, cursorPos)) {
                        mDBManager.closeDatabase();
                        moveToFirst();
                    } else {
                        PictureImageViewXL pv = mAnimator.getDisplayView();
                        pv.showImage();
                        pv.setFootprint(mCurrentFootprint, cursorPos, mCount);
                        // The stack background shows only when at least two records follow the
                        // current one. Example: with mCount 5, cursorPos 2 gives 2 < 3, so it is
                        // visible; cursorPos 3 hides it.
                        if (cursorPos < mCount - 2) {
                            mBackgroundView.setVisibility(View.VISIBLE);
                        } else {
                            mBackgroundView.setVisibility(View.GONE);
                        }
                        showViews();
                        mDBManager.closeDatabase();
                    }
                } else {
                    mDBManager.closeDatabase();
                    moveToFirst();
                }
            } 
            enableWidgetButtons();
            break;
            
        // Resets position and count and tells the animator it has no items, so swipes find nothing
        // to move to.
        case NO_FOOTPRINTS:
            mTopCursorPos = 0;
            mCount = 0;
            mBackgroundView.setVisibility(View.GONE);
            try {
                mAnimator.getDisplayView().showNoFootprint();
            } catch (Exception e1) {
            }
            mAnimator.setDataCount(0);
            mAnimator.setCurrentDataIndex(0);
            mAnimator.clearAllChildAnimation();
            break;
        case MOVE_TO_FIRST:
            updateDateFormatForAllViews();
            resetViewWithFootprintByViewOrder();
            checkDrawingCache();
            break;
        // Both variants do the same light refresh: the slot data was already reloaded in
        // checkWidgetStatus. They are skipped if another pause came within the 500 ms delay.
        case MOVE_TO_CURRENT:
            if (!mInPause) {
                updateDateFormatForAllViews();
                togglePlayButtonClickable();
                checkDrawingCache();
            }
            break;
        case MOVE_TO_CURRENT_FROM_ACTIVITY:
            if (!mInPause) {
                updateDateFormatForAllViews();
                togglePlayButtonClickable();
                checkDrawingCache();
            }
            break;
        // Opens its own connection, because fillViewWithCursorPosition expects one to be open.
        case MOVE_TO_CURSOR_POSITION:
            updateDateFormatForAllViews();
            if (mDBManager.connectDatabase()) {
                fillViewWithCursorPosition(mCursorPosInDetailView);
                togglePlayButtonClickable();
                checkDrawingCache();
                mDBManager.closeDatabase();
            }
            break;
        // Queued 50 ms after an upward swipe completes. It pushes the bitmap of the view at
        // sequence 1 with setBitmapToView, refills the freed mNext2Footprint slot with the record
        // at mTopCursorPos + 2, and then unlocks touches and scrolling.
        case HANDLE_LOAD_NEXT_FOOTPRINT:
            PictureImageViewXL pv = mAnimator.getViewBySequence(1);
            if(pv != null){
                pv.setBitmapToView();
            }
            shiftViewToNext();
            finishLoadingData();
            break;
        // Downward counterpart: refills mPrevFootprint with mTopCursorPos - 1, then unlocks.
        case HANDLE_LOAD_PREV_FOOTPRINT:
            shiftViewToPrevious();
            finishLoadingData();
            break;
            
        default:
            break;
        } /* switch */
    }

    private void logOnResumeArgument(int argument) {
    }

    /**
     * Whatever the cause, a pause notification stops voice playback in the displayed view.
     */
    public void onNotifyWidgetPause(int notifyCause) {
        stopPlayVoice();
    }

    /**
     * Host lifecycle messages: what 2 pauses the widget and what 1 resumes it, scheduling
     * HANDLE_CHECK_STATUS, which runs checkWidgetStatus with the saved argument.
     */
    public void handleMessage(Message message) {
        int what = message.what;
        if (what == 2) {
            mIsPause = true;
            removePendingMessages();
            // On a home-key pause during a swipe, the interpolator is frozen at zero, the running
            // animations are cut short, and the animator's view order is stepped back the same way
            // onAnimationFinish does for an abandoned swipe. mHomeKeyPressed makes the next resume
            // take the home-key path.
            if (message.arg1 == PAUSE_ON_HOME_KEY_PRESSED) {
                mResumeRound=0;
                if (mInManipulation == SCROLL_STATE_STARTED) {//2
                    mHomeKeyPressed = true;
                    mInterpolator.forceNoUpdateInterpolation(true);
                    mInterpolator.forceInterpolationToZero();
                    if (mInAnimations != null) {
                        for (int i = 0; i < mInAnimations[mIsOut].length; i++) {
                            mInAnimations[mIsOut][i].scaleCurrentDuration(0);
                        }
                    }
                    if (mIsOut == 0) {// up
                        mAnimator.getPreviousView();
                    } else {
                        mAnimator.getNextView();
                    }
                } else if (mInManipulation == SCROLL_STATE_ANIMATION_FINISH) {//3
                    mHomeKeyPressed = true;
                    mInterpolator.forceNoUpdateInterpolation(true);
                }
            } else if (mInManipulation == SCROLL_STATE_STARTED) {//2

            } else if (mInManipulation == SCROLL_STATE_ANIMATION_FINISH) {//3

            }
            // Whatever state the swipe was in, it returns to STOP and touches are blocked until
            // checkWidgetStatus runs.
            mInPause = true;
            mInManipulation = SCROLL_STATE_STOP;//0

        } else if (what == 1) {
            mIsPause = false;
            // Resume after a home-key pause: the check runs after 200 ms with the
            // PAUSE_ON_HOME_KEY_PRESSED argument, so it ends with MOVE_TO_CURRENT_FROM_ACTIVITY.
            if (mHomeKeyPressed) {
                mResumeRound++;
                mHomeKeyPressed = false;
                mArgument = PAUSE_ON_HOME_KEY_PRESSED;
                mHandler.sendEmptyMessageDelayed(HANDLE_CHECK_STATUS, 200);
            } else {
                // On the first resume mArgument is still its default of 0, so checkWidgetStatus
                // takes its last branch and queues MOVE_TO_CURRENT.
                if (mIsFirstBoot) {
                    mIsFirstBoot = false;
                } else {
                    mArgument = message.arg1;
                }
                mHandler.sendEmptyMessageDelayed(HANDLE_CHECK_STATUS, 100);
            }
        } else if (what == HANDLE_CHECK_STATUS) {
            checkWidgetStatus(mArgument);
        }
    }

    /**
     * Binds a footprint to a view in a later mUiHandler turn and redraws the child view. Nothing
     * is posted while paused. The footprint and position are fixed now, but mCount is read when
     * the runnable runs.
     */
    private void setFootprintToView(final PictureImageViewXL pv, final int cursorPos,
            final BitmapFootprint footprint) {
        if (pv != null && !mIsPause) {
            mUiHandler.post(new Runnable() {
                public void run() {
                    pv.setFootprint(footprint, cursorPos, mCount);
                    pv.getChildView().invalidate();
                }
            });
        }
    }

    private void updateDateFormatForAllViews() {
        if (mFootprintView != null) {
            for (int i = 0; i < NUMBER_VIEW; i++) {
                if (mFootprintView[i] != null) {
                    mFootprintView[i].updateDateFormat();
                }
            }
        }
    }

    /**
     * Fills the given object in place with the row at cursorPos and loads its bitmap; if
     * getFootprintbyPosition returns false the object keeps its old data and position. It needs an
     * open connection.
     */
    private void loadFootprintDataWithBitmap(BitmapFootprint footprint, int cursorPos) {
        if (mDBManager.getFootprintbyPosition(context, footprint, cursorPos)) {
            footprint.setCursorPos(cursorPos);
            footprint.loadBitmap();
        }
    }

    /**
     * Same read without the bitmap; callers load the bitmap separately when the modify flag says
     * the picture changed.
     */
    private void loadFootprintData(BitmapFootprint footprint, int cursorPos) {
        if (mDBManager.getFootprintbyPosition(context, footprint, cursorPos)) {
            footprint.setCursorPos(cursorPos);
        }
    }

    /**
     * Rebuilds the stack from position 0: the existing current and next objects are reused, rows 0
     * and 1 are loaded with bitmaps and bound to the views at sequence 0 and 1, and row 2 is
     * preloaded into mNext2Footprint without a view. The previous slot is cleared because nothing
     * comes before position 0. Example: with one record only mCurrentFootprint is loaded, and the
     * next slots become empty placeholders.
     */
    private void resetViewWithFootprintByViewOrder() {
        if (mDBManager.connectDatabase()) {
            mAnimator.setCurrentDataIndex(0);

            // mCount is still the old value here, so the buttons are re-enabled when coming back
            // from an empty or no-storage state.
            if(mCount == 0){
                enableWidgetButtons();
            }
            mCount = mDBManager.getCount();
            int count = Math.min(mCount, 2);
            mPrevFootprint = null;

            if (count > 0) {
                BitmapFootprint footprint;
                for (int i = 0; i < count; i++) {
                    if (i == 0) {
                        if (mCurrentFootprint == null) {
                            footprint = new BitmapFootprint(context);
                            mCurrentFootprint = footprint;
                        } else {
                            footprint = mCurrentFootprint;
                        }
                    } else if (i == 1) {
                        if (mNextFootprint == null) {
                            footprint = new BitmapFootprint(context);
                            mNextFootprint = footprint;
                        } else {
                            footprint = mNextFootprint;
                        }
                    } else {
                        footprint = new BitmapFootprint(context);
                    }

                    loadFootprintDataWithBitmap(footprint, i);

                    PictureImageViewXL pv = mAnimator.getViewBySequence(i);
                    setFootprintToView(pv, i, footprint);
                    if(pv != null){
                        pv.showImage();
                    }
                }
                if(mCount>2){
                    if(mNext2Footprint == null){
                        mNext2Footprint = new BitmapFootprint(context);
                    }
                    loadFootprintDataWithBitmap(mNext2Footprint, 2);
                }
               
            } else {
                PictureImageViewXL pv = mAnimator.getDisplayView();
                if (pv != null) {
                    pv.showNoFootprint();
                }
            }

            // Current, next and next2 are non-null after this, so the rotation in
            // onAnimationFinish never moves null into a displayed slot; mPrevFootprint stays null
            // until a shift or refresh creates it.
            if (mCurrentFootprint == null) {
                mCurrentFootprint = new BitmapFootprint(context);
            }
            if (mNextFootprint == null) {
                mNextFootprint = new BitmapFootprint(context);
            }
            if(mNext2Footprint == null){
                mNext2Footprint = new BitmapFootprint(context);
            }
            
            mTopCursorPos = 0;
            mAnimator.setDataCount(mCount);
            // The stack background shows only when a third record exists below the top two.
            if (mCount < 3) {
                mBackgroundView.setVisibility(View.GONE);
            } else {
                mBackgroundView.setVisibility(View.VISIBLE);
            }
            mDBManager.closeDatabase();
            togglePlayButtonClickable();
            if (mCount == 0) {
                mAnimator.clearAllChildAnimation();
            } else {
                // When the animator is not in its show-next state, the alpha bottom-in animation
                // is put back in place of the no-alpha variant that prepareAnimation may have left
                // there.
                if(!mAnimator.isShowNext()){
                    mInAnimations[0][2] = mAnimBottomIn;
                }
                showViews();
            }
        }
    }

    /**
     * Refreshes the four slots around cursorPos without a rebuild. For each slot,
     * getFootprintDataModifyFlag decides whether to reread the row, and its PICTURE_MODIFIED bit
     * whether to reload the bitmap. Only the current and next slots are rebound to views; prev and
     * next2 are bound later by preparePreviousData and prepareNext2Data. It needs an open
     * connection.
     */
    private void fillViewWithCursorPosition(int cursorPos) {
        if(mHasStorage == false){
            return;
        }
        mTopCursorPos = cursorPos;
        mAnimator.setCurrentDataIndex(mTopCursorPos);
        int modifyFlag = 0;
        if (mCurrentFootprint == null) {
            mCurrentFootprint = new BitmapFootprint(context);
        }
        modifyFlag = mDBManager.getFootprintDataModifyFlag(mCurrentFootprint, cursorPos);
        if (modifyFlag != 0) {
            PictureImageViewXL pv = mAnimator.getViewBySequence(0);
            loadFootprintData(mCurrentFootprint, cursorPos);
            // PICTURE_MODIFIED means the bitmap changed
            if ((modifyFlag & FootprintManager.PICTURE_MODIFIED) != 0) {
                mCurrentFootprint.loadBitmap();
            }
            setFootprintToView(pv, cursorPos, mCurrentFootprint);
        }
        // No previous slot at position 0.
        if (cursorPos > 0) {
            if (mPrevFootprint == null) {
                mPrevFootprint = new BitmapFootprint(context);
            }
            modifyFlag = mDBManager.getFootprintDataModifyFlag(mPrevFootprint, cursorPos - 1);
            if (modifyFlag != 0) {
                loadFootprintData(mPrevFootprint, cursorPos - 1);
                if ((modifyFlag & FootprintManager.PICTURE_MODIFIED) != 0) {
                    mPrevFootprint.loadBitmap();
                }
            }
        }
        // Bounds check. Example: with mCount 3 and cursorPos 2, 3 < 3 fails, so no next slot is
        // touched.
        if (cursorPos + 1 < mCount) {
            if (mNextFootprint == null) {
                mNextFootprint = new BitmapFootprint(context);
            }
            modifyFlag = mDBManager.getFootprintDataModifyFlag(mNextFootprint, cursorPos + 1);
            if (modifyFlag != 0) {
                loadFootprintData(mNextFootprint, cursorPos + 1);
                if ((modifyFlag & FootprintManager.PICTURE_MODIFIED) != 0) {
                    mNextFootprint.loadBitmap();
                }
                PictureImageViewXL pv = mAnimator.getViewBySequence(1);
                setFootprintToView(pv, cursorPos + 1, mNextFootprint);
            }
        }
        
        if (cursorPos + 2 < mCount) {
            if (mNext2Footprint == null) {
                mNext2Footprint = new BitmapFootprint(context);
            }
            modifyFlag = mDBManager.getFootprintDataModifyFlag(mNext2Footprint, cursorPos + 2);
            if (modifyFlag != 0) {
                loadFootprintData(mNext2Footprint, cursorPos + 2);
                if ((modifyFlag & FootprintManager.PICTURE_MODIFIED) != 0) {
                    mNext2Footprint.loadBitmap();
                }
            }
        }
    }

    /**
     * Initial load during inflation. It binds directly to mFootprintView[i] because the views are
     * added to the animator only afterwards. With no records, the first view shows the empty
     * screen. The connection is closed even if it never opened.
     */
    private void initViewWithFootprint() {
        if (mDBManager.connectDatabase()) {
            mCount = mDBManager.getCount();
        } else {
            mCount = 0;
        }
        int count = Math.min(mCount, 2);

        if (count > 0) {
            for (int i = 0; i < count; i++) {
                BitmapFootprint footprint = new BitmapFootprint(context);
                loadFootprintDataWithBitmap(footprint, i);
                // Index i is also the database position, since the stack starts at position 0.
                PictureImageViewXL pv = mFootprintView[i];
                setFootprintToView(pv, i, footprint);

                if (i == 0) {
                    mCurrentFootprint = footprint;
                } else if (i == 1) {
                    mNextFootprint = footprint;
                }
            }

            if(mCount>2){
                if(mNext2Footprint == null){
                    mNext2Footprint = new BitmapFootprint(context);
                }
                loadFootprintDataWithBitmap(mNext2Footprint, 2);
            }
        } else {
            PictureImageViewXL pv = mFootprintView[0];
            pv.showNoFootprint();
            mBackgroundView.setVisibility(View.GONE);
        }

        if (mCurrentFootprint == null) {
            mCurrentFootprint = new BitmapFootprint(context);
        }
        if (mNextFootprint == null) {
            mNextFootprint = new BitmapFootprint(context);
        }
        if(mNext2Footprint == null){
            mNext2Footprint = new BitmapFootprint(context);
        }

        mDBManager.closeDatabase();
    }
    /**
     * Puts the animator at rest: the interpolator is reset, the animations of the row picked by
     * isShowNext (1 if true, else 0) get zero duration and are installed, and only the view at
     * sequence 0 is shown.
     */
    private void showViews(){
        mInterpolator.reset();
        int index = 0;
        if(mAnimator.isShowNext()){
            index = 1;
        }
        if (mInAnimations != null) {
            for (int i = 0; i < mInAnimations[index].length; i++) {
                mInAnimations[index][i].setDuration(0);
            }
        }
        if (mAnimator != null) {
            mAnimator.setMultiOutAnimation(mInAnimations[index]);
            mAnimator.showOnly(0);
        }
    }
    /**
     * One receiver serves both actions. Preset completion rebuilds from the top, or shows the
     * no-storage screen if storage is missing. A data change marks the connection stale and,
     * unless paused, rechecks after 200 ms with the home-key argument; while paused, the stale
     * flag is still set and the next resume rereads.
     */
    private void registerBroadcastReceiver() {
        if (mReceiver == null) {
            mReceiver = new BroadcastReceiver() {
                public void onReceive(Context context, Intent intent) {
                    if (intent.getAction().equals("Footprints.Preset.Complete")) {
                        if(mHasStorage){
                            mUiHandler.sendEmptyMessage(MOVE_TO_FIRST); 
                        }
                        else{
                            mUiHandler.sendEmptyMessage(MSG_NO_STORAGE); 
                        }                                                
                    } else if (intent.getAction().equals("Footprints.dataChanged")) {
                        mNeedUpdate = true;
                        if (!mIsPause)
                            mUiHandler.postDelayed(new Runnable() {
                                public void run() {
                                    checkWidgetStatus(PAUSE_ON_HOME_KEY_PRESSED);
                                }
                            }, 200);
                    }
                }
            };
        }
        context.registerReceiver(mReceiver, new IntentFilter("Footprints.Preset.Complete"));
        context.registerReceiver(mReceiver, new IntentFilter("Footprints.dataChanged"));
    }
    /**
     * After the listener is registered, mHasStorage is set from the current storage state, so
     * later views read it.
     */
    private void initStorageUtil() {
        mStorageUtil = new StorageUtil(mHostActivity);
        mChangeStorageListener = new StorageUtil.OnChangeStorageListener() {
            @Override
            public void onStorageChanged(int operation) {
                // STORAGE_SHARED and STORAGE_UNAVAILABLE differ only in which no-storage screen
                // they request, and STORAGE_MOUNTED also forces the database to reopen. Available
                // storage is re-checked after 1500 ms.
                switch (operation) {
                case StorageUtil.STORAGE_SHARED:
                    if(!StorageUtil.hasInternalStorage()||StorageUtil.allStorageUnavailable()){
                        mUiHandler.sendEmptyMessage(MSG_NO_STORAGE_SHARED);
                    }
                    else{
                        mUiHandler.sendEmptyMessageDelayed(MSG_STORAGE, 1500);
                    }
                    break;
                case StorageUtil.STORAGE_UNAVAILABLE:
                    if(!StorageUtil.hasInternalStorage()||StorageUtil.allStorageUnavailable()){
                        mUiHandler.sendEmptyMessage(MSG_NO_STORAGE);
                    }else{
                        mUiHandler.sendEmptyMessageDelayed(MSG_STORAGE, 1500);
                    }
                    break;
                case StorageUtil.STORAGE_MOUNTED:
                    mNeedUpdate = true;
                    mUiHandler.sendEmptyMessageDelayed(MSG_STORAGE, 1500);
                    break;
                default:
                    break;
                }
            }
        };
        mStorageUtil.setOnChangeStorageListener(mChangeStorageListener);
        mStorageUtil.startStorageUtil();
        mHasStorage = StorageUtil.hasExternalStorage() || StorageUtil.hasInternalStorage();
    }

    /**
     * Setup order matters: the flags and database manager come first, then storage detection,
     * since the view setup below branches on mHasStorage. Then come the receiver, action bar,
     * slots and animations. The views must exist before initViewWithFootprint binds to them, and
     * they are added to the animator only after that.
     */
    @Override
    public void onLayoutInflated(View view, int widgetId, Intent backIntent) {
        super.onLayoutInflated(view, widgetId, backIntent);
        mNeedUpdate = true;
        mIsFirstBoot = true;
        mInPause = true;
        mInvokeDetailView = false;
        mView = view;
        mView.setDrawingCacheEnabled(false);
        context = mView.getContext();
        mDBManager = new FootprintManager(context);
        
        initStorageUtil();

        // Runs on a worker thread: on first launch, if getCustomizationData returns any items, the
        // preset broadcast is sent.
        new Thread() {
            @Override
            public void run() {
                if (FootprintUtil.isFirstLaunch(context)) {
                    ArrayList<Footprint> datalist = FootprintUtil.getCustomizationData(context);
                    if (datalist.size() > 0) {
                        Intent presetIntent = new Intent(FootprintsWidgetConstant.APP_LAUNCH_PRESET);
                        context.sendBroadcast(presetIntent);
                    }
                }
            }
        }.start();
        
        registerBroadcastReceiver();

        mInflater = (LayoutInflater) mResContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mBackgroundView = (ImageView) mView.findViewById(R.id.footprints_polariod_rot);
        initActionBar();

        mTopCursorPos = 0;
        mDetailViewFootprint = new Footprint();

        mPrevFootprint = null;
        mCurrentFootprint = null;
        mNextFootprint = null;
        // Created early so that initViewWithFootprint can reuse it for row 2.
        mNext2Footprint = new BitmapFootprint(context);

        mAnimator = (MultiAnimator) mView.findViewById(R.id.mainview);
        initAnimator();
        mFootprintView = new PictureImageViewXL[NUMBER_VIEW];
        int i = 0;
        for (i = 0; i < NUMBER_VIEW; i++) {
            View child;
            child = mInflater.inflate(R.layout.picture_image_view_xl, null);
            mFootprintView[i] = new PictureImageViewXL(context, child);
            // A long press on a play button is forwarded to the host as a long click on the whole
            // widget view.
            mFootprintView[i].getPlayButton().setOnLongClickListener(new View.OnLongClickListener() {
                
                @Override
                public boolean onLongClick(View v) {
                    return mHostActivity.onLongClick(mView);
                }
            });
            // Only the first view shows the no-storage or shared-media screen.
            if (i == 0) {
                if(!mHasStorage){
                    if(StorageUtil.isMediaShared()){
                        mFootprintView[i].showSDCardNotAvailable();
                    }
                    else{
                        mFootprintView[i].showNoSDCard();
                    }
                }
            }
        }// for
        // Without storage, the slots are empty placeholders and the count is 0, so swipes and taps
        // do nothing.
        if(mHasStorage){
            initViewWithFootprint();
        }else{
            mCount =0;
            mCurrentFootprint = new BitmapFootprint(context);
            mNextFootprint = new BitmapFootprint(context);
            mNext2Footprint = new BitmapFootprint(context);
        }        
        for (i = NUMBER_VIEW - 1; i >= 0; i--) {
            mAnimator.addPictureView(i, mFootprintView[i]);
        }
        mAnimator.setDataCount(mCount);
        if(mHasStorage){
            if(mCount < 3){
               mBackgroundView.setVisibility(View.GONE);
            }            
            if(mCount == 0){
                mAnimator.clearAllChildAnimation();
            }else{
                showViews();
            }
        }else{
            disableWidgetButtons();
            mBackgroundView.setVisibility(View.GONE);
            mAnimator.clearAllChildAnimation();
        }
        togglePlayButtonClickable();
    }

    /**
     * Frees bitmaps, the database, listeners and views once the host removes the layout.
     */
    public void onLayoutRemoved() {
        super.onLayoutRemoved();
        release();
    }

    /**
     * Tears down in order: bitmaps, database connection and manager, action bar listener, storage
     * monitor, broadcast receiver, queued messages, and finally the animator's child views.
     */
    private void release() {
        destroyBitmaps();
        if (mDBManager != null) {
            mDBManager.closeDatabase();
            mDBManager = null;
        }

        if (actionBar != null) {
            actionBar.setOnClickListener((ActionBar.OnPanelClickListener) null);
        }
        if (mDBManager != null) {
            mDBManager.closeDatabase();
        }
        if(mStorageUtil != null){
            mStorageUtil.closeStorageUtil();
            mChangeStorageListener = null;
            mStorageUtil = null;
        }

        if (mReceiver != null) {
            context.unregisterReceiver(mReceiver);
        }
        removePendingMessages();
        if (mAnimator != null) {
            mAnimator.removeAllViews();
        }
    }

    /**
     * Icon slot 1 gets the add button and slot 0 the list button. Left click opens the list
     * activity and right click opens the camera, each flagged as launched by the widget. Both do
     * nothing without storage. Long clicks on either side go to the host's long-click handling.
     */
    private void initActionBar() {
        actionBar = (ActionBar) mView.findViewById(R.id.action_bar);

        actionBar.setCountIndicatorVisibility(View.INVISIBLE);
        actionBar.setIcon(mView.getResources().getDrawable(R.drawable.footprint_add_icon_button),
                1);
        actionBar.setIcon(mView.getResources().getDrawable(R.drawable.common_list_icon_button), 0);
        actionBar.setOnClickListener(new ActionBar.OnPanelClickListener() {
            public void onLeftClick() {
                if (mHasStorage) {
                    Intent intent = new Intent("com.htc.android.footprints.ListModeActivity");
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra(EXTRA_BY_WIDGET, true);
                    mHostActivity.startActivity(intent);
                }
            }

            public void onRightClick() {
                if (mHasStorage) {
                    Intent intent = new Intent("com.htc.android.footprints.activity.FootprintCamera");
                    intent.putExtra(EXTRA_BY_WIDGET, true);
                    mHostActivity.startActivity(intent);
                }
            }
        });
        actionBar.setOnLongClickListener(new ActionBar.OnPanelLongClickListener() {
            @Override
            public boolean onLeftLongClick() {
                return mHostActivity.onLongClick(mHostView);
            }

            @Override
            public boolean onRightLongClick() {
                return mHostActivity.onLongClick(mHostView);
            }
        });
    }

    /**
     * Reloads every swipe animation from resources after a layout change and attaches the existing
     * interpolator. Any no-alpha variant left in column 2 is replaced, and the background alpha
     * animations are kept.
     */
    private void reloadAnimator(){
        mInAnimations[0][2] = AnimationUtils.loadAnimation(mResContext, R.anim.bottom_in_02);
        mInAnimations[0][1] = AnimationUtils.loadAnimation(mResContext, R.anim.bottom_in_01);
        mInAnimations[0][0] = AnimationUtils.loadAnimation(mResContext, R.anim.top_out);
        mInAnimations[0][2].setInterpolator(mInterpolator);
        mInAnimations[0][1].setInterpolator(mInterpolator);
        mInAnimations[0][0].setInterpolator(mInterpolator);

        mInAnimations[1][2] = AnimationUtils.loadAnimation(mResContext, R.anim.bottom_out_02);
        mInAnimations[1][1] = AnimationUtils.loadAnimation(mResContext, R.anim.bottom_out_01);
        mInAnimations[1][0] = AnimationUtils.loadAnimation(mResContext, R.anim.top_in);
        mInAnimations[1][2].setInterpolator(mInterpolator);
        mInAnimations[1][1].setInterpolator(mInterpolator);
        mInAnimations[1][0].setInterpolator(mInterpolator);

        mAnimBottomIn = mInAnimations[0][2];
        mAnimBottomInNoAlpha = AnimationUtils.loadAnimation(mResContext, R.anim.bottom_in_02_no_alpha);
        mAnimBottomInNoAlpha.setInterpolator(mInterpolator);
        mAnimBottomOut = mInAnimations[1][2];
        mAnimBottomOutNoAlpha = AnimationUtils.loadAnimation(mResContext, R.anim.bottom_out_02_no_alpha);
        mAnimBottomOutNoAlpha.setInterpolator(mInterpolator);
    }
    
    /**
     * Creates the interpolator first, because every animation and the end listener below depend on
     * it. Row 1 is installed initially.
     */
    private void initAnimator() {
        mInterpolator = new ManipulateInterpolator(MAX_OFFSET);
        mInAnimations[0][2] = AnimationUtils.loadAnimation(mResContext, R.anim.bottom_in_02);
        mInAnimations[0][1] = AnimationUtils.loadAnimation(mResContext, R.anim.bottom_in_01);
        mInAnimations[0][0] = AnimationUtils.loadAnimation(mResContext, R.anim.top_out);
        mInAnimations[0][2].setInterpolator(mInterpolator);
        mInAnimations[0][1].setInterpolator(mInterpolator);
        mInAnimations[0][0].setInterpolator(mInterpolator);

        mInAnimations[1][2] = AnimationUtils.loadAnimation(mResContext, R.anim.bottom_out_02);
        mInAnimations[1][1] = AnimationUtils.loadAnimation(mResContext, R.anim.bottom_out_01);
        mInAnimations[1][0] = AnimationUtils.loadAnimation(mResContext, R.anim.top_in);
        mInAnimations[1][2].setInterpolator(mInterpolator);
        mInAnimations[1][1].setInterpolator(mInterpolator);
        mInAnimations[1][0].setInterpolator(mInterpolator);

        mAnimBottomIn = mInAnimations[0][2];
        mAnimBottomInNoAlpha = AnimationUtils.loadAnimation(mResContext, R.anim.bottom_in_02_no_alpha);
        mAnimBottomInNoAlpha.setInterpolator(mInterpolator);
        mAnimBottomOut = mInAnimations[1][2];
        mAnimBottomOutNoAlpha = AnimationUtils.loadAnimation(mResContext, R.anim.bottom_out_02_no_alpha);
        mAnimBottomOutNoAlpha.setInterpolator(mInterpolator);

        mBackgroundAlphaIn = new AlphaAnimation(0, 1);
        mBackgroundAlphaIn.setInterpolator(mInterpolator);
        mBackgroundAlphaOut = new AlphaAnimation(1, 0);
        mBackgroundAlphaOut.setInterpolator(mInterpolator);

        mAnimator.setMultiOutAnimation(mInAnimations[1]);
        // Runs when the interpolator finishes, with finished true if the swipe should complete.
        // Outside a swipe it only freezes the interpolator.
        mInterpolator.setOnInterpolatorListener(new ManipulateInterpolator.InterpolatorListener() {
            @Override
            public void onInterpolatorEnd(boolean finished) {
                mInterpolator.forceNoUpdateInterpolation(true);
                if (mInManipulation != SCROLL_STATE_STOP) {
                    // An upward swipe abandoned at position mCount - 3 had started fading the
                    // background in prepareNext2Data, so the bottom view's animation is restarted
                    // and the background is shown again. Example: mCount 6, top 3, released short.
                    if (!finished && mIsOut == 0 && mTopCursorPos == (mCount - 3)) {
                        mAnimBottomIn.scaleCurrentDuration(0);
                        PictureImageViewXL pv = mAnimator
                                .getViewBySequence(1);
                        if (pv != null) {
                            pv.getChildView().startAnimation(mAnimBottomIn);
                        }
                        mBackgroundView.setVisibility(View.VISIBLE);
                    }

                    // Every swipe animation is cut to its end state before onAnimationFinish
                    // changes the slots.
                    if (mInAnimations != null) {
                        for (int i = 0; i < mInAnimations[mIsOut].length; i++) {
                            mInAnimations[mIsOut][i].scaleCurrentDuration(0);
                        }
                    }
                    mAnimBottomIn.scaleCurrentDuration(0);
                    mAnimBottomInNoAlpha.scaleCurrentDuration(0);
                    mAnimBottomOut.scaleCurrentDuration(0);
                    mAnimBottomOutNoAlpha.scaleCurrentDuration(0);
                    mBackgroundAlphaIn.scaleCurrentDuration(0);
                    mBackgroundAlphaOut.scaleCurrentDuration(0);
                    onAnimationFinish(finished);
                }
            }
        });
        mGestureDetector = new GestureDetector(context, mGestureListener);
        mAnimator.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The detector must see the event first. onFling sets mIsFling, and processUp then
                // passes it to mInterpolator.finish.
                boolean res = false;
                if (mGestureDetector != null) {
                    res = mGestureDetector.onTouchEvent(event);
                }
                if (mHasStorage) {
                    if (MotionEvent.ACTION_UP == event.getAction()) {
                        processUp();
                    } else if (MotionEvent.ACTION_CANCEL == event.getAction()) {
                        processActionCancel();
                    }
                }
                return res;
            }
        });
    }
    /**
     * Example: with mCount 5, positions 0 to 3 have a next and position 4 does not.
     */
    public boolean hasNext() {
        return mTopCursorPos < (mCount - 1);
    }

    public boolean hasPrevious() {
        return mTopCursorPos != 0;
    }

    /**
     * A new gesture starts only from STOP, so a touch during an animation or refill leaves the
     * state alone. Returns false while paused.
     */
    private boolean processDown() {
        if (mInPause) {
            return false;
        }
        if (mInManipulation == SCROLL_STATE_STOP) {//0
            checkDrawingCache();
            mInManipulation = SCROLL_STATE_DOWN;//1
            mIsFling = false;
            mInNext = 0;
            mFinishLoadingData = false;
        }
        return true;
    }
    private void stopPlayVoice(){
        PictureImageViewXL pv = mAnimator.getDisplayView();
        if (pv != null) {
            pv.stopPlayback();
        }
    }
    
    /**
     * Sets up a swipe. Queued refreshes are cancelled so they cannot rebind views mid-swipe, the
     * interpolator restarts from the current offset, and host scrolling is turned off until
     * finishLoadingData or an abandoned swipe turns it back on.
     */
    private void prepareAnimation(float absOffset) {
        mUiHandler.removeMessages(MOVE_TO_CURRENT);
        mUiHandler.removeMessages(MOVE_TO_CURSOR_POSITION);
        mInterpolator.forceNoUpdateInterpolation(false);
        mInterpolator.reset(absOffset);
        mHostActivity.enableScroll(false);
        stopPlayVoice();
        
        // Near the end of the list the background fades instead, so the no-alpha bottom animations
        // are used. Example: with mCount 5, an upward swipe from top 2 uses bottom-in without
        // alpha, and a downward swipe from top 3 uses bottom-out without alpha.
        if(mTopCursorPos == mCount - 3){
            mInAnimations[0][2] = mAnimBottomInNoAlpha;
        }else{
            mInAnimations[0][2] = mAnimBottomIn;
        }
        if(mTopCursorPos == mCount - 2){
            mInAnimations[1][2] = mAnimBottomOutNoAlpha;
        }else{
            mInAnimations[1][2] = mAnimBottomOut;
        }
        
        if (mInAnimations != null) {
            for (int i = 0; i < mInAnimations[mIsOut].length; i++) {
                // With a Long.MAX_VALUE duration the animations never run out on their own. They
                // advance with the offsets passed to mInterpolator from processMove, and
                // onInterpolatorEnd cuts them off with scaleCurrentDuration(0).
                mInAnimations[mIsOut][i].setDuration(Long.MAX_VALUE);// Max
            }
        }
        // Tells the interpolator the position, count and direction of this swipe.
        mInterpolator.setDataIndex(mTopCursorPos, mCount, mIsOut);
        if (mAnimator != null) {
            mAnimator.setMultiOutAnimation(mInAnimations[mIsOut]);
        }
    }

    /**
     * After an upward rotation the old previous object sits in mNext2Footprint and is refilled
     * with the row at mTopCursorPos + 2. Example: with mCount 5 and top now 3, target 5 is out of
     * range and the slot keeps the record it held.
     */
    private void shiftViewToNext() {
        int targetCursorPos = mTopCursorPos+2;
        if(targetCursorPos < mCount){
            if (mDBManager.connectDatabase()) {
                if(mNext2Footprint == null){
                    mNext2Footprint = new BitmapFootprint(context);
                }
                loadFootprintDataWithBitmap(mNext2Footprint,targetCursorPos);
                mDBManager.closeDatabase();
            }            
        }
    }
    
    /**
     * After a downward rotation the old next2 object sits in mPrevFootprint and is refilled with
     * mTopCursorPos - 1; at top 0 nothing is loaded.
     */
    private void shiftViewToPrevious() {
        int targetCursorPos = mTopCursorPos-1;
        if(targetCursorPos >= 0){
            if (mDBManager.connectDatabase()) {
                if(mPrevFootprint == null){
                    mPrevFootprint = new BitmapFootprint(context);
                }
                loadFootprintDataWithBitmap(mPrevFootprint, targetCursorPos);
                mDBManager.closeDatabase();
            }
        }
    }
    

    /**
     * Compares references: only the view bound to the exact mCurrentFootprint object gets a
     * clickable play button, so the rotation in onAnimationFinish moves clickability along with
     * it.
     */
    private void togglePlayButtonClickable() {
        PictureImageViewXL pv;
        for (int i = 0; i < NUMBER_VIEW; i++) {
            pv = mFootprintView[i];
            if (pv.getFootprint() == mCurrentFootprint) {
                pv.setPlayButtonClickable(true);
            } else {
                pv.setPlayButtonClickable(false);
            }
        }
    }
    /**
     * Called when the interpolator ends a swipe. If the swipe was abandoned, the animator's view
     * order is stepped back and the state returns to STOP. If it completed, the position moves one
     * step and the slot references rotate. The slot that fell off is refilled 50 ms later, and
     * ANIMATION_FINISH marks the wait for that refill.
     */
    public void onAnimationFinish(boolean finished) {
        if (!finished) {
            if (mIsOut == 0) {
                mAnimator.getPreviousView();
            } else {
                mAnimator.getNextView();
            }
            mHostActivity.enableScroll(true);
            mInManipulation = SCROLL_STATE_STOP;
        } else {
            BitmapFootprint temp;
            // Upward: the old previous object becomes the spare next2, which
            // HANDLE_LOAD_NEXT_FOOTPRINT refills.
            if (mIsOut == 0) {
                mTopCursorPos++;
                temp = mPrevFootprint;
                mPrevFootprint = mCurrentFootprint;
                mCurrentFootprint = mNextFootprint;
                mNextFootprint = mNext2Footprint;
                mNext2Footprint = temp;
          
                mUiHandler.sendEmptyMessageDelayed(HANDLE_LOAD_NEXT_FOOTPRINT, 50);
            }else{
                mTopCursorPos --;
                temp = mNext2Footprint;
                mNext2Footprint = mNextFootprint;
                mNextFootprint = mCurrentFootprint;
                mCurrentFootprint = mPrevFootprint;
                mPrevFootprint = temp;
                // Example: with mCount 5, moving down to top 2 gives 2 >= 3 false, so the
                // background is visible again.
                if(mTopCursorPos >= mCount-2){
                    mBackgroundView.setVisibility(View.GONE);
                }else{
                    mBackgroundView.setVisibility(View.VISIBLE);
                }               
                
                mUiHandler.sendEmptyMessageDelayed(HANDLE_LOAD_PREV_FOOTPRINT, 50);                
            }
            togglePlayButtonClickable();
            if(mInManipulation == SCROLL_STATE_STARTED){//2
                mInManipulation = SCROLL_STATE_ANIMATION_FINISH;//3
            }
        }
    }

    /**
     * Before an upward swipe, binds the record at mTopCursorPos + 2 (without its bitmap) to the
     * view returned by getNextView, and sets the background for the new position. At exactly
     * mCount - 3, the background starts an open-ended fade-out that the interpolator drives.
     * Example: with mCount 5, top 2 fades and top 1 stays visible.
     */
    private void prepareNext2Data(){
        int index = mTopCursorPos + 2;
        PictureImageViewXL pv = mAnimator.getNextView();
        if(index < mCount){
            if(mNext2Footprint != null){
                if(pv != null){
                    pv.setFootprintWithoutSetBitmap(mNext2Footprint, index, mCount);
                }
            }
        }
        if(mTopCursorPos >= mCount - 3){
            mBackgroundView.setVisibility(View.GONE);
        }else{
            mBackgroundView.setVisibility(View.VISIBLE);
        }
        if(mTopCursorPos == mCount - 3){
            mInterpolator.setBackgroundAnimation(true);
            mBackgroundAlphaOut.setDuration(Long.MAX_VALUE);
            mBackgroundView.startAnimation(mBackgroundAlphaOut);
        }else{
            mInterpolator.setBackgroundAnimation(false);
        }
    }
    
    /**
     * Before a downward swipe, binds the previous record to the view returned by getPreviousView.
     * At mCount - 2, stepping back brings a third record below, so the background fades in.
     * Example: mCount 5, top 3.
     */
    private void preparePreviousData(){
        PictureImageViewXL pv = mAnimator.getPreviousView();
        if(mTopCursorPos > 0){
            if(mPrevFootprint != null){
                setFootprintToView(pv, (mTopCursorPos - 1), mPrevFootprint);
            }
        }
        if(mTopCursorPos == mCount-2){
            mInterpolator.setBackgroundAnimation(true);
            mBackgroundAlphaIn.setDuration(Long.MAX_VALUE);
            mBackgroundView.startAnimation(mBackgroundAlphaIn);
        }else{
            mInterpolator.setBackgroundAnimation(false);
        }
    }
    
    /**
     * x and y are the total raw displacement since the finger went down. A swipe starts only once
     * the vertical offset passes 3 px and the drag is not mostly horizontal: |x| > 1.732|y| means
     * within 30 degrees of horizontal. Example: x 10, y 5 gives 10 > 8.66, so it is ignored and
     * the state stays DOWN, letting a later move still start a swipe.
     */
    private boolean processMove(float x, float y) {
        if(!mHasStorage){
            return false;
        }
        float absOffset = Math.abs(y);
        if (mInManipulation == SCROLL_STATE_DOWN && absOffset > 3) {
            if (Math.abs(x) > absOffset * 1.732) {
                return true;
            }
            if (y < 0) {
                // up
                mIsOut = 0;
            } else {
                mIsOut = 1;
            }
            // At the first or last record nothing starts and the state stays DOWN; processUp then
            // returns it to STOP.
            if (mIsOut == 0) {
                // up
                if (hasNext()) {
                    mInNext = -1;
                    mInManipulation = SCROLL_STATE_STARTED;//2
                    prepareAnimation(absOffset);
                    prepareNext2Data();
                    mAnimator.showNext();
                }
            } else if (hasPrevious()) {
                mInNext = 1;
                mInManipulation = SCROLL_STATE_STARTED;//2
                prepareAnimation(absOffset);
                preparePreviousData();
                mAnimator.showPrevious();
            }
        } else if (mInManipulation == SCROLL_STATE_STARTED && mInNext * (int) y > 0) {//2
            mInterpolator.setCurrentInterpolation(absOffset);
        }
        return true;
    }

    /**
     * For a started swipe, mInterpolator.finish, told whether a fling happened, decides the
     * outcome; its listener then calls onAnimationFinish. A plain touch returns to STOP, and
     * ANIMATION_FINISH is left for finishLoadingData.
     */
    private boolean processUp() {
        if (mInManipulation == SCROLL_STATE_STARTED) {//2
            mInterpolator.finish(mIsFling);
        } else if (mInManipulation == SCROLL_STATE_DOWN) {//1
            mInManipulation = SCROLL_STATE_STOP;
        }
        return true;
    }

    /**
     * Same as processUp, and also clears the loading-finished flag when idle.
     */
    private boolean processActionCancel() {
        if (mInManipulation == SCROLL_STATE_STARTED) {//2
            mInterpolator.finish(mIsFling);
        } else if (mInManipulation == SCROLL_STATE_DOWN) {//1
            mInManipulation = SCROLL_STATE_STOP;
        } else if(mInManipulation == SCROLL_STATE_STOP){//0
            if (mFinishLoadingData){
                mFinishLoadingData = false;
            }
        }

        return true;
    }
    /**
     * A single tap opens the detail view for the current slot at the displayed view's position, or
     * the camera when there are no records; without storage it does nothing. Scrolls use raw
     * coordinates, so the offset stays correct while the views move, and a fling is recorded only
     * during a started swipe.
     */
    private GestureDetector.OnGestureListener mGestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (mHasStorage) {
                if (mCount > 0) {
                    PictureImageViewXL pv = mAnimator.getDisplayView();
                    if (mCurrentFootprint != null && pv != null) {
                        mCurrentFootprint.copyToFootprint(mDetailViewFootprint);
                        Intent intent = new Intent(
                                "com.htc.android.footprints.activity.FootprintDetailViewActivity");
                        intent.putExtra("DATA", mDetailViewFootprint);
                        intent.putExtra(EXTRA_SORT_BY, sortOrder);
                        intent.putExtra(EXTRA_CATEGORY, "");
                        intent.putExtra(EXTRA_ITEM_IDX, pv.getCursorPosition());
                        intent.putExtra(EXTRA_BY_WIDGET, true);
                        mHostActivity.startActivity(intent);
                    }
                } else {
                    Intent intent = new Intent("com.htc.android.footprints.activity.FootprintCamera");
                    intent.putExtra(EXTRA_BY_WIDGET, true);
                    mHostActivity.startActivity(intent);
                }
            }
            return true;
        }
        
        @Override
        public void onLongPress(MotionEvent e) {
            if (mView != null && mHostActivity != null) {
                ((View.OnLongClickListener) mHostActivity).onLongClick(mView);
            }
        }
        
        @Override
        public boolean onDown(MotionEvent e) {
            return processDown();
        }
        
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if(!mInPause){
                float x = e2.getRawX() - e1.getRawX();
                float y = e2.getRawY() - e1.getRawY();
                processMove(x, y);
            }          
            return true;
        }
        
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                float velocityY) {
            if(!mInPause && mInManipulation == SCROLL_STATE_STARTED){//2      
                mIsFling = true;
            }
            return true;
        }
    };

    /**
     * Both orientations reapply the layout from resources.
     */
    @Override
    protected void onPortrait(){
        super.onPortrait();
        resetLayout();        
    }

    @Override
    protected void onLandscape(){
        super.onLandscape();
        resetLayout();
    }

    /**
     * Reapplies sizes and margins from resources for the background, animator and action bar, then
     * reloads animations, view layouts and the spare slot's bitmap, and returns to rest with
     * showViews. A GONE background becomes INVISIBLE so it keeps its layout space; with no storage
     * or no records, the buttons are dimmed and the background is hidden again.
     */
    private void resetLayout(){
        Resources res = mResContext.getResources();
        
        Drawable drawable = res.getDrawable(R.drawable.footprints_footprint_polariod_rot);
        mBackgroundView.setBackgroundDrawable(drawable);
        RelativeLayout.LayoutParams backgroundParams = (RelativeLayout.LayoutParams)mBackgroundView.getLayoutParams();
        backgroundParams.width = res.getDimensionPixelSize(R.dimen.footprints_polariod_rot_width);
        backgroundParams.height = res.getDimensionPixelSize(R.dimen.footprints_polariod_rot_height);
        backgroundParams.setMargins(res.getDimensionPixelSize(R.dimen.footprints_polariod_rot_margin_left),
                res.getDimensionPixelSize(R.dimen.footprints_polariod_rot_margin_top), 0, 0);
        mBackgroundView.setLayoutParams(backgroundParams);
        
        RelativeLayout.LayoutParams animatorParams = (RelativeLayout.LayoutParams)mAnimator.getLayoutParams();
        animatorParams.width = res.getDimensionPixelSize(R.dimen.widget_main_view_width);
        animatorParams.height = res.getDimensionPixelSize(R.dimen.widget_main_view_height);
        animatorParams.setMargins(res.getDimensionPixelSize(R.dimen.widget_main_view_margin_left),
                res.getDimensionPixelSize(R.dimen.widget_main_view_margin_top), 0, 0);     
        mAnimator.setLayoutParams(animatorParams);
        
        RelativeLayout.LayoutParams actionBarParams = (RelativeLayout.LayoutParams)actionBar.getLayoutParams();
        actionBarParams.height = res.getDimensionPixelSize(R.dimen.action_bar_height);
        actionBarParams.setMargins(res.getDimensionPixelSize(R.dimen.action_bar_margin_left),
                res.getDimensionPixelSize(R.dimen.action_bar_margin_top), 0, 0);
        actionBar.setLayoutParams(actionBarParams);
        
        reloadAnimator();
        for(int i=0; i< NUMBER_VIEW; i++){
            mFootprintView[i].resetLayout(res);
        }
        // Past the end the spare slot may hold the null prev rotated into it.
        if (mNext2Footprint != null) {
            mNext2Footprint.loadBitmap();
        }
        
        if(mBackgroundView.getVisibility() == View.GONE){
            mBackgroundView.setVisibility(View.INVISIBLE);
        }
        showViews();
        if(!mHasStorage || mCount == 0){
            disableWidgetButtons();
            mBackgroundView.setVisibility(View.GONE);
            mAnimator.clearAllChildAnimation();
        }
    }
}
