package com.htc.footprints.widgets;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import java.io.File;

/**
 * Watches the storage that holds the footprints and reports its changes to one listener: 1 when
 * the SD card is mounted, 2 when no storage is left (unmounted, removed, ejected or bad removal),
 * 6 when it is shared over USB.
 * <p>
 * External storage is the SD card, the volume that Environment calls external storage. Internal
 * storage is a built-in volume beside it: a StorageManager volume that is neither the primary one
 * nor removable, and is mounted. Storage is enough while it has more than LOW_STORAGE_THRESHOLD
 * bytes free.
 */
public class StorageUtil {
	public interface OnChangeStorageListener {
		void onStorageChanged(int status);
	}

	public static final int STORAGE_MOUNTED = 1;
	public static final int STORAGE_UNAVAILABLE = 2;
	public static final int STORAGE_SHARED = 6;
	public static final long LOW_STORAGE_THRESHOLD = 5L * 1024 * 1024;
	private static final String FOOTPRINT_FOLDER = "Footprints";

	/** Application context kept for the static checks of internal storage. */
	private static Context sContext;
	private final Context mContext;
	private OnChangeStorageListener mListener;
	private BroadcastReceiver mReceiver;

	public StorageUtil(Context context) {
		mContext = context;
		sContext = context.getApplicationContext();
	}

	public void setOnChangeStorageListener(OnChangeStorageListener listener) {
		mListener = listener;
	}

	public void startStorageUtil() {
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				int status;
				if (Intent.ACTION_MEDIA_MOUNTED.equals(action)) {
					status = STORAGE_MOUNTED;
				} else if (Intent.ACTION_MEDIA_SHARED.equals(action)) {
					status = STORAGE_SHARED;
				} else {
					status = STORAGE_UNAVAILABLE;
				}
				if (mListener != null) {
					mListener.onStorageChanged(status);
				}
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
		filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		filter.addAction(Intent.ACTION_MEDIA_REMOVED);
		filter.addAction(Intent.ACTION_MEDIA_EJECT);
		filter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
		filter.addAction(Intent.ACTION_MEDIA_SHARED);
		filter.addDataScheme("file");
		mContext.registerReceiver(mReceiver, filter);
	}

	public void closeStorageUtil() {
		if (mReceiver != null) {
			mContext.unregisterReceiver(mReceiver);
			mReceiver = null;
		}
		mListener = null;
	}

	public static boolean hasExternalStorage() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static boolean hasInternalStorage() {
		return getInternalStorageDirectory() != null;
	}

	public static boolean allStorageUnavailable() {
		return !hasExternalStorage() && !hasInternalStorage();
	}

	public static boolean isMediaShared() {
		return Environment.MEDIA_SHARED.equals(Environment.getExternalStorageState());
	}

	/**
	 * True when the SD card, or else the internal storage, has room for a new footprint.
	 */
	public static boolean isStorageEnough(Context context) {
		sContext = context.getApplicationContext();
		return isExternalStorageEnough() || isEnough(getInternalStorageDirectory());
	}

	public static boolean isExternalStorageEnough() {
		return hasExternalStorage() && isEnough(Environment.getExternalStorageDirectory());
	}

	public static String getFootprintStorageDirectory() {
		return new File(Environment.getExternalStorageDirectory(), FOOTPRINT_FOLDER).getPath();
	}

	private static boolean isEnough(File dir) {
		return dir != null && new StatFs(dir.getPath()).getAvailableBytes() > LOW_STORAGE_THRESHOLD;
	}

	private static File getInternalStorageDirectory() {
		if (sContext == null) {
			return null;
		}
		StorageManager manager = sContext.getSystemService(StorageManager.class);
		for (StorageVolume volume : manager.getStorageVolumes()) {
			if (!volume.isPrimary() && !volume.isRemovable()
					&& Environment.MEDIA_MOUNTED.equals(volume.getState())) {
				return volume.getDirectory();
			}
		}
		return null;
	}
}
