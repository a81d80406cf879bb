/*
 * Shows stored footprints one at a time in a two-view switcher inside a widget, reading each one
 * by position from a database through FootprintManager. Database checks on refresh run in
 * handleMessage through mHandler, and view changes go as message codes to mUiHandler, which
 * handleUiMessage runs. Storage events and two broadcast actions feed those same message codes.
 * mNeedUpdate gates the database check, mPosition and mCount track the shown footprint and the
 * total, and mOnPrepare loads the neighbour for swipes. onLayoutInflated must run first, since it
 * builds the manager, listeners, receiver and switcher the other methods use, and release undoes
 * its registrations.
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
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ViewSwitcher;

import com.htc.android.footprints.vo.Footprint;
import com.htc.home.AbstractWidgetView;
import com.htc.widget.ManipulateSwitcherTemp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Acts as its switcher's ViewFactory, so makeView builds each of the two PictureImageView
 * children.
 */
public class FootprintsWidgetView extends AbstractWidgetView implements ViewSwitcher.ViewFactory {
	private static final String TAG = "FootprintsWidgetView" ;
	private static final String EXTRA_ITEM_IDX = "EXTRA_ITEM_IDX";

	private static final String EXTRA_CATEGORY = "EXTRA_CATEGORY" ;
	private static final String EXTRA_SORT_BY = "EXTRA_SORT_BY" ;
	private static final String EXTRA_BY_WIDGET = "LAUNCH_BY_WIDGET";
	
	/**
	 * All codes derive from one base value, and mUiHandler and mHandler tell messages apart only
	 * by msg.what, so these must not clash with codes 1 and 2 in handleMessage.
	 */
	private static final int FOOTPRINT_SMALL_MESSAGE_START = 450 ;
	private static final int NO_FOOTPRINTS = FOOTPRINT_SMALL_MESSAGE_START ;
	private static final int MOVE_TO_FIRST = FOOTPRINT_SMALL_MESSAGE_START+1 ;
	private static final int MOVE_TO_CURRENT = FOOTPRINT_SMALL_MESSAGE_START+2 ;
	private static final int MOVE_TO_CURSOR_POSITION = FOOTPRINT_SMALL_MESSAGE_START+3 ;
	private static final int HANDLE_CHECK_DATABASE = FOOTPRINT_SMALL_MESSAGE_START+7 ;
	private static final int MSG_NO_STORAGE = FOOTPRINT_SMALL_MESSAGE_START+8 ;
	private static final int MSG_STORAGE = FOOTPRINT_SMALL_MESSAGE_START+9 ;
	private static final int MSG_NO_STORAGE_SHARED = FOOTPRINT_SMALL_MESSAGE_START+10 ;

	private ImageView addBtn ;
	
	private View mView;
	private Context context ;
	
	/**
	 * Created in onLayoutInflated and cleared in release; each read opens the database with
	 * connectDatabase and closes it with closeDatabase afterwards.
	 */
	private FootprintManager mFootprintManager = null ;
	/**
	 * Shared scratch footprint that many paths overwrite through getFootprintbyPosition, so it
	 * holds whatever was read last; the tap handler sends it to the detail view.
	 */
	private Footprint mFootprint;	
	/**
	 * Index of the footprint in the current view, or -1 when there is no footprint or no storage.
	 */
	private int mPosition;
	/**
	 * Last known footprint count; the database check compares it with a fresh count to see whether
	 * the list changed.
	 */
	private int mCount = 0;
	private StorageUtil mStorageUtil ;
	/**
	 * True while external or internal storage is present; set at inflate and by the storage
	 * listener, and checked before database reads in the check and in makeView.
	 */
	private boolean mHasStorage;
    private StorageUtil.OnChangeStorageListener mChangeStorageListener;
    private BroadcastReceiver mReceiver;
	private ManipulateSwitcherTemp mSwitcher;
	private GestureDetector mGestureDetector;
	/**
	 * Set when data may have changed (inflate, the dataChanged broadcast, storage mount,
	 * detail-view launch); HANDLE_CHECK_DATABASE does nothing while it is false.
	 */
	private boolean mNeedUpdate;
	/**
	 * Last switcher child touched by a message or runnable; reassigned before each use.
	 */
	PictureImageView pv ;
	/**
	 * Positions 0 and 1 are the two footprints loaded into the switcher's current and next views
	 * when moving to the start.
	 */
	private final int FIRST_POSITION = 0;
	private final int SECOND_POSITION = 1;
	private final int UNKNOWN_POSITION = -1;
	Uri FOOTPRINT_URI = Uri
	.parse("content://com.htc.android.footprints.provider.FootprintContentProvider/footprint");
	/**
	 * Sort order passed to the detail view in EXTRA_SORT_BY.
	 */
	final String sortOrder = "create_time desc" ;
	/** cursor position after entering detail activity */
	private int mCursorPosInDetailView;
	private boolean isChanged;
	/**
	 * Set when a tap opens the detail view, so the next check reads the position that view left in
	 * index.txt.
	 */
	private boolean mInvokeDetailView;

