/*
 * Holds a bitmap and its bounds in view coordinates. draw stretches the bitmap into the bounds
 * and, when the item is selected, adds a border and the delete icon. The icon's rectangle is
 * computed from the bounds on each call, so what is drawn and what isOnDeleteIcon tests always
 * agree after the item is moved with offset.
 */
package com.km.doublemyphoto.model;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * An image that the user can move over the mirror view. When selected it shows a border in its
 * colour and its delete icon centred on its top-right corner.
 */
public class ImageOverlayItem {

    private final Bitmap bitmap;
    private final RectF bounds = new RectF();
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float deleteIconSize;
    private Bitmap deleteIcon;

    public ImageOverlayItem(Bitmap bitmap, Resources resources) {
        this.bitmap = bitmap;
        float density = resources.getDisplayMetrics().density;
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2 * density);
        // The icon is 32 dp square and the border 2 dp wide; the border's colour stays the Paint
        // default until setBorderColor is called.
        deleteIconSize = 32 * density;
    }

    public void setBorderColor(int color) {
        borderPaint.setColor(color);
    }

    public void setDeleteIcon(Bitmap deleteIcon) {
        this.deleteIcon = deleteIcon;
    }

    public void setBounds(Rect rect) {
        bounds.set(rect);
    }

    public void offset(float dx, float dy) {
        bounds.offset(dx, dy);
    }

    public boolean contains(float x, float y) {
        return bounds.contains(x, y);
    }

    public boolean isOnDeleteIcon(float x, float y) {
        return getDeleteIconBounds().contains(x, y);
    }

    public void draw(Canvas canvas, boolean selected) {
        canvas.drawBitmap(bitmap, null, bounds, bitmapPaint);
        if (selected) {
            canvas.drawRect(bounds, borderPaint);
            // When the item is drawn selected, setDeleteIcon must already have been called.
            canvas.drawBitmap(deleteIcon, null, getDeleteIconBounds(), bitmapPaint);
        }
    }

    private RectF getDeleteIconBounds() {
        float half = deleteIconSize / 2;
        // Example: 32 dp at density 2 is 64 px; with bounds.right 300 and bounds.top 100, the icon
        // spans (268, 68) to (332, 132), half outside the item.
        return new RectF(bounds.right - half, bounds.top - half, bounds.right + half, bounds.top + half);
    }
}
