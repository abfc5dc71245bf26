/*
 * Keeps an ordered list of ImageOverlayItem in view coordinates and draws them after the centred
 * bitmap in list order, so later items lie on top; findItemAt searches from the end to match that
 * order. Touch handling shares selectedItem, lastX and lastY between events. A touch down notifies
 * the listener and then either deletes the selected item or picks a new selection. Each move drags
 * the selection by the distance since the previous event.
 */
package com.km.doublemyphoto.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.km.doublemyphoto.listener.MirrorTouchListener;
import com.km.doublemyphoto.model.ImageOverlayItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws a bitmap centred in the view and the overlay items over it. A touch selects the item under
 * it, which can then be dragged, or removed with a tap on its delete icon. Items are added while
 * the callers' compose task runs, so adding and placing them does not invalidate: the next
 * setBitmap draws them.
 */
public class DuplicateMirrorView extends View {

    private final List<ImageOverlayItem> items = new ArrayList<>();
    private Bitmap bitmap;
    private MirrorTouchListener touchListener;
    private ImageOverlayItem selectedItem;
    private float lastX;
    private float lastY;

    public DuplicateMirrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMirrorViewTouchListener(MirrorTouchListener touchListener) {
        this.touchListener = touchListener;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        invalidate();
    }

    public void addItem(ImageOverlayItem item) {
        items.add(item);
    }

    /**
     * Puts the item added last at rect, in view coordinates.
     */
    public void placeItem(Context context, Rect rect) {
        // At least one item must have been added: with an empty list the index is -1 and get
        // throws.
        items.get(items.size() - 1).setBounds(rect);
    }

    /**
     * Removes all items, so that a new render starts with none.
     */
    public void reset() {
        items.clear();
        // Clearing selectedItem keeps a removed item from staying selected and draggable.
        selectedItem = null;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap != null) {
            // Centring uses integer division: a 1000 px wide bitmap in a 1080 px view is drawn
            // from x = 40.
            canvas.drawBitmap(bitmap, (getWidth() - bitmap.getWidth()) / 2, (getHeight() - bitmap.getHeight()) / 2, null);
        }
        for (ImageOverlayItem item : items) {
            item.draw(canvas, item == selectedItem);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The listener is told before the selection changes, on every touch down,
                // including taps on the delete icon.
                touchListener.onMirrorTouch();
                // Only the selected item's delete icon responds; a tap where an unselected item's
                // icon would be just selects whatever lies under the finger.
                if (selectedItem != null && selectedItem.isOnDeleteIcon(x, y)) {
                    items.remove(selectedItem);
                    selectedItem = null;
                } else {
                    selectedItem = findItemAt(x, y);
                }
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                if (selectedItem != null) {
                    // This is the change since the previous event. lastX and lastY are also set on
                    // touch down, so the first move is measured from the down point.
                    selectedItem.offset(x - lastX, y - lastY);
                    invalidate();
                }
                break;
            default:
                break;
        }
        lastX = x;
        lastY = y;
        // Returning true keeps move events coming even when the touch hit no item.
        return true;
    }

    /**
     * Returns the topmost item under the point, or null.
     */
    private ImageOverlayItem findItemAt(float x, float y) {
        // Reverse order matches onDraw, which paints later items over earlier ones.
        for (int i = items.size() - 1; i >= 0; i--) {
            if (items.get(i).contains(x, y)) {
                return items.get(i);
            }
        }
        return null;
    }
}
