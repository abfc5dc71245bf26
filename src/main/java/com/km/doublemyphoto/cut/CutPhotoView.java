/*
 * Keeps the outline Path in photo pixel coordinates. Touches are mapped into the photo through
 * touchMatrix, the inverse of fitMatrix, and onDraw maps the path back to view coordinates with
 * fitMatrix on every frame. cutOut then fills that path into a new ARGB bitmap and composites the
 * photo into it, so the cut-out needs no rescaling. fitPhoto must run again whenever the photo or
 * the view size changes, which setPhoto and onSizeChanged both do.
 */
package com.km.doublemyphoto.cut;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.km.doublemyphoto.R;

/**
 * Shows a photo fitted to the view and lets a finger draw an outline on it. The outline is kept
 * in the photo's pixels, so the cut-out has the photo's resolution, not the screen's.
 */
public class CutPhotoView extends View {

    private Bitmap photo;
    private final Matrix fitMatrix = new Matrix();
    private final Matrix touchMatrix = new Matrix();
    private final Path outline = new Path();
    private final Path shownOutline = new Path();
    private final Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * This array is reused for every touch event, so no array is allocated per event.
     */
    private final float[] point = new float[2];

    public CutPhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setColor(ContextCompat.getColor(context, R.color.colorAccent));
        // The 3 dp width applies in view space, because the path is transformed before it is
        // stroked.
        outlinePaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    public void setPhoto(Bitmap photo) {
        this.photo = photo;
        fitPhoto();
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitPhoto();
    }

    private void fitPhoto() {
        if (photo == null) {
            return;
        }
        fitMatrix.setRectToRect(new RectF(0, 0, photo.getWidth(), photo.getHeight()), new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        // touchMatrix is the inverse of fitMatrix; while there is no photo, both stay identity.
        fitMatrix.invert(touchMatrix);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (photo == null) {
            return;
        }
        canvas.drawBitmap(photo, fitMatrix, null);
        // Transforming the path rather than the canvas keeps the outline's stroke width the same
        // on screen at any photo scale.
        outline.transform(fitMatrix, shownOutline);
        canvas.drawPath(shownOutline, outlinePaint);
    }

    /**
     * Each touch down starts a new outline; lifting the finger closes it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        point[0] = event.getX();
        point[1] = event.getY();
        touchMatrix.mapPoints(point);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // reset drops the previous outline, so there is only ever one outline.
                outline.reset();
                outline.moveTo(point[0], point[1]);
                break;
            case MotionEvent.ACTION_MOVE:
                outline.lineTo(point[0], point[1]);
                break;
            case MotionEvent.ACTION_UP:
                outline.lineTo(point[0], point[1]);
                // close adds a straight segment back to the touch-down point.
                outline.close();
                break;
        }
        invalidate();
        return true;
    }

    /**
     * The photo inside the outline, cropped to the outline's bounds, with everything outside it
     * transparent. Null when no outline covers any of the photo.
     */
    public Bitmap cutOut() {
        RectF bounds = new RectF();
        outline.computeBounds(bounds, true);
        Rect crop = new Rect();
        // Example: roundOut grows the bounds to whole pixels and intersect clips them to the
        // photo, so (-10.0, 5.4, 50.2, 80.7) becomes (-10, 5, 51, 81) and then (0, 5, 51, 81), a
        // 51x76 result. An empty outline has zero-size bounds, which intersect rejects.
        bounds.roundOut(crop);
        if (!crop.intersect(0, 0, photo.getWidth(), photo.getHeight())) {
            return null;
        }
        Bitmap result = Bitmap.createBitmap(crop.width(), crop.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        // The translation lets the path and the photo be drawn in photo coordinates while the
        // crop's top-left corner lands at the result's origin.
        canvas.translate(-crop.left, -crop.top);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The default paint fills the path fully opaque, which gives an alpha mask with
        // anti-aliased edges.
        canvas.drawPath(outline, paint);
        // SRC_IN keeps the photo only where the filled outline has already been drawn.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // The photo is drawn at its own origin; the translation and the result's size clip it to
        // the crop rectangle.
        canvas.drawBitmap(photo, 0, 0, paint);
        return result;
    }
}
