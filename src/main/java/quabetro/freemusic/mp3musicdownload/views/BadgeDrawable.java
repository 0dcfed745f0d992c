/*
 * A Drawable that draws a count as white bold text in a red circle. setCount stores the text and
 * asks for a redraw. draw sizes the circle and the text from the current bounds, so the badge
 * scales with the icon it covers. setAlpha fades both paints, while setColorFilter tints only the
 * circle.
 */
package quabetro.freemusic.mp3musicdownload.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * The count in a filled circle at the top right of its bounds, drawn over a menu icon; nothing is
 * drawn for "0" or an empty count.
 */
public class BadgeDrawable extends Drawable {

    private Paint mBadgePaint;
    private Paint mTextPaint;
    /**
     * Reused by each draw for text measuring, so drawing allocates no Rect.
     */
    private Rect mTxtRect = new Rect();
    /**
     * Starts empty, so nothing is drawn until setCount is called.
     */
    private String mCount = "";

    public BadgeDrawable(Context context) {
        mBadgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBadgePaint.setColor(Color.RED);
        mBadgePaint.setStyle(Paint.Style.FILL);

        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setCount(String count) {
        // A null count would make draw throw at mCount.length().
        mCount = count;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        if (mCount.length() == 0 || mCount.equals("0")) return;

        Rect bounds = getBounds();
        // Radius is a third of the shorter side. With 48x48 bounds it is 16, centred 16 px from
        // the top and right edges, so the circle touches both.
        float radius = Math.min(bounds.width(), bounds.height()) / 3f;
        float centerX = bounds.right - radius;
        float centerY = bounds.top + radius;
        canvas.drawCircle(centerX, centerY, radius, mBadgePaint);

        // The text shrinks to stay inside the circle when the count has several digits.
        mTextPaint.setTextSize(radius * 1.2f);
        float textWidth = mTextPaint.measureText(mCount);
        if (textWidth > radius * 1.6f) {
            // Text width grows in step with text size, so scaling by radius*1.6/textWidth brings
            // the width down to about radius*1.6. Example: with radius 16 the size starts at 19.2;
            // if "999" then measures 36 (over 25.6), the size becomes 19.2*25.6/36, about 13.7.
            mTextPaint.setTextSize(radius * 1.2f * radius * 1.6f / textWidth);
        }
        mTextPaint.getTextBounds(mCount, 0, mCount.length(), mTxtRect);
        // drawText takes the baseline as y, so adding half the measured text height centres the
        // digits vertically in the circle.
        canvas.drawText(mCount, centerX, centerY + mTxtRect.height() / 2f, mTextPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        mBadgePaint.setAlpha(alpha);
        mTextPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        // Only the circle paint takes the filter; the text keeps its white.
        mBadgePaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // The area outside the circle is transparent, so the drawable is reported as translucent.
        return PixelFormat.TRANSLUCENT;
    }
}
