/*
 * Robolectric checks of where the main screen's "your cut photos" button leads, decided by what
 * the shared cut folder holds. With cut-outs there, it opens the list screen, whose grid shows
 * only the "_cut.png" files, opens the finalize screen on a tap and reads the folder again on
 * resume. With an empty folder, it opens the start screen, whose button sends MainActivity a
 * quick-start action that goes straight to the gallery picker. Robolectric records started intents
 * without launching them, so each test builds the next screen by hand from the recorded intent.
 * setUp must empty the folder first, because every test relies on knowing exactly which files it
 * holds.
 */
package com.km.doublemyphoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.GridView;
import android.widget.ImageView;

import com.km.doublemyphoto.storage.AppPaths;
import com.km.gallerylibrary.GalleryTabsPagerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CutPhotoListViewerScreenTest {

    /**
     * The cut-photos folder from AppPaths, shared by every test in the run; setUp empties it and
     * writeImage fills it.
     */
    private File cutFolder;

    @Before
    public void setUp() {
        Application application = RuntimeEnvironment.getApplication();
        // Granted before any screen is built, so MainActivity's storage check passes and the
        // quick-start cut goes straight to the picker instead of asking for permission.
        shadowOf(application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // AppPaths is computed once per run, so the folder may be left over from another test.
        cutFolder = new File(AppPaths.CUT_PHOTOS_PATH);
        // Made first so that listFiles returns an array; on a folder that does not exist it
        // returns null and the loop would throw.
        cutFolder.mkdirs();
        for (File file : cutFolder.listFiles()) {
            file.delete();
        }
    }

    @Test
    public void listShowsCutOutsAndTapOpensFinalizeAndResumeRereadsFolder() throws Exception {
        // Two cut/original pairs are written, but the grid is expected to count 2, so the
        // "_original.jpg" files must be left out of the list.
        File first = writeImage("100_cut.png", Bitmap.CompressFormat.PNG);
        writeImage("100_original.jpg", Bitmap.CompressFormat.JPEG);
        File second = writeImage("200_cut.png", Bitmap.CompressFormat.PNG);
        writeImage("200_original.jpg", Bitmap.CompressFormat.JPEG);

        // The folder now holds cut-outs, so the button must lead to the list screen rather than
        // the start screen.
        Intent intent = clickYourCutPhotos();
        assertEquals(CutPhotoListViewerScreen.class.getName(), intent.getComponent().getClassName());
        ActivityController<CutPhotoListViewerScreen> controller = Robolectric.buildActivity(CutPhotoListViewerScreen.class, intent).setup();
        // Lets the posted loading work finish, so the grid has its items before they are counted.
        ShadowLooper.idleMainLooper();
        GridView grid = (GridView) controller.get().findViewById(R.id.grid_cut_photos);
        assertEquals(2, grid.getCount());
        // Thumbnails are decoded at a fraction of the 1024 pixel cut-out.
        ImageView thumbnail = (ImageView) grid.getChildAt(0);
        // For example, 1024 / 4 = 256, so a quarter-scale decode gives this width.
        assertEquals(256, ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getWidth());

        // The test does not fix the order of the listing, so the tapped path only has to be one of
        // the two cut-outs.
        grid.performItemClick(thumbnail, 0, 0);
        Intent finalize = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(FinalizeCutActivity.class.getName(), finalize.getComponent().getClassName());
        String tapped = finalize.getStringExtra("cutPhotoPath");
        assertTrue(Arrays.asList(first.getAbsolutePath(), second.getAbsolutePath()).contains(tapped));

        // Removing the tapped file and then pausing and resuming must drop the count from 2 to 1,
        // which shows the list is read again from the folder on resume.
        new File(tapped).delete();
        controller.pause().resume();
        ShadowLooper.idleMainLooper();
        assertEquals(1, grid.getCount());
    }

    @Test
    public void emptyFolderOpensStartScreenWhoseButtonStartsTheCutPicker() {
        // setUp left the folder empty, so the same button must lead to the start screen instead.
        Intent intent = clickYourCutPhotos();
        assertEquals(StartScreenActivity.class.getName(), intent.getComponent().getClassName());
        StartScreenActivity startScreen = Robolectric.buildActivity(StartScreenActivity.class, intent).setup().get();

        // The start button must hand the quick-start cut action to MainActivity and finish the
        // start screen, so back does not return to it.
        startScreen.findViewById(R.id.button_start_cut).performClick();
        Intent quickStart = shadowOf(startScreen).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), quickStart.getComponent().getClassName());
        assertEquals("com.km.cutpasteeasy.QUICKSTARTCUT", quickStart.getAction());
        assertTrue(startScreen.isFinishing());

        // A fresh MainActivity built from that action must open the gallery picker with no button
        // press.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, quickStart).setup().get();
        Intent picker = shadowOf(main).getNextStartedActivity();
        assertEquals(GalleryTabsPagerActivity.class.getName(), picker.getComponent().getClassName());
    }

    private Intent clickYourCutPhotos() {
        // Built with no action, so only the button click decides what is started.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_your_cut_photos).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    /**
     * Writes a 1024-pixel square image of one colour under the given name. The quality of 90
     * matters only for JPEG, because PNG is lossless.
     */
    private File writeImage(String name, Bitmap.CompressFormat format) throws Exception {
        File file = new File(cutFolder, name);
        Bitmap bitmap = Bitmap.createBitmap(1024, 1024, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF00FF00);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(format, 90, out);
        }
        return file;
    }
}
