/*
 * Robolectric checks of the portrait mirror screen on a 360x640dp portrait device, built on the
 * static helpers of DuplicateMirrorActivityTest. setUp runs AsyncTasks inline and writes a 200x200
 * green|magenta cut-out and a plain 300x500 background. It then builds the intent the landscape
 * screen sends for a tall picked background. The tests cover composing the picture, switching to
 * the landscape screen for a wide pick, saving, closing the backgrounds panel, deleting through an
 * item's icon, a missing path, and a compose task that finishes after the screen is gone.
 */
package com.km.doublemyphoto;

import static com.km.doublemyphoto.DuplicateMirrorActivityTest.destroyBeforeTheTaskRuns;
import static com.km.doublemyphoto.DuplicateMirrorActivityTest.drawn;
import static com.km.doublemyphoto.DuplicateMirrorActivityTest.png;
import static com.km.doublemyphoto.DuplicateMirrorActivityTest.row;
import static com.km.doublemyphoto.DuplicateMirrorActivityTest.start;
import static com.km.doublemyphoto.DuplicateMirrorActivityTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;

import com.km.doublemyphoto.storage.AppPaths;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The portrait mirror screen, started as the landscape one starts it for a picked tall background. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-port")
public class DuplicateMirrorActivityPortTest {

    /**
     * A new folder for each test, removed afterwards, so the PNGs of one test never reach another.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Rebuilt in every setUp, so a test can remove an extra without changing the intent other
     * tests use.
     */
    private Intent intent;

    @Before
    public void setUp() throws Exception {
        // Each task runs on the calling thread the moment it is executed, so the whole compose
        // happens inside start.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        String cutOut = png(tmp.newFile("cut.png"), 200, 200, Color.GREEN, Color.MAGENTA);
        intent = new Intent(context, DuplicateMirrorActivityPort.class).putExtra("isFromResource", false)
                .putExtra("image_path", png(tmp.newFile("tall.png"), 300, 500, Color.BLUE, Color.BLUE)).putExtra("path", cutOut);
    }

    @Test
    public void composesTheCutOutAndItsMirrorImageOnThePickedBackground() {
        View view = start(DuplicateMirrorActivityPort.class, intent).findViewById(R.id.duplicate_mirror_view);

        // Taking, say, a 560-pixel view, the row is 560 * 7 / 8 = 490; it must cross both the
        // cut-out and its mirror image, giving "GMG".
        assertEquals("GMG", row(view, view.getHeight() * 7 / 8));
    }

    @Test
    public void aPickedWideBackgroundOpensTheLandscapeScreen() throws Exception {
        // The picker is opened for a result, and that result is then handed back by hand with a
        // 500x300 image, which is wider than it is tall.
        DuplicateMirrorActivityPort activity = start(DuplicateMirrorActivityPort.class, intent);
        activity.findViewById(R.id.fab_your_background).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        String wide = png(tmp.newFile("wide.png"), 500, 300, Color.BLUE, Color.BLUE);

        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("path", wide));
        // Lets the posted handling of the result run, so the next screen has been started before
        // the test reads it.
        ShadowLooper.idleMainLooper();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(DuplicateMirrorActivity.class.getName(), next.getComponent().getClassName());
        // The landscape screen must receive the wide image's path as image_path.
        assertEquals(wide, next.getStringExtra("image_path"));
    }

    @Test
    public void saveWritesTheViewSizedPictureToTheSavedFolder() {
        DuplicateMirrorActivityPort activity = start(DuplicateMirrorActivityPort.class, intent);
        View view = activity.findViewById(R.id.duplicate_mirror_view);
        // The saved folder is shared by the run and may hold earlier saves, so only the files that
        // are new after the click are counted.
        List<File> before = savedFiles();

        shadowOf(activity).clickMenuItem(R.id.action_save);
        ShadowLooper.idleMainLooper();

        List<File> added = savedFiles();
        added.removeAll(before);
        // Exactly one file is expected. It must be the size of the view, passed to the media
        // scanner and named in the toast.
        assertEquals(1, added.size());
        String path = added.get(0).getAbsolutePath();
        Bitmap saved = BitmapFactory.decodeFile(path);
        assertEquals(view.getWidth(), saved.getWidth());
        assertEquals(view.getHeight(), saved.getHeight());
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(path));
        assertTrue(ShadowToast.getTextOfLatestToast().contains(path));
    }

    @Test
    public void aTouchOrBackClosesTheOpenBackgroundsPanelBeforeLeaving() {
        // Opens the backgrounds panel with its button, then checks the two ways it closes.
        DuplicateMirrorActivityPort activity = start(DuplicateMirrorActivityPort.class, intent);
        View panel = activity.findViewById(R.id.layout_mirror_backgrounds);
        activity.findViewById(R.id.fabBGBackground).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());

        // A tap at (2, 2), near the corner and away from the items, must close the open panel.
        tap(activity.findViewById(R.id.duplicate_mirror_view), 2, 2);
        assertEquals(View.GONE, panel.getVisibility());

        activity.findViewById(R.id.fabBGBackground).performClick();
        // With the panel open, the first back only closes the panel and leaves the screen running;
        // only the second back finishes it.
        activity.onBackPressed();
        assertEquals(View.GONE, panel.getVisibility());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aTapOnTheSelectedItemsDeleteIconRemovesIt() {
        View view = start(DuplicateMirrorActivityPort.class, intent).findViewById(R.id.duplicate_mirror_view);
        Bitmap drawn = drawn(view);
        int middle = view.getHeight() * 7 / 8;
        // The right-hand item is drawn last; its right half is green up to its top-right corner.
        int right = view.getWidth() - 1;
        while (drawn.getPixel(right, middle) != Color.GREEN) right--;
        // Climbs from the middle row, one row at a time, while the pixel 5 columns inside the edge
        // and one row above is still green; it stops on the item's top row.
        int top = middle;
        while (drawn.getPixel(right - 5, top - 1) == Color.GREEN) top--;

        // A tap 20 pixels inside the item selects it, and the row still reads "GMG", so the first
        // tap does not delete anything.
        tap(view, right - 20, middle);
        assertEquals("GMG", row(view, middle));
        // A tap 2 pixels inside the top-right corner of the now-selected item must hit its delete
        // icon and remove the right-hand item, which leaves "GM".
        tap(view, right - 2, top + 2);

        assertEquals("GM", row(view, middle));
    }

    @Test
    public void aMissingPathClosesTheScreen() {
        // Without the cut-out path, the screen must finish during start instead of composing.
        intent.removeExtra("path");

        assertTrue(start(DuplicateMirrorActivityPort.class, intent).isFinishing());
    }

    @Test
    public void leavingBeforeTheComposeTaskRunsLetsItEndWithoutError() {
        destroyBeforeTheTaskRuns(DuplicateMirrorActivityPort.class, intent);
    }

    /**
     * Lists the saved folder, or gives an empty list when it does not exist yet (listFiles returns
     * null). The result is copied into an ArrayList because the list from Arrays.asList is
     * fixed-size, and removeAll would throw on it.
     */
    private static List<File> savedFiles() {
        File[] files = new File(AppPaths.SAVED_PHOTOS_PATH).listFiles();
        return files == null ? new ArrayList<File>() : new ArrayList<>(Arrays.asList(files));
    }
}
