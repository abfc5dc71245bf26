/*
 * Robolectric tests for CutPhotoActivity. Each test writes a PNG into a temporary folder and
 * launches the activity through start with the same extras MainActivity passes. The tests then
 * drive the activity with finger touches and toolbar menu actions. They check the pixels drawn,
 * the toasts, whether the activity finishes, the next started Intent and the files it saves. Every
 * launch builds a fresh activity, so a test can start several of them.
 */
package com.km.doublemyphoto.cut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.km.doublemyphoto.FinalizeCutActivity;
import com.km.doublemyphoto.PhotoLicenseActivity;
import com.km.doublemyphoto.R;
import com.km.doublemyphoto.storage.AppPaths;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The cut screen, started as MainActivity starts it, on a 1600x800 photo that is green above and
 * blue below, on Robolectric's default 320x470 px screen: fitted, it needs 320x160, so it is
 * decoded at a quarter, 400x200. The outline is a triangle at (80,20) (320,20) (200,180) of that.
 */
@RunWith(RobolectricTestRunner.class)
public class CutPhotoActivityTest {

    /**
     * The folder and the photo in it are deleted after each test, so the tests share no files.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();
    private String photo;

    @Before
    public void setUp() throws Exception {
        // Any AsyncTask runs its background work on the calling thread, so only its posted results
        // wait for the main looper to be idled.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Bitmap bitmap = Bitmap.createBitmap(1600, 800, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GREEN);
        Canvas canvas = new Canvas(bitmap);
        // Clipping to rows 400 to 799 before drawColor paints only the lower half blue, so rows 0
        // to 399 stay green; decoded at a quarter, the boundary falls at row 100.
        canvas.clipRect(0, 400, 1600, 800);
        canvas.drawColor(Color.BLUE);
        File file = tmp.newFile("photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless and ignores the quality argument, so exact colour comparisons on
            // decoded pixels hold.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        photo = file.getPath();
    }

    private CutPhotoActivity start(String url, String licence) {
        Intent intent = new Intent(context, CutPhotoActivity.class).putExtra("url", url).putExtra("iscut", true)
                .putExtra("licence", licence).putExtra("iscollage", false);
        CutPhotoActivity activity = Robolectric.buildActivity(CutPhotoActivity.class, intent).setup().get();
        // setup() runs create, start and resume; idling the main looper then runs posted work, so
        // the load result and any toast exist before the activity is returned.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** Draws the triangle with the finger on the view, where the 400x200 photo is fitted. */
    private View drawOutline(CutPhotoActivity activity) {
        View view = activity.findViewById(R.id.cut_photo_view);
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        float[][] points = {{80, 20}, {320, 20}, {200, 180}};
        for (int i = 0; i < 3; i++) {
            float[] p = onView(view, points[i][0], points[i][1]);
            // Down, move, then up gives a three-point path; both the down time and the event time
            // are 0 because only the action and position are read here.
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, actions[i], p[0], p[1], 0));
        }
        return view;
    }

    private static float[] onView(View view, float x, float y) {
        // Fit-centre mapping from photo to view pixels: for a 320x400 view, scale is min(0.8, 2.0)
        // = 0.8, the photo fills 320x160 from y = 120, and (200,180) maps to (160,264).
        float scale = Math.min(view.getWidth() / 400f, view.getHeight() / 200f);
        return new float[]{(view.getWidth() - 400 * scale) / 2 + x * scale, (view.getHeight() - 200 * scale) / 2 + y * scale};
    }

    private static int shownAt(Bitmap shown, View view, float x, float y) {
        float[] p = onView(view, x, y);
        // The float to int casts truncate, so a sample can land up to one pixel up and left of the
        // exact point.
        return shown.getPixel((int) p[0], (int) p[1]);
    }

    private static void clickMenu(CutPhotoActivity activity, int id) {
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void anOutlineShowsOnTheFittedPhotoAndDoneSavesTheCutOutAndThePhotoAndOpensFinalize() {
        CutPhotoActivity activity = start(photo, null);
        View view = drawOutline(activity);
        Bitmap shown = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shown));
        // (40,50) lies outside the triangle, in the green half, so the photo is drawn unmasked
        // around the outline.
        assertEquals(Color.GREEN, shownAt(shown, view, 40, 50));
        assertEquals(Color.BLUE, shownAt(shown, view, 360, 150));
        // (200,20) lies on the triangle's top edge, where the outline stroke is drawn.
        assertEquals(context.getResources().getColor(R.color.colorAccent), shownAt(shown, view, 200, 20));

        clickMenu(activity, R.id.action_cut_done);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(FinalizeCutActivity.class.getName(), next.getComponent().getClassName());
        File cutFile = new File(next.getStringExtra("cutPhotoPath"));
        assertEquals(new File(AppPaths.CUT_PHOTOS_PATH), cutFile.getParentFile());
        assertTrue(cutFile.getName().endsWith("_cut.png"));
        Bitmap cut = BitmapFactory.decodeFile(cutFile.getPath());
        // The triangle's bounding box is x 80 to 320 and y 20 to 180, which is 240x160; the delta
        // of 1 allows for rounding in the crop.
        assertEquals(240, cut.getWidth(), 1);
        assertEquals(160, cut.getHeight(), 1);
        // In cut coordinates the triangle is (0,0) (240,0) (120,160); at y = h-5 (155 when the
        // height is 160) the left edge is at x ≈ 116, so x = 3 falls outside it and must be
        // transparent.
        assertEquals(Color.TRANSPARENT, cut.getPixel(3, cut.getHeight() - 5));
        // (120,40) maps to photo (200,60), above row 100, so it is green; (120,120) maps to
        // (200,140), below row 100 and still inside the triangle, so it is blue.
        assertEquals(Color.GREEN, cut.getPixel(120, 40));
        assertEquals(Color.BLUE, cut.getPixel(120, 120));
        Bitmap original = BitmapFactory.decodeFile(cutFile.getPath().replace("_cut.png", "_original.jpg"));
        // The saved original is the 400-wide decoded photo, not the 1600-wide source file.
        assertEquals(400, original.getWidth());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void doneWithoutOutlineSaysSoAndStays() {
        CutPhotoActivity activity = start(photo, null);
        clickMenu(activity, R.id.action_cut_done);

        assertEquals(activity.getString(R.string.msg_draw_outline_first), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aMissingOrUndecodableUrlSaysSoAndCloses() throws Exception {
        // A null url and an empty .txt file that BitmapFactory cannot decode must both end in the
        // same toast and a finished activity.
        for (String url : new String[]{null, tmp.newFile("photo.txt").getPath()}) {
            CutPhotoActivity activity = start(url, null);
            assertEquals(activity.getString(R.string.msg_unable_to_load_photo), ShadowToast.getTextOfLatestToast());
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void theLicenceActionOpensTheLicencePage() {
        Toolbar withoutLicence = start(photo, null).findViewById(R.id.toolbar);
        // With no licence extra the action is hidden; the second launch passes a URL, which must
        // arrive unchanged at PhotoLicenseActivity's WebView.
        assertFalse(withoutLicence.getMenu().findItem(R.id.action_licence).isVisible());
        CutPhotoActivity activity = start(photo, "https://example.com/licence");
        clickMenu(activity, R.id.action_licence);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoLicenseActivity.class.getName(), next.getComponent().getClassName());
        PhotoLicenseActivity page = Robolectric.buildActivity(PhotoLicenseActivity.class, next).setup().get();
        assertEquals("https://example.com/licence", shadowOf((WebView) page.findViewById(R.id.webview_license)).getLastLoadedUrl());
    }
}
