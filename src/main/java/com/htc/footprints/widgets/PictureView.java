/*
 * Draws one footprint as a postcard: a shared background drawable with the footprint's photo set
 * into a square window, and the name and date written below it. The card can be turned and
 * shifted. setFootprint loads the photo and formats the date, onLayout fixes the postcard geometry
 * once from the first real size, and onDraw paints the card. The first complete paint is rendered
 * into an offscreen bitmap, and later frames only copy that bitmap until setFootprint clears it.
 */
package com.htc.footprints.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.htc.android.footprints.vo.Footprint;

import java.io.File;
import java.text.DateFormat;
import java.util.Date;

public class PictureView extends View {
    private static final String TAG = "PictureView";
    /**
     * Degrees the card is turned about its own centre in onDraw; 0 skips the rotation.
     */
    private int offsetDegree = 0;
    /**
     * Horizontal shift in pixels, applied after the rotation, so it moves the card along its
     * turned axis.
     */
    private int offsetPosition = 0;

    private Footprint mFootprint;

    private int mPostcardWidth;
    private int mPostcardHeight;
    private int mPhotoWidth;
    /**
     * Inset of the photo window from the card's left and top edges; the photo is square, so one
     * value serves both axes.
     */
    private float paddingPhoto;
    private int paddingTop;
    private int paddingLeft;

    private Paint namePaint;
    private Paint datePaint;
    private Paint photoPaint;
    private Paint paint;

    private String mFormatedDate;

    /**
     * Static, so all instances share one drawable, and it keeps the bounds set by whichever view
     * was laid out last.
     */
    private static Drawable bgDrawable;

    private Bitmap photoView;
    private boolean photoReady;

    public PictureView(Context context) {
        super(context);
        initView();
    }

    public PictureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private DateFormat df;
    private Bitmap cacheBmp;
    /**
     * True once cacheBmp holds a finished frame; isCaching marks the nested draw that fills it, so
     * that pass paints directly.
     */
    private boolean isCached;
    private boolean isCaching;

    private void initView() {
        namePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        datePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        photoPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        df = android.text.format.DateFormat.getDateFormat(getContext());

        if (bgDrawable == null) {
            bgDrawable = getContext().getResources().getDrawable(R.drawable.bg_photo);
        }

        paint = new Paint();

        paint.setFilterBitmap(false);
        paint.setAntiAlias(false);
    }

    /**
     * Read only in onLayout's one-time sizing, so it must be set before the first layout to have
     * any effect.
     */
    boolean mIsPadding = true;
    
    public void  setDrawPadding(boolean b) {
        mIsPadding = b;
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the offered sizes whatever the spec mode, so the view fills what its parent gives
        // it.
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        setMeasuredDimension(widthSize, heightSize);
    }

    public void setFootprint(Footprint item, int offsetDegree, int offsetPosition) {
        // A new footprint invalidates the cached frame; the bitmap is cleared and reused rather
        // than reallocated.
        if (cacheBmp != null) {
            cacheBmp.eraseColor(Color.TRANSPARENT);
            isCached = false;
        }
        this.offsetDegree = offsetDegree;
        this.offsetPosition = offsetPosition;
        mFootprint = item;
        // Dereferences item at once, so item must not be null.
        mFormatedDate = df.format(new Date(mFootprint.mCreateTime));
        photoReady = false;
        // Before the first layout mPhotoWidth is still 0, so the photo is requested at 148x148
        // instead, and onLayout scales it again to the photo window.
        if (mPhotoWidth > 0) {
            // A null path becomes an empty one because new File(null) throws NullPointerException.
            mFootprint.mPicPath = null == mFootprint.mPicPath ? "" : mFootprint.mPicPath;
            photoView = FootprintUtil.getScaledImage(photoView, 3, new File(mFootprint.mPicPath), getContext(), mPhotoWidth, mPhotoWidth, true);
            photoReady = true;
        } else {
            mFootprint.mPicPath = null == mFootprint.mPicPath ? "" : mFootprint.mPicPath;
            photoView = FootprintUtil.getScaledImage(photoView, 3, new File(mFootprint.mPicPath), getContext(), 148, 148, true);
            photoReady = true;
        }
    }

    public Footprint getFootprint() {
        return mFootprint;
    }

