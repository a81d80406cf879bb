/*
 * Shows one footprint as a photo with its name and creation date, or a single hint text in their
 * place. setFootprint stores the footprint, fills the name and date, and decodes the picture file
 * into the photo view. updateDateFormat and resetLayout later redo the date or the sizes for the
 * stored footprint. For system date formats that contain "EE", the date drops the four-digit year.
 * The show methods switch between the photo group and the hint text.
 */
package com.htc.footprints.widgets;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.provider.Settings;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.htc.android.footprints.vo.Footprint;

import java.io.File;

public class PictureImageView extends LinearLayout {
    private static final String TAG = "PictureImageView";

    private ImageView mPhoto;
    private TextView mName;
    private TextView mDate;
    private TextView mNoSDCardText;
    /**
     * Read by loadBitmap, updateDateField and updateDateFormat. It stays null until setFootprint
     * or setFootprintOnly is called, and updateDateField does not check for null.
     */
    private Footprint mFootprint;
    private String mFormatedDate;

    /**
     * The layout is inflated into this view, so it must contain the photo, footprint_name, date
     * and no_sd_card ids. Otherwise initView gets null views and fails at mName.setFilters.
     */
    public PictureImageView(Context context, int layoutId) {
        super(context);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(layoutId, this);
        initView();
    }

    private void initView() {
        mPhoto = (ImageView) findViewById(R.id.photo);
        mName = (TextView) findViewById(R.id.footprint_name);
        mDate = (TextView) findViewById(R.id.date);
        mNoSDCardText = (TextView) findViewById(R.id.no_sd_card);
        InputFilter[] filterArray = new InputFilter[1];
        // TextView applies its filters to text passed to setText as well, so names longer than 16
        // characters are shown cut to 16.
        filterArray[0] = new InputFilter.LengthFilter(16);
        mName.setFilters(filterArray);
    }

    public void setFootprint(Footprint f) {
        mFootprint = f;
        mName.setText(mFootprint.mName);
        // A creation time of zero or less counts as having no date, and the date text is cleared.
        if (mFootprint.mCreateTime > 0) {
            updateDateField();
        } else {
            mDate.setText("");
        }
        // A null path becomes an empty string, so loadBitmap does not return early and builds a
        // File from the empty path.
        if (mFootprint.mPicPath == null) {
            mFootprint.mPicPath = "";
        }
        loadBitmap();
    }

