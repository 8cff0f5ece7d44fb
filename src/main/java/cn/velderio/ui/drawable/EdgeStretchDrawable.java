/*
 * Draws a bitmap as a horizontal three-part strip. Fixed-width left and right slices are copied to
 * the two ends of the bounds. The middle slice is tiled across the gap between them, and the last
 * tile is cut to fit. Nothing is drawn until setBitmap supplies a bitmap, and recycle returns draw
 * to a no-op. Vertical placement depends on fillHeight and position.
 */
package cn.velderio.ui.drawable;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class EdgeStretchDrawable extends Drawable
{
    private Bitmap bitmap;
    private int leftWidth;
    private int rightWidth;
    private Rect srcRect = new Rect();
    private Rect dstRect = new Rect();
    private Paint paint = new Paint();
    private boolean fillHeight = true;
    private EdgePosition position = EdgePosition.kTop;

    public EdgeStretchDrawable()
    {
        super();
    }

    public void recycle()
    {
        if (bitmap != null)
        {
            bitmap.recycle();
            bitmap = null;
        }
    }

    /**
     * left and right are widths in source pixels. The tiled middle slice spans from left to the
     * bitmap width minus right.
     */
    public void setBitmap(Bitmap b, int left, int right)
    {
        bitmap = b;
        leftWidth = left;
        rightWidth = right;
    }

    @Override
    public void draw(Canvas canvas)
    {
        if (bitmap == null)
        {
            return;
        }

        Rect bounds = getBounds();

        // Draw the left margin
        srcRect.left = 0;
        srcRect.top = 0;
        srcRect.right = leftWidth;
        srcRect.bottom = bitmap.getHeight();

        dstRect.left = 0;
        dstRect.right = leftWidth;
        dstRect.top = 0;
        // With fillHeight the strip is stretched to the bounds height. Otherwise it keeps the
        // bitmap height, pinned to the bottom edge for kBottom and to the top in every other case.
        if (fillHeight) {
            dstRect.bottom = bounds.height();
        } else if(position == EdgePosition.kBottom) {
        	dstRect.bottom = bounds.bottom;
        	dstRect.top = dstRect.bottom-bitmap.getHeight();
        } else {
            dstRect.bottom = bitmap.getHeight();
        }

        canvas.drawBitmap(bitmap, srcRect, dstRect, paint);

        // Draw the right margin
        srcRect.top = 0;
        srcRect.right = bitmap.getWidth();
        srcRect.left = srcRect.right - rightWidth;
        srcRect.bottom = bitmap.getHeight();

        dstRect.right = bounds.width();
        // The right slice reuses the top and bottom computed for the left slice, so both ends line
        // up vertically.
        dstRect.left = dstRect.right - rightWidth;
        

        canvas.drawBitmap(bitmap, srcRect, dstRect, paint);

        // Draw the stretchable area
        srcRect.left = leftWidth;
        srcRect.right = bitmap.getWidth() - rightWidth;
        srcRect.top = 0;
        srcRect.bottom = bitmap.getHeight();

        dstRect.left = leftWidth;
        dstRect.right = srcRect.right;

        // Worked example: bitmap width 30 with left 10 and right 10 gives a middle width of 10.
        // With bounds width 55 the limit is 45. Full tiles land at 10–20, 20–30 and 30–40. The
        // next would be 40–50, which passes 45, so the loop stops.
        int limit = bounds.width() - rightWidth;
        while (dstRect.right <= limit)
        {
            canvas.drawBitmap(bitmap, srcRect, dstRect, paint);
            dstRect.offset(srcRect.width(), 0);
        }

        // The remainder tile is clipped in both rectangles. Continuing the example, the
        // destination becomes 40–45 and the source right edge becomes 10 + 5 = 15, so only the
        // first 5 source pixels are copied. If the tiles end exactly at the limit, this draws zero
        // width.
        dstRect.right = limit;
        srcRect.right = srcRect.left + dstRect.width();
        canvas.drawBitmap(bitmap, srcRect, dstRect, paint);
    }

    @Override
    public int getOpacity()
    {
        return PixelFormat.UNKNOWN;
    }

    @Override
    public void setAlpha(int alpha)
    {
    }

    @Override
    public void setColorFilter(ColorFilter cf)
    {
    }
}
