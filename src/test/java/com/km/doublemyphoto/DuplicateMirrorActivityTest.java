/*
 * Robolectric checks of the landscape mirror screen on a 640x360dp landscape device, plus the
 * static helpers the portrait test shares. startFromCut sends the extras the finalize screen
 * sends. The tests cover composing the picture, reopening with built-in background bg2, switching
 * to the portrait screen for a tall pick, a missing path, and a render task that finishes after
 * the screen is destroyed. The helpers test what the view draws rather than its fields: png writes
 * two-coloured images, drawn renders the view into a bitmap, row turns one pixel row into G/M
 * letters, and tap sends a down and up pair.
 */
package com.km.doublemyphoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The landscape mirror screen, started as FinalizeCutActivity starts it. AsyncTasks run on the main
 * thread, so their errors fail the test. Items of the green|magenta cut-out read "GMG" in a row.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class DuplicateMirrorActivityTest {

    /**
     * A new folder for each test, removed afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();
    private String cutOut;

    @Before
    public void setUp() throws Exception {
        // Set again in every setUp because destroyBeforeTheTaskRuns replaces the executor with one
        // that holds tasks back.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        cutOut = png(tmp.newFile("cut.png"), 200, 200, Color.GREEN, Color.MAGENTA);
    }

    private DuplicateMirrorActivity startFromCut() {
        // Both path and cutPhotoPath point at the same cut-out.
        return start(DuplicateMirrorActivity.class, new Intent(context, DuplicateMirrorActivity.class).putExtra("path", cutOut).putExtra("cutPhotoPath", cutOut));
    }

    @Test
    public void composesTheCutOutAndItsMirrorImageOnTheBackground() {
        View view = startFromCut().findViewById(R.id.duplicate_mirror_view);
        // In landscape, the middle row crosses both items.
        assertEquals("GMG", row(view, view.getHeight() / 2));
    }

    @Test
    public void bg2ReopensTheScreenWithThatBackground() {
        DuplicateMirrorActivity activity = startFromCut();
        // The panel is opened first so the bg2 button can be clicked.
        activity.findViewById(R.id.fabBGBackground).performClick();
        activity.findViewById(R.id.bg2).performClick();

        // Choosing bg2 must start a new instance of this screen and finish the current one; the
        // new screen is then built from the recorded intent.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertTrue(activity.isFinishing());
        View view = start(DuplicateMirrorActivity.class, next).findViewById(R.id.duplicate_mirror_view);
        // The built-in backgrounds are plain colours.
        int background = BitmapFactory.decodeResource(context.getResources(), R.drawable.background_2_landscape).getPixel(0, 0);
        // Row 2 near the top edge, at mid-width, stays clear of the items, so it must show the
        // background's own colour.
        assertEquals(background, drawn(view).getPixel(view.getWidth() / 2, 2));
    }

    @Test
    public void aPickedTallBackgroundOpensThePortraitScreen() throws Exception {
        DuplicateMirrorActivity activity = startFromCut();
        activity.findViewById(R.id.fab_your_background).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        // 300x500 is taller than it is wide, so the landscape screen must hand over to the
        // portrait one.
        String tall = png(tmp.newFile("tall.png"), 300, 500, Color.BLUE, Color.BLUE);

        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("path", tall));
        ShadowLooper.idleMainLooper();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(DuplicateMirrorActivityPort.class.getName(), next.getComponent().getClassName());
        // The default passed here is true, so the check passes only if the extra is present and
        // false.
        assertFalse(next.getBooleanExtra("isFromResource", true));
        assertEquals(tall, next.getStringExtra("image_path"));
        assertEquals(cutOut, next.getStringExtra("path"));
    }

    @Test
    public void aMissingPathClosesTheScreen() {
        // No extras at all, so the path is missing.
        assertTrue(start(DuplicateMirrorActivity.class, new Intent(context, DuplicateMirrorActivity.class)).isFinishing());
    }

    @Test
    public void leavingBeforeTheRenderTaskRunsLetsItEndWithoutError() {
        destroyBeforeTheTaskRuns(DuplicateMirrorActivity.class, new Intent(context, DuplicateMirrorActivity.class).putExtra("path", cutOut));
    }

    /** Starts the screen with its compose task held back, destroys it, then runs the task. */
    static void destroyBeforeTheTaskRuns(Class<? extends Activity> type, Intent intent) {
        // Tasks are added to this list instead of being run, so the test decides when the compose
        // work happens.
        List<Runnable> held = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        ShadowLooper.idleMainLooper();
        // Start must queue exactly one task.
        assertEquals(1, held.size());

        controller.destroy();
        // Runs the held task after destroy. The idle that follows delivers the result the task
        // posts back to the main thread. The test passes as long as neither step throws.
        held.get(0).run();
        ShadowLooper.idleMainLooper();
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        // Builds the screen through create, start and resume, then idles so that work posted
        // during start has finished before the caller looks at the view.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** Writes a PNG of the given size, left half in one colour and right half in another. */
    static String png(File file, int width, int height, int left, int right) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Fills the whole image with the left colour, then repaints from width / 2 to the right
        // edge. For a width of 200 that is columns 100 to 199; for an odd width such as 5, the
        // right colour gets the wider half, 3 columns.
        bitmap.eraseColor(left);
        Canvas canvas = new Canvas(bitmap);
        canvas.clipRect(width / 2, 0, width, height);
        canvas.drawColor(right);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so every pixel reads back with its exact colour, which row's exact
            // comparisons need.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    static Bitmap drawn(View view) {
        // The view must already be laid out: Bitmap.createBitmap throws when the width or height
        // is 0.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** The pure green (G) and magenta (M) runs along row y of the drawn view, left to right. */
    static String row(View view, int y) {
        Bitmap bitmap = drawn(view);
        String runs = "";
        for (int x = 0; x < bitmap.getWidth(); x++) {
            // Any pixel that is not exactly green or magenta, such as background or blended edges,
            // maps to "". Since every string ends with "", those pixels add nothing.
            String run = bitmap.getPixel(x, y) == Color.GREEN ? "G" : bitmap.getPixel(x, y) == Color.MAGENTA ? "M" : "";
            // Appends a letter only when it differs from the last one, so neighbouring runs of the
            // same colour merge. An item (G then M) beside its mirror image (M then G) reads
            // "GMMG", which collapses to "GMG".
            if (!runs.endsWith(run)) runs += run;
        }
        return runs;
    }

    static void tap(View view, float x, float y) {
        // Both events share the point (x, y), with time 0 and no meta state.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }
}