    public void reset() {

    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

        // Runs once: after the card size becomes non-zero, later layouts keep the first geometry
        // even if the view is resized.
        if (changed && (mPostcardWidth == 0 || mPostcardHeight == 0)) {
            if (mIsPadding) {
                // Example: a 400 px tall view gives a card 340 high and 288 wide, a 247 px photo,
                // an inset of 19.5, name text of about 21.6 and date text of about 17.5.
                mPostcardHeight = (int) ((bottom - top) * 0.85);
            } else {
                mPostcardHeight = bottom - top;
            }
            mPostcardWidth = (int) (mPostcardHeight * 0.8484848484848485);
            namePaint.setTextSize(20 * (float) mPostcardWidth / 280F + 1);
            datePaint.setTextSize(16 * (float) mPostcardWidth / 280F + 1);
            mPhotoWidth = (int) (mPostcardWidth * 0.86);
            bgDrawable.setBounds(0, 0, mPostcardWidth, mPostcardHeight);
            paddingPhoto = 0.5f * (mPostcardWidth - mPhotoWidth) - 1;
            // getHeight and getWidth already hold the new frame at this point, so these centre the
            // card; a 400 px height gives paddingTop 30.
            paddingTop = (getHeight() - mPostcardHeight) / 2;
            paddingLeft = (getWidth() - mPostcardWidth) / 2;
            if (mFootprint != null) {
                // Reloads the photo at the final window size, replacing the 148 px one that
                // setFootprint loaded before layout.
                photoView = FootprintUtil.getScaledImage(null, 3, new File(mFootprint.mPicPath), getContext(), mPhotoWidth, mPhotoWidth, true);
            }
        }
    }

    protected void onDraw(Canvas canvas) {
        if (mFootprint != null) {
            if (getVisibility() == View.VISIBLE) {
                if (isCached) {
                    canvas.drawBitmap(cacheBmp, 0, 0, paint);
                } else {
                    // The first complete frame is rendered once into cacheBmp and reused after
                    // that.
                    if (photoReady && photoView != null && !isCaching) {
                        isCaching = true;
                        if (cacheBmp == null) {
                            // Allocated once, with 40% extra width and 30 px extra height to leave
                            // room for a turned or shifted card.
                            cacheBmp = Bitmap.createBitmap((int) (mPostcardWidth*1.4), mPostcardHeight + 30, Bitmap.Config.ARGB_8888);
                        }
                        Canvas tmpCanvas = new Canvas(cacheBmp);

                        tmpCanvas.save();
                        // Combined with the later translate by paddingLeft and paddingTop, this
                        // puts the card's top 20 px down and 5 px left of its usual horizontal
                        // place.
                        tmpCanvas.translate(-5, -paddingTop + 20);
                        // draw() calls back into onDraw; because isCaching is set, that nested
                        // call takes the direct branch below and paints into tmpCanvas.
                        draw(tmpCanvas);
                        isCaching = false;
                        isCached = true;
                        
                        canvas.drawBitmap(cacheBmp, 0, 0, paint);
                    } else {
                        canvas.save();

                        canvas.translate(paddingLeft, paddingTop);

                        if (offsetDegree != 0) {
                            canvas.rotate(offsetDegree, mPostcardWidth / 2, mPostcardHeight / 2);
                        }

                        if (offsetPosition != 0) {
                            canvas.translate(offsetPosition, 0);
                        }

                        canvas.save();
                        canvas.clipRect(0, 0, mPostcardWidth, mPostcardHeight);
                        // Cutting out the photo window, shrunk by 4 px on each side, keeps the
                        // background from painting under most of the photo, while the photo's
                        // outer 4 px overlap the frame edge.
                        canvas.clipRect(paddingPhoto + 4.0f, paddingPhoto + 4.0f, mPhotoWidth + paddingPhoto - 4.0f, mPhotoWidth + paddingPhoto - 4.0f, Region.Op.DIFFERENCE);

                        bgDrawable.draw(canvas);

                        canvas.restore();

                        if (photoReady && photoView != null) {
                            canvas.save();
                            // The photo's top-left corner sits at the inset on both axes.
                            canvas.translate(paddingPhoto, paddingPhoto);
                            canvas.drawBitmap(photoView, 0, 0, photoPaint);
                            canvas.restore();
                        }

                        canvas.save();
                        // Text starts at the photo window's left edge, just below the photo.
                        canvas.translate(paddingPhoto, paddingPhoto + mPhotoWidth);

                        if (mFootprint.mName != null) {
                            // Shows at most the first 20 characters of the name; the baseline is
                            // one name text size below the photo.
                            canvas.drawText(mFootprint.mName, 0, Math.min(mFootprint.mName.length(), 20), 0, namePaint.getTextSize(), namePaint);
                        }

                        if (mFormatedDate != null) {
                            // The date baseline sits one date text size plus 3 px below the name's
                            // baseline.
                            canvas.drawText(mFormatedDate, 0, namePaint.getTextSize() + datePaint.getTextSize() + 3, datePaint);
                        }

                        canvas.restore();
                        canvas.restore();
                    }
                }
            }
        }
    }

}
