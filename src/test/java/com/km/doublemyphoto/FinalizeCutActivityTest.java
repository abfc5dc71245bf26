/*
 * Robolectric checks of the finalize screen, started the way the cut screen starts it. setUp
 * writes a 20x20 red cut-out and its original with matching names, starts the screen and idles so
 * the preview is loaded. The tests cover the preview being read again on resume, the
 * paste-on-mirror button, the delete dialog's yes and no buttons, and the edit menu item.
 * clickMenu acts on the toolbar's menu and idles, so dialogs or screens started from the menu are
 * in place before the test checks them.
 */
package com.km.doublemyphoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.widget.ImageView;

import com.km.doublemyphoto.advanceedit.AdvanceEditScreen;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The finalize screen, started with a cut-out as CutPhotoActivity saves it. The files are made in
 * a JUnit temporary folder, whose path has no underscore: the delete takes the original's name
 * from the text before the first underscore of the whole path.
 */
@RunWith(RobolectricTestRunner.class)
public class FinalizeCutActivityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File cutOut;
    private File original;
    /**
     * Kept so a test can pause and resume the same screen.
     */
    private ActivityController<FinalizeCutActivity> controller;
    private FinalizeCutActivity activity;

    @Before
    public void setUp() throws Exception {
        // Stops at once if the temporary root has an underscore, which would make the delete look
        // in the wrong place for the original.
        assertFalse(tmp.getRoot().getPath().contains("_"));
        // The two names share "123" up to the first underscore, which is how the delete finds the
        // original from the cut-out's path.
        cutOut = write(new File(tmp.getRoot(), "123_cut.png"), Color.RED);
        original = write(new File(tmp.getRoot(), "123_original.jpg"), Color.RED);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FinalizeCutActivity.class).putExtra("cutPhotoPath", cutOut.getPath());
        controller = Robolectric.buildActivity(FinalizeCutActivity.class, intent).setup();
        activity = controller.get();
        ShadowLooper.idleMainLooper();
    }

    private static File write(File file, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private int previewColor() {
        // (10, 10) is the middle of the 20x20 image; the preview must hold a BitmapDrawable or the
        // cast fails.
        return ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.iv)).getDrawable()).getBitmap().getPixel(10, 10);
    }

    private void clickMenu(int id) {
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void thePreviewShowsTheFileAndReadsItAgainOnResume() throws Exception {
        assertEquals(Color.RED, previewColor());
        // The same path is overwritten with blue, so the screen shows blue only if it reads the
        // file again on resume.
        write(cutOut, Color.BLUE);
        controller.pause().resume();

        assertEquals(Color.BLUE, previewColor());
    }

    @Test
    public void pasteOnMirrorOpensTheMirrorScreen() {
        activity.findViewById(R.id.button_paste_on_bg).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(DuplicateMirrorActivity.class.getName(), next.getComponent().getClassName());
        // The mirror screen must get the cut-out's path unchanged under "path".
        assertEquals(cutOut.getPath(), next.getStringExtra("path"));
    }

    @Test
    public void deleteYesRemovesTheCutOutAndItsOriginalAndCloses() {
        clickMenu(R.id.action_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertFalse(cutOut.exists());
        assertFalse(original.exists());
        assertEquals(activity.getString(R.string.delete_confirmation), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deleteNoKeepsBothFiles() {
        clickMenu(R.id.action_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertTrue(cutOut.exists());
        assertTrue(original.exists());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void editOpensTheAdvancedEditor() {
        clickMenu(R.id.action_edit);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AdvanceEditScreen.class.getName(), next.getComponent().getClassName());
        // The editor must get the cut-out's path under "editimagepath".
        assertEquals(cutOut.getPath(), next.getStringExtra("editimagepath"));
    }
}
