/*
 * Wraps an already inflated child view and drives its photo, name, date, play button, position
 * counter and hint text for one BitmapFootprint. The constructor records the name width, play
 * button width and counter margins from the layout. Whenever a footprint has no audio, the set
 * methods and resetLayout widen the name and shift the counter by the play button width.
 * resetLayout also replaces the recorded values with dimension resources.
 * setFootprintWithoutSetBitmap fills the text first so that setBitmapToView can show the photo
 * later.
 */
package com.htc.footprints.widgets;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.htc.android.footprints.vo.BitmapFootprint;

/**
 * This is not a View itself: it only holds references to the subviews of the child it was given,
 * so the caller owns and attaches the child.
 */
public class PictureImageViewXL {
    private static final String TAG = "PictureImageViewXL";

    private View mChild;
    private ImageView mPhoto;
    private TextView mName;
    private PlayButton mPlayButton;
    private TextView mCount;
    private TextView mDate;
    private TextView mNoSDCardText;
    private BitmapFootprint mFootprint;
    private Context mContext;
    /**
     * Stays -1 until setFootprint or setFootprintWithoutSetBitmap stores the caller's position.
     */
    private int mCursorPosition;

    /**
     * Counter margins used when the play button is visible; without audio, the left and right
     * margins are both increased by mPlayButtonWidth.
     */
    private int mCountLeftMargin;
    private int mCountRightMargin;
    private int mCountTopMargin;
    private int mCountBottomMargin;

    /**
     * Name width used when the play button is visible; without audio, the name gets this plus
     * mPlayButtonWidth. It is first read from the layout, then replaced by resetLayout.
     */
    private int mNameWidth;
    private int mPlayButtonWidth;
    /**
     * Set only at the end of initView, which the constructor runs, so it is true for any
     * constructed instance.
     */
    private boolean mIsInited;

    /**
     * Makes only the counter visible; hideDateCount hides it again together with the date and play
     * button.
     */
    public void showCountField() {
        mCount.setVisibility(View.VISIBLE);
    }

    /**
     * The child must contain the photo, footprint_name, date, play_button, count and no_sd_card
     * ids. Their layout params must be RelativeLayout.LayoutParams, or initView fails.
     */
    public PictureImageViewXL(Context context, View child) {
        mContext = context;
        mIsInited = false;
        mChild = child;
        initView();
    }

    public boolean isInited() {
        return mIsInited;
    }

    private void initView() {
       
        mPhoto = (ImageView) mChild.findViewById(R.id.photo);
        mName = (TextView) mChild.findViewById(R.id.footprint_name);
        mDate = (TextView) mChild.findViewById(R.id.date);
        mPlayButton = (PlayButton) mChild.findViewById(R.id.play_button);
        mCount = (TextView) mChild.findViewById(R.id.count);
        mNoSDCardText = (TextView) mChild.findViewById(R.id.no_sd_card);
            
        // The widths and margins are read before any set method changes them, so they hold the
        // layout's own values as the baseline for both audio states.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) (mName
                .getLayoutParams());
        mNameWidth = lp.width;
        
        lp = (RelativeLayout.LayoutParams) (mPlayButton
                .getLayoutParams());
        mPlayButtonWidth = lp.width;
        
        lp = (RelativeLayout.LayoutParams) (mCount.getLayoutParams());
        mCountLeftMargin = lp.leftMargin;
        mCountRightMargin = lp.rightMargin;
        mCountTopMargin = lp.topMargin;
        mCountBottomMargin = lp.bottomMargin;

        mCursorPosition = -1;

