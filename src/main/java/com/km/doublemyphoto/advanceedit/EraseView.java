/*
 * Fits a mutable bitmap into the view with a centring matrix and maps touch points into bitmap
 * coordinates with its inverse. It then draws CLEAR strokes through bitmapCanvas straight into
 * that bitmap. updateMatrix runs from both setBitmap and onSizeChanged because either may come
 * first. It does nothing until there is both a bitmap and a non-zero view size. lastX and lastY
 * carry the previous point, in bitmap coordinates, from one touch event to the next.
 */
package com.km.doublemyphoto.advanceedit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows a bitmap fitted to the view and makes the pixels under finger strokes transparent. The
 * strokes are drawn into the bitmap itself, so it keeps its own resolution.
 */
public class EraseView extends View {

    private static final float BRUSH_SIZE_DP = 24;
    private Bitmap bitmap;
    private Canvas bitmapCanvas;
    private final Matrix matrix = new Matrix();
    private final Matrix inverse = new Matrix();
    private final Paint erasePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float lastX;
    private float lastY;

    public EraseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // CLEAR makes every pixel the stroke covers fully transparent, whatever the paint's
        // colour.
        erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        erasePaint.setStyle(Paint.Style.STROKE);
        // Round caps make a single touch leave a dot as wide as the brush, and round joins keep
        // the segments of a move from leaving notches.
        erasePaint.setStrokeCap(Paint.Cap.ROUND);
        erasePaint.setStrokeJoin(Paint.Join.ROUND);
    }

    /**
     * The bitmap must be mutable; it is edited in place.
     */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        // Canvas needs a mutable bitmap; an immutable one makes this constructor throw.
        bitmapCanvas = new Canvas(bitmap);
        updateMatrix();
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateMatrix();
    }

    /**
     * The bitmap is fitted to the centre of the view. The brush keeps the same size on screen, so
     * its width in bitmap pixels depends on the scale.
     */
    private void updateMatrix() {
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        matrix.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        matrix.invert(inverse);
        // Example: at density 2 the brush is 48 screen pixels; a 2000 px wide bitmap fitted into a
        // 1000 px view has scale 0.5, so mapRadius(1) is 0.5 and the stroke is 96 bitmap pixels,
        // which shows as 48 on screen.
        erasePaint.setStrokeWidth(BRUSH_SIZE_DP * getResources().getDisplayMetrics().density / matrix.mapRadius(1));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, matrix, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        float[] point = {event.getX(), event.getY()};
        // Touch coordinates are in view pixels; the inverse matrix maps them into bitmap pixels,
        // so the erasing lands on the pixels shown under the finger.
        inverse.mapPoints(point);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                bitmapCanvas.drawPoint(point[0], point[1], erasePaint);
                break;
            case MotionEvent.ACTION_MOVE:
                // Each move draws from the previous point, so a fast swipe leaves a continuous
                // line rather than separate dots.
                bitmapCanvas.drawLine(lastX, lastY, point[0], point[1], erasePaint);
                break;
            // Other actions, such as the finger lifting, are consumed without drawing and leave
            // lastX and lastY unchanged.
            default:
                return true;
        }
        lastX = point[0];
        lastY = point[1];
        invalidate();
        return true;
    }
}