    /**
     * Recycles the bitmap currently shown before decoding a new one, so the shown drawable must be
     * a BitmapDrawable. Without a footprint or its picture path there is nothing to load.
     */
    public void loadBitmap() {
        if (mFootprint == null || mFootprint.mPicPath == null) {
            return;
        }
        Bitmap oldbitmap = null;
        if (mPhoto.getDrawable() != null) {
            oldbitmap = ((BitmapDrawable) mPhoto.getDrawable()).getBitmap();
        }

        if (oldbitmap != null) {
            oldbitmap.recycle();
        }

        // Sizes come from mContext's resources, not from the Resources given to resetLayout, which
        // calls this method.
        int width = mContext.getResources()
                .getDimensionPixelSize(R.dimen.photo_width);
        int height = mContext.getResources().getDimensionPixelSize(R.dimen.photo_height);
        Bitmap bm;
        // Landscape uses the cropping helper with its extra arguments; every other orientation
        // uses the plain scaling helper at the same target size.
        if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            bm = FootprintUtil.getCropScaledImage(null, 1, new File(mFootprint.mPicPath), mContext, 0, 120, width, height, true);
        } else {
            bm = FootprintUtil.getScaledImage(null, 1, new File(mFootprint.mPicPath), mContext, width, height, true);
        }
        mPhoto.setImageBitmap(bm);
    }

    /**
     * Stores the footprint without touching any view; the next loadBitmap or updateDateFormat call
     * uses it.
     */
    public void setFootprintOnly(Footprint f) {
        mFootprint = f;
    }

    public Footprint getFootprint() {
        return mFootprint;
    }

    /**
     * Returns the system date format setting, which may be null or empty; updateDateField falls
     * back in that case.
     */
    private String getDateFormat() {
        ContentResolver cr = mContext.getContentResolver();
        return Settings.System.getString(cr, Settings.System.DATE_FORMAT);
    }

    /**
     * Strips leading and trailing commas, hyphens and spaces from the first len characters, and
     * drops anything after len. For example, "-MM-dd EE" with len 9 gives "MM-dd EE". Callers pass
     * the full length.
     */
    public String trimSomeChars(String str, int len) {
        if (str == null)
            return str;

        int i;

        for (i = 0; i < len; i++) {
            char ch = str.charAt(i);
            if (!(ch == ',' || ch == '-' || ch == ' '))
                break;
        }
        // If every one of the first len characters is a separator, or len is 0, the string is
        // returned unchanged instead of being emptied.
        if (i == len) {
            return str;
        }
        int startre = i;

        for (i = len - 1; i >= 0; i--) {
            char ch = str.charAt(i);
            if (!(ch == ',' || ch == '-' || ch == ' '))
                break;
        }
        // endre is one past the last character that is not a separator, so the substring keeps
        // that character.
        int endre = i + 1;

        str = str.substring(startre, endre);
        return str;
    }

    /**
     * Formats mCreateTime with the system date format. When that format contains "EE", the "yyyy"
     * year is removed.
     */
    void updateDateField() {
        String format2;

        String str = getDateFormat();
        // With no system setting, the fallback pattern has no year either.
        if (TextUtils.isEmpty(str)) {
            str = "E, MMM d";
            format2 = str;
        } else {
            // Only formats with a day-of-week field lose the year; other formats are used
            // unchanged, year included.
            if (str.contains("EE")) {

                int len;
                int ind;
                len = str.length();
                ind = str.indexOf("yyyy");
                if (ind != -1) {
                    // Example: "EEEE, MMMM dd, yyyy" has yyyy at 15 and length 19, so only the
                    // prefix "EEEE, MMMM dd, " is kept. Trimming it gives "EEEE, MMMM dd". For
                    // "yyyy-MM-dd EE", ind is 0 and the text after the year is "-MM-dd EE".
                    if (ind > 0) {
                        format2 = str.substring(0, ind);
                        if (ind + 4 < len) {
                            format2 = format2
                                    .concat(str.substring(ind + 4, len));
                        }
                    } else {
                        format2 = str.substring(ind + 4, len);
                    }
                    // Removing the year leaves its separators behind, which this trims from both
                    // ends.
                    format2 = trimSomeChars(format2, format2.length());
                } else
                    format2 = str;

            } else {
                format2 = str;
            }
        }

        // mCreateTime is taken as milliseconds, as DateFormat.format expects for a long.
        CharSequence dateFormat = DateFormat.format(format2,
                mFootprint.mCreateTime);
        mDate.setText(dateFormat);
    }

    /**
     * Re-renders the date for the stored footprint, for example after the system date format
     * changes; without a footprint it does nothing.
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

    /*********************** Non-Photo Implementation Begin ***********************/

    public void showNoSDCard() {
        // Hides the photo group and shows the hint text with this message; showImage reverses it.
        mPhoto.setVisibility(GONE);
        mName.setVisibility(GONE);
        mDate.setVisibility(GONE);
        mNoSDCardText.setText(R.string.title_no_sd_card);
        mNoSDCardText.setVisibility(VISIBLE);
    }

    public void showSDCardNotAvailable() {
        mPhoto.setVisibility(GONE);
        mName.setVisibility(GONE);
        mDate.setVisibility(GONE);
        mNoSDCardText.setText(R.string.text_no_sd_card);
        mNoSDCardText.setVisibility(VISIBLE);
    }

    public void showNoFootprint() {
        mPhoto.setVisibility(GONE);
        mName.setVisibility(GONE);
        mDate.setVisibility(GONE);
        mNoSDCardText.setText(R.string.text_no_footprints);
        mNoSDCardText.setVisibility(VISIBLE);
    }

    /**
     * Brings back the photo group and hides the hint. It does not reload the picture or text.
     */
    public void showImage() {
        mPhoto.setVisibility(VISIBLE);
        mName.setVisibility(VISIBLE);
        mDate.setVisibility(VISIBLE);
        mNoSDCardText.setVisibility(GONE);
    }

    /*********************** Non-Photo Implementation End ***********************/

    public void resetLayout(Resources res) {
        // Every cast below needs the children to be laid out inside a RelativeLayout.
        RelativeLayout.LayoutParams params;

        // reset photo view
        params = (RelativeLayout.LayoutParams) mPhoto.getLayoutParams();
        DisplayMetrics dm = res.getDisplayMetrics();
        params.width = res.getDimensionPixelSize(R.dimen.photo_width);
        params.height =res.getDimensionPixelSize(R.dimen.photo_height);
        params.setMargins(res.getDimensionPixelSize(R.dimen.photo_margin_left),
                res.getDimensionPixelSize(R.dimen.photo_margin_top), 0, 0);
        mPhoto.setLayoutParams(params);
        // The picture is decoded again at the new photo size right after the photo params change.
        loadBitmap();

        // reset name text view
        params = (RelativeLayout.LayoutParams) mName.getLayoutParams();
        params.width = res.getDimensionPixelSize(R.dimen.footprints_name_width);
        params.setMargins(res.getDimensionPixelSize(R.dimen.footprints_name_margin_left), res.getDimensionPixelSize(R.dimen.footprints_name_margin_top), 0, 0);
        mName.setLayoutParams(params);
        // setTextSize takes sp, so the pixel dimension is divided by scaledDensity. For example,
        // 24 px at scaledDensity 1.5 becomes 16 sp, which renders as 24 px again.
        mName.setTextSize(res.getDimension(R.dimen.footprints_name_font_size)/dm.scaledDensity);

        // reset date text view
        params = (RelativeLayout.LayoutParams) mDate.getLayoutParams();
        params.width = res.getDimensionPixelSize(R.dimen.footprints_date_width);
        params.setMargins(res.getDimensionPixelSize(R.dimen.footprints_date_margin_left), res.getDimensionPixelSize(R.dimen.footprints_date_margin_top),0, 0);
        mDate.setLayoutParams(params);
        mDate.setTextSize(res.getDimension(R.dimen.footprints_date_font_size)/dm.scaledDensity);

        // reset hint text view
        params = (RelativeLayout.LayoutParams) mNoSDCardText.getLayoutParams();
        params.width = res.getDimensionPixelSize(R.dimen.footprints_hint_width);
        // Only the left and bottom padding come from resources; the top and right padding are set
        // to 0.
        mNoSDCardText.setPadding(res.getDimensionPixelSize(R.dimen.footprints_hint_padding_left), 0, 0, res.getDimensionPixelSize(R.dimen.footprints_hint_padding_bottom));
        mNoSDCardText.setLayoutParams(params);
        mNoSDCardText.setTextSize(res.getDimension(R.dimen.footprints_hint_font_size)/dm.scaledDensity);
    }
}