	public int getLayoutResource() {
		return R.layout.footprints_widget;
	}

	public int getSpanX() {
		return 2;
	}

	public int getSpanY() {
		return 2;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public void onActivityDestroy() {
		super.onActivityDestroy() ;
		release() ;
	}

	public int getNotifyType() {
		return 20;
	}

	@Override
	public void onLayoutRemoved() {
		super.onLayoutRemoved() ;
		release() ;
	}

	/**
	 * Each step is null-guarded and nulls what it closed, so running it from both
	 * onActivityDestroy and onLayoutRemoved does not close storage or unregister the receiver
	 * twice.
	 */
	private void release(){
		if(mSwitcher!=null){
			mSwitcher.removeAllViews();
		}
		if(mStorageUtil!=null){
			mStorageUtil.closeStorageUtil();
			mChangeStorageListener = null ;
			mStorageUtil = null ;
		}
		if (mReceiver != null) {
			context.unregisterReceiver(mReceiver);
			mReceiver = null;
		}
		removePendingMessages() ;
		mFootprintManager = null ;
	}
	
	/**
	 * One receiver handles both actions: preset completion reloads from the first footprint, or
	 * shows the no-storage state, while a data change only marks mNeedUpdate so the next check
	 * reloads.
	 */
	private void registerBroadcastReceiver() {
		if (mReceiver == null) {
			mReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					if (intent.getAction().equals("Footprints.Preset.Complete")) {
						if (mHasStorage) {
							mUiHandler.sendEmptyMessage(MOVE_TO_FIRST);
						} else {
							mUiHandler.sendEmptyMessage(MSG_NO_STORAGE);
						}
					} else if(intent.getAction().equals("Footprints.dataChanged")){
						mNeedUpdate = true;
					}
				}
			};
		}
		context.registerReceiver(mReceiver,
				new IntentFilter("Footprints.Preset.Complete"));
		context.registerReceiver(mReceiver,
				new IntentFilter("Footprints.dataChanged"));
	}

	/**
	 * onPositionChange runs only when the value actually changes.
	 */
	public void setPosition(int position) {
		final int oldPosition = mPosition;
		this.mPosition = position;
		if (oldPosition != position) {
			onPositionChange();
		}
	}

	private void onPositionChange() {
	}

	/**
	 * @return which footprint the cursor in detail view stays.(-1 means the position is unknown)
	 */
	private int getCursorPositionInDetailView() {
		// Reads up to 512 bytes of index.txt in the footprint storage directory and takes the text
		// after the first '=' as the position, so "key=3" gives 3.
		int cursorPos = UNKNOWN_POSITION;//set unknown position as default
		String cursorPosFileName = StorageUtil.getFootprintStorageDirectory()
				+ File.separator + "index.txt";
		File indexFile = new File(cursorPosFileName);
		FileInputStream fInput = null;
		if (indexFile.exists()) {
			try {
				fInput = new FileInputStream(cursorPosFileName);
				byte[] buffer = new byte[512];
				int len = fInput.read(buffer);
				if (len > 0) {
					// new String(buffer) keeps the zero-filled tail of the buffer; the added '='
					// cuts argStr[1] off before that tail, so "key=3" parses as 3 instead of
					// failing.
					buffer[len] = '=';
					String target = new String(buffer);
					String[] argStr = target.split("=");
					if (argStr.length >= 2) {
						try {
							// A non-numeric value leaves the default of -1.
							cursorPos = Integer.parseInt(argStr[1]);
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
					}
				}
			} catch (FileNotFoundException e) {
				Log.e(TAG, e.getMessage(), e);
			} catch (IOException ioe) {
				Log.e(TAG, ioe.getMessage(), ioe);
			} finally {
				if (fInput != null) {
					try {
						fInput.close();
					} catch (IOException e) {
						Log.e(TAG, e.getMessage(), e);
					}
				}
			}
		}

		return cursorPos;
	}

	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			// resume: check the database a little later
			mHandler.sendEmptyMessageDelayed(HANDLE_CHECK_DATABASE, 1200) ;
			break ;
		case 2:
			// pause
			removePendingMessages() ;
			break ;
		case HANDLE_CHECK_DATABASE :
				// Needs storage, a pending update and an open database; otherwise nothing is read
				// and mNeedUpdate stays set for the next check.
				if(mHasStorage && mNeedUpdate && mFootprintManager.connectDatabase()){
					int footprintCount = mFootprintManager.getCount();
					if (footprintCount == 0){
						// there is no footprints at all
						mUiHandler.sendEmptyMessage(NO_FOOTPRINTS);
						mCount = footprintCount ;
						mFootprintManager.closeDatabase();
					} else if (mCount != footprintCount) {
						// there is new footprint to show,
						// or first footprint is deleted
						mCount = footprintCount;
						// The second footprint goes to the next view and the first to the current
						// one, then the view moves to the first. The second has its own object,
						// because mFootprint holds the first by the time the runnables run.
						final Footprint second = new Footprint();
						if (mFootprintManager.getFootprintbyPosition(second, SECOND_POSITION)) {
							mUiHandler.post(new Runnable() {
								@Override
								public void run() {
									pv = (PictureImageView) mSwitcher.getNextView();
									pv.setFootprint(second);
									pv.updateDateFormat();
									pv.showImage();
								}
							});
						}
						if (mFootprintManager.getFootprintbyPosition(mFootprint, FIRST_POSITION)) {
							mUiHandler.post(new Runnable() {
								@Override
								public void run() {
									pv = (PictureImageView) mSwitcher.getCurrentView();
									pv.setFootprint(mFootprint);
									pv.updateDateFormat();
									pv.showImage();
								}
							});
						}
						mFootprintManager.closeDatabase();
						// MOVE_TO_FIRST reloads both views on the UI side as well and sets
						// mPosition to 0.
						mUiHandler.sendEmptyMessage(MOVE_TO_FIRST);
						
					} else {
						// Same count: either refresh the current view or jump to where the detail
						// view was left; index.txt is read only once per detail-view launch.
						mCursorPosInDetailView = UNKNOWN_POSITION;
						if(mInvokeDetailView){
							mInvokeDetailView = false;
							mCursorPosInDetailView = getCursorPositionInDetailView();
						}
						// Refresh in place when the detail position is unknown, unchanged or out
						// of range; with mCount 5 a stored 7 falls back to mPosition.
						if (mCursorPosInDetailView == UNKNOWN_POSITION 	|| mPosition == mCursorPosInDetailView || mCursorPosInDetailView>=mCount) {
							// refresh the footprint at the current position
							if (mFootprintManager.getFootprintbyPosition(mFootprint, mPosition)) {
								mUiHandler.post(new Runnable() {
									@Override
									public void run() {
										pv = (PictureImageView) mSwitcher.getCurrentView();
										pv.setFootprint(mFootprint);
										pv.updateDateFormat();
										pv.showImage();
										mSwitcher.invalidate() ;
										setPosition(mPosition) ;
									}
								});
							}
							mFootprintManager.closeDatabase();
						} else {
							// A next footprint exists only below the last index; with mCount 5,
							// position 3 preloads 4 into the next view, but position 4 preloads
							// nothing.
							if(mCursorPosInDetailView<mCount-1){
								final Footprint next = new Footprint();
								if(mFootprintManager.getFootprintbyPosition(next, mCursorPosInDetailView+1)){
									mUiHandler.post(new Runnable() {
										
										@Override
										public void run() {
											pv = (PictureImageView) mSwitcher.getNextView();
											pv.setFootprint(next);
											pv.updateDateFormat();
											pv.showImage();
										}
									});
								}	
							}
							if(mFootprintManager.getFootprintbyPosition(mFootprint, mCursorPosInDetailView)){
								mUiHandler.post(new Runnable() {
									
									@Override
									public void run() {
										pv = (PictureImageView) mSwitcher.getCurrentView();
										pv.setFootprint(mFootprint);
										pv.updateDateFormat();
										pv.showImage();
									}
								});
							}
							mFootprintManager.closeDatabase();
							// Messages and runnables on the same handler run in order, so
							// mPosition is set only after the posted runnables have filled both
							// views.
							mUiHandler.sendEmptyMessage(MOVE_TO_CURSOR_POSITION);
						}
					}
					// An empty list keeps mNeedUpdate set, so each later check reads the database
					// again.
					if (footprintCount != 0) {
						mNeedUpdate = false ;
					}
				}
			break;	
		default:
			break;
		}
	}

	/**
	 * Drops every UI code this class sends, plus the pending check on mHandler; each handler is
	 * null-checked first.
	 */
	private void removePendingMessages() {
		if(mUiHandler!=null){
			mUiHandler.removeMessages(MOVE_TO_CURRENT);
			mUiHandler.removeMessages(MOVE_TO_FIRST);
			mUiHandler.removeMessages(NO_FOOTPRINTS);
			mUiHandler.removeMessages(MOVE_TO_CURSOR_POSITION);
			mUiHandler.removeMessages(MSG_NO_STORAGE);
			mUiHandler.removeMessages(MSG_NO_STORAGE_SHARED);
			mUiHandler.removeMessages(MSG_STORAGE);
		}
		if(mHandler!=null){
			mHandler.removeMessages(HANDLE_CHECK_DATABASE);
		}
	}
	
	@Override
	public void handleUiMessage(Message msg) {
		super.handleUiMessage(msg);
		switch (msg.what) {
		// -1 marks no footprint, which makes mOnPrepare refuse swipes both ways, since mPosition
		// is neither above 0 nor below mCount - 1.
		case NO_FOOTPRINTS:
			pv = (PictureImageView) mSwitcher.getCurrentView();
			pv.showNoFootprint();
			mSwitcher.invalidate();
			setPosition(-1);
			break;
		case MOVE_TO_FIRST:
			// The second footprint goes to the next view and the first to the current one, so
			// that mFootprint ends on the first.
			if (mFootprintManager.connectDatabase()) {
				// mCount is refreshed here because storage events send this message without a
				// prior count.
				if ((mCount = mFootprintManager.getCount()) == 0) {
					mUiHandler.sendEmptyMessage(NO_FOOTPRINTS);
				}
				if (mFootprintManager.getFootprintbyPosition(mFootprint, SECOND_POSITION)) {
					((PictureImageView) mSwitcher.getNextView()).setFootprint(mFootprint);
				}
				if (mFootprintManager.getFootprintbyPosition(mFootprint, FIRST_POSITION)) {
					pv = (PictureImageView) mSwitcher.getCurrentView();
					pv.setFootprint(mFootprint);
					pv.showImage();
				}
				mFootprintManager.closeDatabase();
			}
			mSwitcher.invalidate();
			// Position 0 is set even for an empty list, because the queued NO_FOOTPRINTS runs
			// after this case and sets -1.
			setPosition(FIRST_POSITION);
			break;
		case MOVE_TO_CURSOR_POSITION:
			mSwitcher.invalidate();
			setPosition(mCursorPosInDetailView);
			break;
		// Half alpha plus disabled marks the add button as unusable; MSG_STORAGE restores alpha
		// 255 and enables it.
		case MSG_NO_STORAGE :
			mHasStorage = false ;
			pv = (PictureImageView) mSwitcher.getCurrentView();
			pv.showNoSDCard() ;
			addBtn.setAlpha(127);
			addBtn.setEnabled(false) ;
			break ;
		case MSG_STORAGE :
			if (mFootprintManager.connectDatabase()) {
				mCount = mFootprintManager.getCount();
				if (mCount == 0) {
					mUiHandler.sendEmptyMessage(NO_FOOTPRINTS);
					mFootprintManager.closeDatabase();
				} else {
					// When isOriginalFootprint reports false for mFootprint at mPosition, the
					// widget restarts from the first footprint; otherwise it only redraws the
					// current view.
					if (!mFootprintManager.isOriginalFootprint(mFootprint, mPosition)) {
						mFootprintManager.closeDatabase();
						mUiHandler.sendEmptyMessage(MOVE_TO_FIRST);
						setPosition(0);
					} else {
						mUiHandler.post(new Runnable() {
							@Override
							public void run() {
								pv = (PictureImageView) mSwitcher.getCurrentView();
								pv.updateDateFormat();
								pv.showImage();
							}
						});
						mFootprintManager.closeDatabase();
					}
				}
			}
			addBtn.setAlpha(255);
			addBtn.setEnabled(true) ;
			break ;
		case MSG_NO_STORAGE_SHARED :
			mHasStorage = false ;
			pv = (PictureImageView) mSwitcher.getCurrentView();
			pv.showSDCardNotAvailable() ;
			addBtn.setAlpha(127);
			addBtn.setEnabled(false) ;
			break;
		default:
			break;
		}
	}

	@Override
	public void onLayoutInflated(View layout, int widgetId, Intent intent) {
		super.onLayoutInflated(layout, widgetId, intent);
		// The layout's context is kept for receivers, gestures and animations, and the manager is
		// created before any database read below.
		mView = layout;
		context = mView.getContext();
		mFootprintManager = new FootprintManager(mHostActivity);
		mNeedUpdate = true;

		// The first-launch check runs on its own thread; if customization data exists it
		// broadcasts APP_LAUNCH_PRESET.
		new Thread() {
			@Override
			public void run() {
				if (FootprintUtil.isFirstLaunch(context)) {
					ArrayList<Footprint> datalist = FootprintUtil.getCustomizationData(context);
					if (datalist.size() > 0) {
						Intent it = new Intent(
								FootprintsWidgetConstant.APP_LAUNCH_PRESET);
						context.sendBroadcast(it);
					}
				}
			}
		}.start();
		
		
		mStorageUtil= new StorageUtil(mHostActivity);
		// Shared or unavailable media fall back to the first footprint when some storage remains,
		// and otherwise show the matching missing-storage state.
		mChangeStorageListener = new StorageUtil.OnChangeStorageListener(){
			@Override
			public void onStorageChanged(int status) {
				switch (status) {
				case StorageUtil.STORAGE_SHARED:
					// media shared
					if (StorageUtil.hasExternalStorage()
							|| StorageUtil.hasInternalStorage()) {
						mUiHandler.sendEmptyMessage(MOVE_TO_FIRST);
					} else {
						mUiHandler.sendEmptyMessage(MSG_NO_STORAGE_SHARED);
					}
					break ;
				case StorageUtil.STORAGE_MOUNTED :
					// media mounted
					mHasStorage = mNeedUpdate = true ;
					// Mount marks storage and a pending update, then MSG_STORAGE reads the
					// database after 1500 ms.
					mUiHandler.sendEmptyMessageDelayed(MSG_STORAGE, 1500) ; 
					break ;
				case StorageUtil.STORAGE_UNAVAILABLE :
					// no storage
					if(!StorageUtil.hasExternalStorage()
							&& !StorageUtil.hasInternalStorage()){
						mUiHandler.sendEmptyMessage(MSG_NO_STORAGE) ;
					}else{
						mUiHandler.sendEmptyMessage(MOVE_TO_FIRST);
					}
					break ;
				default:
					break ;
				}
			}
		};
		mStorageUtil.setOnChangeStorageListener(mChangeStorageListener);
		mStorageUtil.startStorageUtil() ;
        // Starting state: with storage and at least one footprint the position is 0, else -1;
        // mCount stays 0 when the database does not open.
        mHasStorage = StorageUtil.hasExternalStorage() || StorageUtil.hasInternalStorage();
        if (mHasStorage) {
        	if(mFootprintManager.connectDatabase() &&(mCount = mFootprintManager.getCount())>0){
        		setPosition(0);
			}else{
				setPosition(-1);
			}
		}else{
			mCount = 0 ;
			setPosition(-1) ;
		}
        registerBroadcastReceiver();
        // Long press goes to the host's long-click handling; a tap opens the detail view for
        // mFootprint, or the camera when there are no footprints.
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public void onLongPress(MotionEvent e) {
				if (mView != null && mHostActivity != null) {
					((View.OnLongClickListener) mHostActivity)
							.onLongClick(mView);
				}
			}
        	
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
            	if (StorageUtil.hasExternalStorage()) {
                	// A tap acts only with external storage; the detail view also needs a loaded
                	// footprint, a positive count and enough free space.
                	if (mFootprint != null && mCount > 0 && StorageUtil.isStorageEnough(mHostActivity)) {
                		Intent detailViewIntent = new Intent(
                						"com.htc.android.footprints.activity.FootprintDetailViewActivity");
                		detailViewIntent.putExtra("DATA", mFootprint);
                		detailViewIntent.putExtra(EXTRA_SORT_BY, sortOrder);
                		detailViewIntent.putExtra(EXTRA_CATEGORY, "");
                		detailViewIntent.putExtra(EXTRA_ITEM_IDX, mPosition );
                		detailViewIntent.putExtra(EXTRA_BY_WIDGET, true);
                		mHostActivity.startActivity(detailViewIntent);
                		// Both flags are set so the check that follows the return reads index.txt
                		// and reloads.
                		mInvokeDetailView = mNeedUpdate = true;
                	} else if(mCount==0){
						Intent cameraIntent = new Intent(
								"com.htc.android.footprints.activity.FootprintCamera");
                    	cameraIntent.putExtra(EXTRA_BY_WIDGET, true);
						mHostActivity.startActivity(cameraIntent);
                	}
                }
            	return true;
            }
		});
        
        mInvokeDetailView = false;
        addNewButton();
        // mFootprint must exist before setFactory, since ViewSwitcher.setFactory calls makeView
        // for both children, which fills it.
        mFootprint = new Footprint();
        
        mSwitcher = (ManipulateSwitcherTemp) mView.findViewById(R.id.main_panel);
        mSwitcher.setFactory(this);
        mSwitcher.setInAnimation(context, android.R.anim.fade_in);
        mSwitcher.setOutAnimation(context, android.R.anim.fade_out);
        // mOnPrepare supplies the neighbour for each swipe and reports the final position.
        mSwitcher.setOnPrepare(mOnPrepare);
		mSwitcher.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// All touches on the switcher go to the gesture detector, and are not consumed
				// while it is null.
				return mGestureDetector!=null?mGestureDetector.onTouchEvent(event):false;
			}
		});
        if(!mHasStorage){
        	addBtn.setAlpha(127);
        	addBtn.setEnabled(false) ;
        }
        // Queues an immediate check; with mNeedUpdate true it loads the first footprints and the
        // count.
        mHandler.sendEmptyMessage(HANDLE_CHECK_DATABASE);
	}
	
	/**
	 * Counts makeView calls: the first child gets footprint 0 and the next gets footprint 1.
	 */
	int mViewCount = 0 ; 
	@Override
	public View makeView() {
		boolean isRead = false ;
		if(mHasStorage){
			isRead = mFootprintManager.connectDatabase() ;
		}
		PictureImageView pictureImageView = new PictureImageView(mView.getContext(), R.layout.picture_image_view_small) ;

		// With storage, a failed connect leaves the view without a footprint, and the first view
		// sets position 0 only when footprint 0 was read.
		if(mHasStorage){
			if(isRead){
				if (mViewCount == 0) {
					if (mFootprintManager.getFootprintbyPosition(mFootprint, FIRST_POSITION)) {
						pictureImageView.setFootprint(mFootprint);
						setPosition(0);
					}
				} else {
					if (mFootprintManager.getFootprintbyPosition(mFootprint, SECOND_POSITION)){
						pictureImageView.setFootprint(mFootprint);
					}
				}
			}
		} else {
			// Without storage the views show a storage message instead of a footprint: shared
			// media gives the not-available text, otherwise the no-card text.
			if (mViewCount == 0) {
				pictureImageView.setFootprintOnly(mFootprint);
				setPosition(0) ;
				if(StorageUtil.isMediaShared()){
					pictureImageView.showSDCardNotAvailable() ;
				}else{
					pictureImageView.showNoSDCard() ;
				} 
			} else {
				pictureImageView.setFootprintOnly(mFootprint);
			}
		}
		
		mViewCount ++ ;
		// Closes only when storage was present, matching the connect at the top.
		if (mHasStorage) {
			mFootprintManager.closeDatabase();
		}
		return pictureImageView;
	}
	
    /**
     * The add button forwards long press to the host like the rest of the widget, and opens the
     * camera only with external storage that has enough space.
     */
    private void addNewButton() {
    	addBtn = (ImageView) mView.findViewById(R.id.btn_add_footprint);
		addBtn.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return mHostActivity.onLongClick( mView);
			}});
		addBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if ((StorageUtil.hasExternalStorage() && StorageUtil.isExternalStorageEnough())) {
					Intent cameraIntent = new Intent("com.htc.android.footprints.activity.FootprintCamera");
                   	cameraIntent.putExtra(EXTRA_BY_WIDGET, true);
					mHostActivity.startActivity(cameraIntent);
				}	
			}
		});
    }
	private void initWidget() {
	}
	
	/**
	 * Reapplies add-button and frame sizes and margins from the resource context and resizes both
	 * switcher children, so each orientation picks up its own dimensions.
	 */
	private void resetLayout() {
		Resources res = mResContext.getResources();
		RelativeLayout.LayoutParams layoutParams;
		layoutParams = (RelativeLayout.LayoutParams)addBtn.getLayoutParams();
		layoutParams.width = res.getDimensionPixelSize(R.dimen.btn_add_layout_width);
		layoutParams.height = res.getDimensionPixelSize(R.dimen.btn_add_layout_height);
		layoutParams.setMargins(res.getDimensionPixelSize(R.dimen.btn_add_margin_left),
								res.getDimensionPixelSize(R.dimen.btn_add_margin_top),
								0,0);
		addBtn.setLayoutParams(layoutParams);

		View widgetBackground = mView.findViewById(R.id.widget_frame);
		Drawable frame = res.getDrawable(R.drawable.footprint_photo_multi);
		layoutParams = (RelativeLayout.LayoutParams)widgetBackground.getLayoutParams();
		layoutParams.width = res.getDimensionPixelSize(R.dimen.widget_frame_layout_width);
		layoutParams.height = res.getDimensionPixelSize(R.dimen.widget_frame_layout_height);
		widgetBackground.setBackgroundDrawable(frame);
		layoutParams.setMargins(res.getDimensionPixelSize(R.dimen.widget_frame_margin_left),
								res.getDimensionPixelSize(R.dimen.widget_frame_margin_top),
								0, 0);
		widgetBackground.setLayoutParams(layoutParams);

		PictureImageView view = (PictureImageView)mSwitcher.getCurrentView();
		PictureImageView nextView = (PictureImageView)mSwitcher.getNextView();
		view.resetLayout(res);
		nextView.resetLayout(res);		
	}

	@Override
	protected void onPortrait() {
		resetLayout();
		super.onPortrait();
	}

	@Override
	protected void onLandscape() {
		resetLayout();
		super.onLandscape();
	}
		
	/**
	 * The switcher calls next or previous to load the neighbour into the next view, finish to
	 * commit it, and cancel to restore mFootprint, which the prepare step overwrote.
	 */
	ManipulateSwitcherTemp.OnPrepare mOnPrepare = new ManipulateSwitcherTemp.OnPrepare() {
		// Holds the neighbour index between a prepare step and finish.
		int targetPosition = 0;
		
		@Override
		public boolean next() {
			boolean ret = false;
			// Moves forward only when a later footprint exists; with mCount 4 and mPosition 3
			// there is none and the swipe is refused.
			if (mPosition < mCount - 1 && StorageUtil.hasExternalStorage()) {
				if (mFootprintManager.connectDatabase() == false) {
					return false;
				}
				if (mFootprintManager.getFootprintbyPosition(mFootprint, mPosition + 1)) {
					targetPosition = mPosition + 1;
					PictureImageView pv = (PictureImageView) mSwitcher.getNextView();
					pv.setFootprint(mFootprint);
					mFootprintManager.closeDatabase();
					ret = true;
				}
			}
			mFootprintManager.closeDatabase();
			return ret;
		}
		
		@Override
		public boolean previous() {
			boolean ret = false ;
			if (mFootprintManager.connectDatabase() == false) {
				return false;
			}
			if (mPosition > 0 && StorageUtil.hasExternalStorage()) {
				if (mFootprintManager.getFootprintbyPosition(mFootprint, mPosition - 1)) {
					targetPosition = mPosition - 1;
					PictureImageView pv = (PictureImageView) mSwitcher.getNextView();
					pv.setFootprint(mFootprint);
					mFootprintManager.closeDatabase();
					ret = true;
				}
			}
			mFootprintManager.closeDatabase();
			return ret;
		}
		
		@Override
		public void finish(int direction) {
			setPosition(targetPosition);
		}
		
		@Override
		public void cancel(int direction) {
			if (mFootprintManager.connectDatabase() == false) {
				return ;
			}
			// Restores mFootprint to the footprint still on screen, so a later tap opens that one.
			mFootprintManager.getFootprintbyPosition(mFootprint, mPosition);
			mFootprintManager.closeDatabase();
		}
		
	};
}