        mIsInited = true;
    }
    
    /**
     * Recycles the bitmap currently shown but leaves the drawable in the view. The drawable must
     * be a BitmapDrawable, or the cast fails.
     */
    public void destroyBitmap() {
        Drawable drawable = mPhoto.getDrawable();      
        if (drawable != null) {
            Bitmap oldBmp = ((BitmapDrawable) drawable).getBitmap();

            // Immutable bitmaps are never recycled here.
            if (oldBmp.isMutable()) {
                oldBmp.recycle();
            }
        }
    } // destroyBitmap

    public View getChildView() {
        return mChild;
    }

    /**
     * Fills every field and shows the footprint's bitmap at once. cursorPosition is zero-based and
     * totalCount is the number of footprints.
     */
    public void setFootprint(BitmapFootprint f, int cursorPosition, int totalCount) {
        mFootprint = f;
        mCursorPosition = cursorPosition;
        mName.setText(mFootprint.mName);
        if (mFootprint.mCreateTime > 0) {
            updateDateField();
        } else {
            mDate.setText("");
        }
        mPlayButton.setFootprintData(f);
        // hasAudioData reflects the data just given to setFootprintData, so the layout follows
        // this footprint's audio state.
        if (mPlayButton.hasAudioData()) {
            mPlayButton.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) (mName
                    .getLayoutParams());
            lp.width = mNameWidth;
            mName.setLayoutParams(lp);
            
            lp = (RelativeLayout.LayoutParams) (mCount.getLayoutParams());
            lp.setMargins(mCountLeftMargin, mCountTopMargin, mCountRightMargin, mCountBottomMargin);

            mCount.setLayoutParams(lp);
        } else {
            mPlayButton.setVisibility(View.GONE);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) (mName
                    .getLayoutParams());
            // Example: a name width of 200 and a play button width of 48 give the name 248 px,
            // taking over the space of the hidden button.
            lp.width = mNameWidth + mPlayButtonWidth;
            mName.setLayoutParams(lp);
            
            lp = (RelativeLayout.LayoutParams) (mCount.getLayoutParams());
            // With a left margin of 10 and a button width of 48, the counter's left margin becomes
            // 58. The right margin grows by the same 48.
            lp.setMargins(mCountLeftMargin + mPlayButtonWidth, mCountTopMargin,
                    mCountRightMargin + mPlayButtonWidth, mCountBottomMargin);
            mCount.setLayoutParams(lp);

        }
        if (totalCount > 0) {
            // A zero-based position 0 out of 5 shows "1/5 ", with the trailing space. A totalCount
            // of 0 or less clears the counter.
            String text = String.format("%d/%d ", cursorPosition + 1, totalCount);
            mCount.setText(text);
        } else {
            mCount.setText("");
        }
        
        // The footprint must already hold its bitmap; a null bitmap shows the photo_not_available
        // placeholder instead.
        Bitmap bm = mFootprint.getBitmap();
        if(bm!=null)
        {
            mPhoto.setImageBitmap(bm);
        }
        else
        {
            // Clears the previous drawable before the placeholder resource is set.
            mPhoto.setImageBitmap(null);
            mPhoto.setImageResource(R.drawable.photo_not_available);
        }
    } // setFootprint

    /**
     * Same as setFootprint but leaves the photo untouched; setBitmapToView shows it later. Layout
     * params are changed only when the play button's visibility or the name width does not yet
     * match the audio state, so a footprint laid out the same way causes no setLayoutParams call.
     */
    public void setFootprintWithoutSetBitmap(BitmapFootprint f, int cursorPosition, int totalCount) {
        mFootprint = f;
        mCursorPosition = cursorPosition;
        mName.setText(mFootprint.mName);
        if (mFootprint.mCreateTime > 0) {
            updateDateField();
        } else {
            mDate.setText("");
        }
        mPlayButton.setFootprintData(f);
        
        if (mPlayButton.hasAudioData()) {
            // The layout is only rewritten when the button visibility or the name width differs
            // from what the audio state needs. This compares against the recorded widths, which
            // resetLayout may have changed.
            if(mPlayButton.getVisibility()!=View.VISIBLE || mName.getLayoutParams().width!=mNameWidth)
            {
                mPlayButton.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) (mName.getLayoutParams());
                lp.width = mNameWidth;
                mName.setLayoutParams(lp);
                
                lp = (RelativeLayout.LayoutParams) (mCount.getLayoutParams());
                lp.setMargins(mCountLeftMargin, mCountTopMargin, mCountRightMargin, mCountBottomMargin);

                mCount.setLayoutParams(lp);
            }
                
        } else {
            if(mPlayButton.getVisibility()!=View.GONE
                    || mName.getLayoutParams().width!=mNameWidth + mPlayButtonWidth)
            {
                mPlayButton.setVisibility(View.GONE);
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) (mName.getLayoutParams());
                lp.width = mNameWidth + mPlayButtonWidth;
                mName.setLayoutParams(lp);
                
                lp = (RelativeLayout.LayoutParams) (mCount.getLayoutParams());
                lp.setMargins(mCountLeftMargin + mPlayButtonWidth, mCountTopMargin,
                        mCountRightMargin + mPlayButtonWidth, mCountBottomMargin);
                mCount.setLayoutParams(lp);
            }
        }
        
        if (totalCount > 0) {
            String text = String.format("%d/%d ", cursorPosition + 1, totalCount);
            mCount.setText(text);
        } else {
            mCount.setText("");
        }
    } // setFootprintWithoutSetBitmap
    

    /**
     * Shows the stored footprint's bitmap, or the placeholder when it has none. Without a stored
     * footprint it does nothing, so it is meant to follow setFootprintWithoutSetBitmap.
     */
    public void setBitmapToView() {
        if (mFootprint != null) {
            Bitmap bm = mFootprint.getBitmap();
            if(bm!=null)
            {
                mPhoto.setImageBitmap(bm);
            }
            else
            {
                mPhoto.setImageBitmap(null);
                mPhoto.setImageResource(R.drawable.photo_not_available);
            }
        }
    }

    public BitmapFootprint getFootprint() {
        return mFootprint;
    }

    public int getCursorPosition() {
        return mCursorPosition;
    }

    private String getDateFormat() {
        ContentResolver cr = mContext.getContentResolver();
        return Settings.System.getString(cr, Settings.System.DATE_FORMAT);
    }

    /**
     * Uses the system date format unchanged, year included; with no setting, the fallback also
     * keeps the year. mCreateTime is taken as milliseconds.
     */
    void updateDateField() {
        String str = getDateFormat();
        if (TextUtils.isEmpty(str)) {
            str = "E, MMM d, yyyy";
        }

        CharSequence dateFormat = DateFormat.format(str, mFootprint.mCreateTime);
        mDate.setText(dateFormat);
    }

    /**
     * Re-renders the date for the stored footprint after a format change; a creation time of zero
     * or less clears the date.
     */
    public void updateDateFormat() {
        if (mFootprint != null) {
            if (mFootprint.mCreateTime > 0) {
                updateDateField();
            } else {
                mDate.setText("");
            }
        }
    }

    /**
     * Stops playback only when the play button holds audio data for the current footprint.
     */
    public void stopPlayback() {
        if (mPlayButton.hasAudioData()) {
            mPlayButton.stopPlayback();
        }
    }

    /*********************** Non-Photo Implementation Begin ***********************/

    public void showNoSDCard() {
        // Hides every photo element, counter and play button included, and shows the hint text
        // with this message.
        mPhoto.setVisibility(View.GONE);
        mName.setVisibility(View.GONE);
        mDate.setVisibility(View.GONE);
        mPlayButton.setVisibility(View.GONE);
        mCount.setVisibility(View.GONE);
        mNoSDCardText.setText(R.string.title_no_sd_card);
        mNoSDCardText.setVisibility(View.VISIBLE);
    }

    public void showSDCardNotAvailable() {
        mPhoto.setVisibility(View.GONE);
        mName.setVisibility(View.GONE);
        mDate.setVisibility(View.GONE);
        mPlayButton.setVisibility(View.GONE);
        mCount.setVisibility(View.GONE);
        mNoSDCardText.setText(R.string.text_no_sd_card);
        mNoSDCardText.setVisibility(View.VISIBLE);
    }

    public void showNoFootprint() {
        mPhoto.setVisibility(View.GONE);
        mName.setVisibility(View.GONE);
        mDate.setVisibility(View.GONE);
        mPlayButton.setVisibility(View.GONE);
        mCount.setVisibility(View.GONE);
        mNoSDCardText.setText(R.string.text_no_footprints);
        mNoSDCardText.setVisibility(View.VISIBLE);
    }

    public void showImage() {
        mPhoto.setVisibility(View.VISIBLE);
        mName.setVisibility(View.VISIBLE);
        mDate.setVisibility(View.VISIBLE);
        // The play button's visibility is decided by FootprintUtil.checkAudioData on the stored
        // footprint, not by the play button's own hasAudioData.
        if (FootprintUtil.checkAudioData(mFootprint)) {
            mPlayButton.setVisibility(View.VISIBLE);
        } else {
            mPlayButton.setVisibility(View.GONE);
        }
        mCount.setVisibility(View.VISIBLE);

        mNoSDCardText.setVisibility(View.GONE);
    }

    /*********************** Non-Photo Implementation End ***********************/

    public void showDateCount() {
        // Makes the play button visible without the audio check that showImage does.
        mCount.setVisibility(View.VISIBLE);
        mDate.setVisibility(View.VISIBLE);
        mPlayButton.setVisibility(View.VISIBLE);
    }

    public void hideDateCount() {
        mCount.setVisibility(View.GONE);
        mDate.setVisibility(View.GONE);
        mPlayButton.setVisibility(View.GONE);
    }

    /**
     * Sets click and long click together so the play button reacts to both or to neither.
     */
    public void setPlayButtonClickable(boolean clickable) {
        mPlayButton.setClickable(clickable);
        mPlayButton.setLongClickable(clickable);
    }

    public PlayButton getPlayButton() {
        return mPlayButton;
    }
    /**
     * Resizes every subview from dimension resources and replaces the recorded name width, play
     * button width and counter margins. Later set calls lay out with the new values.
     */
    public void resetLayout(Resources res) {
        RelativeLayout.LayoutParams params;
        DisplayMetrics dm = res.getDisplayMetrics();
        
        // The frame view is looked up on each call rather than kept in a field.
        ImageView imgView = (ImageView) mChild.findViewById(R.id.picture_image_view);
        
    // reset photo view
        Drawable drawable = res.getDrawable(R.drawable.footprints_footprint_polariod);         
        imgView.setBackgroundDrawable(drawable);
        
        params = (RelativeLayout.LayoutParams) (imgView).getLayoutParams();
        
        params.width = res.getDimensionPixelSize(R.dimen.picture_image_view_xl_width);
        params.height = res.getDimensionPixelSize(R.dimen.picture_image_view_xl_height);
        params.setMargins(res.getDimensionPixelSize(R.dimen.picture_image_view_xl_margin_left),
                    res.getDimensionPixelSize(R.dimen.picture_image_view_xl_margin_top), 0, 0);        
        imgView.setLayoutParams(params);
        
     // reset image_frame view
        params = (RelativeLayout.LayoutParams) mPhoto.getLayoutParams();
        
        
        params.width = res.getDimensionPixelSize(R.dimen.photo_xl_width);
        params.height = res.getDimensionPixelSize(R.dimen.photo_xl_height);
        params.setMargins(res.getDimensionPixelSize(R.dimen.photo_xl_margin_left),
                    res.getDimensionPixelSize(R.dimen.photo_xl_margin_top), 0, 0);
        mPhoto.setLayoutParams(params);
                   
        // The footprint loads its bitmap again before it is shown at the new photo size.
        if(mFootprint!=null)
        {
            mFootprint.loadBitmap();
            setBitmapToView();
        }
        
        
        // Sizes in pixels are divided by scaledDensity because setTextSize takes sp, so the text
        // renders at the dimension's pixel size.
        mDate.setTextSize(res.getDimension(R.dimen.date_xl_font_size)/dm.scaledDensity);

        //Assign RelativeLayout layout point to dateLayoutParams
        RelativeLayout.LayoutParams dateLayoutParams = (RelativeLayout.LayoutParams) mDate.getLayoutParams();
        dateLayoutParams.width=res.getDimensionPixelSize(R.dimen.date_xl_width);
        dateLayoutParams.height=res.getDimensionPixelSize(R.dimen.date_xl_height);
        dateLayoutParams.setMargins(res.getDimensionPixelSize(R.dimen.date_xl_margin_left),
                                    res.getDimensionPixelSize(R.dimen.date_xl_margin_top), 0, 0);            
        
        mDate.setLayoutParams(dateLayoutParams);

        RelativeLayout.LayoutParams countLayoutParams = (RelativeLayout.LayoutParams) (mCount
                .getLayoutParams());
        // The counter font is read with getDimensionPixelSize, which rounds to whole pixels; the
        // other fonts use the unrounded getDimension.
        float fontsize = res.getDimensionPixelSize(R.dimen.count_xl_font_size);
        mCount.setTextSize(fontsize/dm.scaledDensity);
        // The counter's right and bottom margins become 0, so only the left and top margins come
        // from resources.
        mCountLeftMargin = res.getDimensionPixelSize(R.dimen.count_xl_margin_left);
        mCountRightMargin = 0;
        mCountTopMargin = res.getDimensionPixelSize(R.dimen.count_xl_margin_top);
        mCountBottomMargin = 0;
        // save the width for footprint name and play button
        mNameWidth = res.getDimensionPixelSize(R.dimen.footprint_name_xl_width);
        mPlayButtonWidth = res.getDimensionPixelSize(R.dimen.play_button_xl_width);
            
        mName.setTextSize(res.getDimension(R.dimen.footprint_name_xl_font_size)/dm.scaledDensity);
        RelativeLayout.LayoutParams nameLayoutParams = (RelativeLayout.LayoutParams) mName.getLayoutParams();
        nameLayoutParams.setMargins(res.getDimensionPixelSize(R.dimen.footprint_name_xl_font_margin_left),
                                    res.getDimensionPixelSize(R.dimen.footprint_name_xl_font_margin_top), 0, 0);                          
        countLayoutParams.width = res.getDimensionPixelSize(R.dimen.count_xl_width);
        countLayoutParams.height = res.getDimensionPixelSize(R.dimen.count_xl_height);          
        
      // reset play button view
        if (mPlayButton.hasAudioData()) {
            // Same choice as in setFootprint, made on the params objects, which are applied after
            // the branch.
            mPlayButton.setVisibility(View.VISIBLE);

            nameLayoutParams.width = mNameWidth;

            countLayoutParams.setMargins(mCountLeftMargin, mCountTopMargin, mCountRightMargin, mCountBottomMargin);

        } else {
            mPlayButton.setVisibility(View.GONE);
            nameLayoutParams.width = mNameWidth + mPlayButtonWidth;

            countLayoutParams.setMargins(mCountLeftMargin + mPlayButtonWidth, mCountTopMargin,
                    mCountRightMargin + mPlayButtonWidth, mCountBottomMargin);

        }
        
        // Both params objects are applied here, after the width and margins from the branch above
        // are set.
        mName.setLayoutParams(nameLayoutParams);
        mCount.setLayoutParams(countLayoutParams);      
        params = (RelativeLayout.LayoutParams) (mPlayButton
                .getLayoutParams());
        params.width = res.getDimensionPixelSize(R.dimen.play_button_xl_width);
        params.height = res.getDimensionPixelSize(R.dimen.play_button_xl_height);
        params.setMargins(res.getDimensionPixelSize(R.dimen.play_button_xl_margin_left), 
                                    res.getDimensionPixelSize(R.dimen.play_button_xl_margin_top), 0, 0);   
        mPlayButton.setLayoutParams(params);
        
       
        // The name params variable is reused here for the hint text's params.
        nameLayoutParams = (RelativeLayout.LayoutParams) mNoSDCardText.getLayoutParams();
        nameLayoutParams.width = res.getDimensionPixelSize(R.dimen.no_sd_card_xl_width);
        nameLayoutParams.setMargins(res.getDimensionPixelSize(R.dimen.no_sd_card_xl_margin_left),
                                    res.getDimensionPixelSize(R.dimen.no_sd_card_xl_margin_top), 0, 0);                          
        mNoSDCardText.setLayoutParams(nameLayoutParams);        
        mNoSDCardText.setTextSize(res.getDimension(R.dimen.no_sd_card_xl_font_size)/dm.scaledDensity);
        
    }
}
