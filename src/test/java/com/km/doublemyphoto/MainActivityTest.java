/*
 * Robolectric checks of the main screen's buttons and the quick-start actions that mirror them.
 * The cut button must first ask for storage permission, and only after it is granted open the
 * gallery picker for a result. The picked path is then passed on to the cut screen. The list
 * action opens the start screen or the cut-out list depending on the cut folder, and the "your cut
 * photos" button is selected only while that folder holds a cut-out. Rate must fall back to the
 * web page, and share must send a text with the package name. setUp removes the saved-photos
 * folder tree before each test.
 */
package com.km.doublemyphoto;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.km.doublemyphoto.cut.CutPhotoActivity;
import com.km.doublemyphoto.storage.AppPaths;
import com.km.gallerylibrary.GalleryTabsPagerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        deleteTree(new File(AppPaths.SAVED_PHOTOS_PATH));
    }

    @Test
    public void cutPhotoAsksForStorageThenOpensPickerAndSendsPickedPhotoToCutScreen() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);

        activity.findViewById(R.id.btn_cut_photo).performClick();
        // Robolectric records a permission request as a started activity with this action, and
        // keeps the request, which must use code 128, for the check below.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadow.getNextStartedActivity().getAction());
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        assertEquals(128, request.requestCode);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Robolectric does not call the permission callback itself, so the test grants the
        // permission and then calls it by hand.
        activity.onRequestPermissionsResult(128, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult picker = shadow.getNextStartedActivityForResult();
        // The picker must be opened with request code 200; the quick-start test checks the same
        // code.
        assertEquals(200, picker.requestCode);
        assertEquals(GalleryTabsPagerActivity.class.getName(), picker.intent.getComponent().getClassName());

        // The path is only passed along, so it does not have to point at a real file.
        shadow.receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra("path", "/photos/a.jpg"));
        Intent cut = shadow.getNextStartedActivity();
        assertEquals(CutPhotoActivity.class.getName(), cut.getComponent().getClassName());
        assertEquals("/photos/a.jpg", cut.getStringExtra("url"));
        assertTrue(cut.getBooleanExtra("iscut", false));
        assertTrue(cut.hasExtra("licence"));
        // The "licence" extra must be present but hold null, which is why hasExtra and a null
        // value are both checked.
        assertNull(cut.getStringExtra("licence"));
    }

    @Test
    public void quickStartActionsDoWhatTheirButtonsDo() throws Exception {
        // Granted first so that the cut action goes straight to the picker without a permission
        // request.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent cutAction = new Intent("com.km.cutpasteeasy.QUICKSTARTCUT");
        MainActivity cutStart = Robolectric.buildActivity(MainActivity.class, cutAction).setup().get();
        assertEquals(200, shadowOf(cutStart).getNextStartedActivityForResult().requestCode);

        Intent listAction = new Intent("com.km.cutpasteeasy.QUICKSTARTMIRRORCUT");
        // With no cut-outs, the list action must lead to the start screen.
        MainActivity emptyStart = Robolectric.buildActivity(MainActivity.class, listAction).setup().get();
        assertEquals(StartScreenActivity.class.getName(), shadowOf(emptyStart).getNextStartedActivity().getComponent().getClassName());

        File cutFolder = new File(AppPaths.CUT_PHOTOS_PATH);
        cutFolder.mkdirs();
        // An empty file is enough: only its presence and name are involved, and the next start
        // must then lead to the list screen.
        new File(cutFolder, "1_cut.png").createNewFile();
        MainActivity listStart = Robolectric.buildActivity(MainActivity.class, listAction).setup().get();
        assertEquals(CutPhotoListViewerScreen.class.getName(), shadowOf(listStart).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void yourCutPhotosButtonLookFollowsTheCutFolderOnResume() throws Exception {
        org.robolectric.android.controller.ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // The button starts unselected. After a cut-out is added, a pause and resume must select
        // it, so the state is checked on every resume.
        assertFalse(activity.findViewById(R.id.btn_your_cut_photos).isSelected());

        new File(AppPaths.CUT_PHOTOS_PATH).mkdirs();
        new File(AppPaths.CUT_PHOTOS_PATH, "1_cut.png").createNewFile();
        controller.pause().resume();
        assertTrue(activity.findViewById(R.id.btn_your_cut_photos).isSelected());
    }

    @Test
    public void rateFallsBackToTheWebPageAndShareSendsTheLink() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With activity checking on, starting an intent that nothing resolves throws, so only the
        // web intent registered below can be started. Rate must land on that page.
        shadowOf(app).checkActivities(true);
        Uri web = Uri.parse("http://play.google.com/store/apps/details?id=" + app.getPackageName());
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, web), browser);

        activity.findViewById(R.id.btn_rate).performClick();
        assertEquals(web, shadowOf(activity).getNextStartedActivity().getData());

        // Turned off so the share chooser starts without a resolver being registered for it.
        shadowOf(app).checkActivities(false);
        activity.findViewById(R.id.btn_share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared text must hold the package name followed by the screen's referrerQuery and
        // "genericshare".
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(app.getPackageName() + activity.referrerQuery + "genericshare"));
    }

    /**
     * Deletes children before their parent because File.delete fails on a folder that is not
     * empty. listFiles gives null for plain files and missing paths, which ends the recursion.
     */
    private static void deleteTree(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        file.delete();
    }
}
