/*
 * Button that plays a footprint's audio file with MediaPlayer and switches between play and pause
 * on clicks. setFootprintData chooses the file. onClick starts a new player from idle or toggles
 * the existing one, and completion or a player error returns to idle. Every state change goes
 * through setState, which updates the icon and tells the listener. Errors reach the listener
 * through onError with one of the error codes.
 */
package com.htc.footprints.widgets;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.htc.android.footprints.vo.Footprint;

import java.io.File;
import java.io.IOException;

public class PlayButton extends ImageView implements View.OnClickListener , MediaPlayer.OnCompletionListener,
MediaPlayer.OnErrorListener {

    private static final String TAG = "PlayButton";

    public static final int IDLE_STATE = 0;
    public static final int PLAYING_STATE = 1;
    public static final int PAUSE_STATE = 2;

    /**
     * Current playback state; after its initial value it changes only through setState.
     */
    int mState = IDLE_STATE;

    public static final int NO_ERROR = 0;
    public static final int SDCARD_ACCESS_ERROR = 1;
    public static final int INTERNAL_ERROR = 2;

    /**
     * Receives each real state change, and error codes such as SDCARD_ACCESS_ERROR or
     * INTERNAL_ERROR.
     */
    public interface OnStateChangedListener {
        public void onStateChanged(int state);

        public void onError(int error);
    }

    public interface OnCheckedChangeListener{
        public void onCheckedChanged(PlayButton pb, boolean enable);
    }

    private Footprint mFootprint;

    private MediaPlayer mPlayer = null;
    long mSampleStart = 0;  // time at which latest play operation started
    public int mSampleLength = 0; // length of current sample
    File mSampleFile = null;

    OnStateChangedListener mOnStateChangedListener = null;

    public PlayButton(Context context, AttributeSet attrs) {
        super(context, attrs, 0);

        initView();
        initFunction();
    }


    public PlayButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initView();
        initFunction();
    }


    public PlayButton(Context context) {
        super(context);

        initView();
        initFunction();
    }

    public PlayButton(Context context, int width, int height) {
        super(context);
        initView();
        initFunction();
    }

    public void setOnStateChangedListener(OnStateChangedListener listener) {
        mOnStateChangedListener = listener;
    }

    public void setFootprintData(Footprint item) { 

        // A null item drops the audio file but keeps the previous mFootprint.
        if (null == item) {
            mSampleFile = null;
            return;
        }

        mFootprint = item;
        // Only data accepted by checkAudioData yields a file to play; otherwise clicks do nothing.
        if( FootprintUtil.checkAudioData(mFootprint) ) {
            mSampleFile = new File(mFootprint.mAudioPath);
        } else {
            mSampleFile = null;
        }
    }


    private void initFunction() {

    }

    private void initView() {
        setBackgroundResource( R.drawable.common_play_button );
        setScaleType(ScaleType.CENTER);

        setIcon(mState);

        setOnClickListener( this );
    }

    /**
     * Paused and idle show the same play icon; only playing shows pause.
     */
    private void setIcon(int state) {

        switch (state) {
        case IDLE_STATE: {
            setImageResource( R.drawable.footprints_icon_play );
            break;
        }
        case PLAYING_STATE: {
            setImageResource( R.drawable.footprints_icon_pause );
            break;
        }
        case PAUSE_STATE: {
            setImageResource( R.drawable.footprints_icon_play );
            break;
        }
        default:
            break;
        }
    }

    public void onCompletion(MediaPlayer mp) {
        stopPlayback();
        // Sets the icon directly as well, because setState skips the update when the state is
        // already idle.
        setIcon(IDLE_STATE);
    }

    /**
     * Returning true marks the error handled, so MediaPlayer does not go on to call onCompletion.
     * The broken player is released, so the next click starts a new one.
     */
    public boolean onError(MediaPlayer mp, int what, int extra) {
        mp.release();
        mPlayer = null;
        setState(IDLE_STATE);
        setError(INTERNAL_ERROR);
        setIcon( IDLE_STATE );
        return true;
    }

    private void startPlayback() {
        // Releases any earlier player first, so at most one player is held at a time.
        stopPlayback();

        mPlayer = new MediaPlayer();
        if( mSampleFile!=null ) {
            try {
                mPlayer.setDataSource( mSampleFile.getAbsolutePath() );

                mPlayer.setOnCompletionListener(this);
                mPlayer.setOnErrorListener(this);
                // prepare is synchronous and throws IOException if the file cannot be read; start
                // runs only after it succeeds.
                mPlayer.prepare();
                mPlayer.start();
            }catch ( IllegalArgumentException e ) {
                // On either failure the player is released and the state stays idle, since
                // stopPlayback already left it there.
                setError(INTERNAL_ERROR);
                mPlayer.release();
                mPlayer = null;
                return;
            } catch (IOException e) {
                setError(SDCARD_ACCESS_ERROR);
                // there was an error accessing the SDCard
                mPlayer.release();
                mPlayer = null;
                return;
            }

            mSampleStart = System.currentTimeMillis();
            setState(PLAYING_STATE);
        }
    }

    private void togglePlayback() {

        // Needs a live player outside idle; the player's own isPlaying, not mState, decides which
        // way to toggle.
        if ( mPlayer!=null && mState!=IDLE_STATE ) {
            try {
                if( mPlayer.isPlaying() ) {
                    mPlayer.pause();
                    setState( PAUSE_STATE );
                } else {
                    mPlayer.start();
                    setState( PLAYING_STATE );
                }

            } catch (IllegalStateException e) {
                // If the player is in an invalid state, the exception is printed and mState is
                // left unchanged.
                e.printStackTrace();
            }
        }
    }

    public void stopPlayback() {
        if (mPlayer != null) {
            // Does nothing when no player exists, so repeated calls are harmless.
            mPlayer.stop();
            mPlayer.release();
            mPlayer = null;
            setState(IDLE_STATE);
        }
    }

    private void setState(int state) {
        // Repeated states are dropped, so the listener hears only real changes.
        if (state == mState) return;

        mState = state;
        setIcon(mState);
        signalStateChanged(mState);
    }

    private void controlKeepScreenOn(int state) {
        switch(state) {
        case IDLE_STATE: {
            ((Activity)getContext()).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            break;
        }
        case PLAYING_STATE:
        case PAUSE_STATE: {
            ((Activity)getContext()).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            break;
        }
        }
    }

    private void signalStateChanged(int state) {
        if (mOnStateChangedListener != null) {
            mOnStateChangedListener.onStateChanged(state);
        }
    }

    private void setError(int error) {
        // Errors are only reported here; the state is not changed.
        if (mOnStateChangedListener != null) {
            mOnStateChangedListener.onError(error);
        }
    }

    // override function
    public void onClick(View v) {

        // The file's existence is checked at click time, so a file removed after setFootprintData
        // is ignored.
        if( mSampleFile!=null && mSampleFile.exists() ) {

            // Idle starts a new player; paused and playing both toggle the existing one.
            if( mState==IDLE_STATE ) {
                startPlayback();
            } else if( mState==PAUSE_STATE ) {
                togglePlayback();
            } else if ( mState==PLAYING_STATE ) {
                togglePlayback();
            }
        }/*end if original file is exist*/
    }

    public boolean hasAudioData() {
        // True when setFootprintData found audio data; it does not check that the file still
        // exists.
        return mSampleFile!=null;
    }
}
