/*
 * Robolectric checks of the advanced editor, reached the way a user reaches it: through the
 * finalize screen's edit menu. setUp writes a 200x100 red cut-out as 300_cut.png in the cut
 * folder. A stroke through the middle followed by save must erase a band along the stroke, keep
 * the top and bottom, and show up in the finalize preview after resume. Leaving with back must
 * keep the file byte for byte, and a file that does not decode must give a toast and close the
 * editor. openEditor keeps the finalize controller in a field so a test can resume that screen
 * after editing.
 */
package com.km.doublemyphoto.advanceedit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.km.doublemyphoto.FinalizeCutActivity;
import com.km.doublemyphoto.R;
import com.km.doublemyphoto.storage.AppPaths;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class AdvanceEditScreenTest {

    private File cutOut;
    /**
     * The finalize screen the editor was opened from, resumed later to check its preview.
     */
    private ActivityController<FinalizeCutActivity> finalize;

    @Before
    public void setUp() throws Exception {
        new File(AppPaths.CUT_PHOTOS_PATH).mkdirs();
        cutOut = new File(AppPaths.CUT_PHOTOS_PATH, "300_cut.png");
        Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        // The file is written fresh before each test, so an erase saved by one test never reaches
        // the next.
        try (FileOutputStream out = new FileOutputStream(cutOut)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void strokeAndSaveEraseAlongTheStrokeAndFinalizeShowsTheEdit() {
        AdvanceEditScreen editor = openEditor();
        stroke(editor.findViewById(R.id.erase_view));
        shadowOf(editor).clickMenuItem(R.id.action_save);
        assertTrue(editor.isFinishing());

        Bitmap saved = BitmapFactory.decodeFile(cutOut.getAbsolutePath());
        // The width stays 200, so the edit is saved at the image's own size.
        assertEquals(200, saved.getWidth());
        // Samples x = 5, 15, ... 195: row 50 must be fully transparent, while rows 5 and 95, 45
        // pixels from the stroke, must still be red.
        for (int x = 5; x < 200; x += 10) {
            assertEquals(0, Color.alpha(saved.getPixel(x, 50)));
            assertEquals(Color.RED, saved.getPixel(x, 5));
            assertEquals(Color.RED, saved.getPixel(x, 95));
        }

        finalize.pause().resume();
        ImageView preview = (ImageView) finalize.get().findViewById(R.id.iv);
        // (100, 50) is the centre of the cut-out, on the stroke, so it must be transparent in the
        // reloaded preview.
        assertEquals(0, Color.alpha(((BitmapDrawable) preview.getDrawable()).getBitmap().getPixel(100, 50)));
    }

    @Test
    public void backWithoutSavingLeavesTheFileAsItWas() throws Exception {
        // The exact bytes are kept so that any rewrite, even with the same pixels, would fail the
        // comparison.
        byte[] before = Files.readAllBytes(cutOut.toPath());
        AdvanceEditScreen editor = openEditor();
        stroke(editor.findViewById(R.id.erase_view));
        editor.onBackPressed();
        assertTrue(editor.isFinishing());
        assertArrayEquals(before, Files.readAllBytes(cutOut.toPath()));
    }

    @Test
    public void fileThatDoesNotDecodeShowsToastAndCloses() throws Exception {
        // Three bytes that are not an image, so decoding fails when the editor opens.
        Files.write(cutOut.toPath(), new byte[]{1, 2, 3});
        AdvanceEditScreen editor = openEditor();
        assertEquals(editor.getString(R.string.msg_unable_to_load_photo), ShadowToast.getTextOfLatestToast());
        assertTrue(editor.isFinishing());
    }

    private AdvanceEditScreen openEditor() {
        Intent intent = new Intent().putExtra("cutPhotoPath", cutOut.getAbsolutePath());
        finalize = Robolectric.buildActivity(FinalizeCutActivity.class, intent).setup();
        // The edit item records the editor intent, and the editor is then built from it by hand.
        shadowOf(finalize.get()).clickMenuItem(R.id.action_edit);
        Intent edit = shadowOf(finalize.get()).getNextStartedActivity();
        AdvanceEditScreen editor = Robolectric.buildActivity(AdvanceEditScreen.class, edit).setup().get();
        ShadowLooper.idleMainLooper();
        return editor;
    }

    /** A horizontal stroke across the whole view through its middle. */
    private void stroke(View view) {
        long time = SystemClock.uptimeMillis();
        // Down at x = 0, a move every 10 pixels up to the width, and up at the right edge, all at
        // mid-height. For example, a 400-pixel-wide view gets 40 moves.
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 0, y, 0));
        for (int x = 10; x <= view.getWidth(); x += 10) {
            view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, view.getWidth(), y, 0));
    }
}
