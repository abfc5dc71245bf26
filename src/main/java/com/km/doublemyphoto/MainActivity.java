/*
 * Home screen that sends the user either to cut a new photo or to view saved cut photos, once the
 * external-storage write permission is granted. Both buttons and the two quick-start intent
 * actions go through openFeature with request code 128 (pick a photo to cut) or 129 (list saved
 * cuts). If the permission is missing, the same code is passed to the permission request so that
 * onRequestPermissionsResult can resume the chosen action. The picker is launched for result 200,
 * and onActivityResult forwards the returned path and licence to the editor using the mode flags
 * set before launch. The screen also hosts a promo banner, an interstitial on back, and rating and
 * share actions.
 */
package com.km.doublemyphoto;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dexati.adclient.AdManager;
import com.dexati.adclient.PromoBannerLoader;
import com.km.doublemyphoto.storage.AppPaths;
import com.km.doublemyphoto.cut.CutPhotoActivity;
import com.km.doublemyphoto.utils.PermissionUtils;
import com.km.doublemyphoto.utils.ViewAnimUtils;
import com.km.gallerylibrary.GalleryTabsPagerActivity;

import java.io.File;
import java.io.FileFilter;

public class MainActivity extends AppCompatActivity implements View.OnClickListener, Animation.AnimationListener {

    /**
     * Parallel arrays passed to the promo banner loader along with the drawable array in onCreate.
     * Index i of each array describes one promoted app, so all four must keep the same order and
     * length (eleven entries each).
     */
    private static String[] featureKeys = {"girlfriendeditor", "repeater", "nameart", "bikeframes", "wildanimals", "ghostinphoto", "cutpaste", "faceswap", "quotes", "waterfalls", "mixer"};
    private static String[] featureTitles = {"Girlfriend Editor", "Repeat Mirrors", "Name Art", "Bike Frames", "Wild Animal Frames", "Ghost in Photo", "Cut Paste Pro", "Face Swap", "Picture Quotes", "Waterfall Frames", "Photo Mixer"};
    private static String[] featurePackages = {"com.km.girlfriendstickers", "com.km.repeater", "com.km.nameart", "com.km.bikeframes", "com.km.crazyhairbooth", "com.prankdesk.ghostinphotoprank", "com.km.cutpaste.util", "com.km.faceswap", "com.km.picturequotes", "com.km.waterfallframes", "com.km.photo.mixer"};


    FloatingActionButton cutPhotoButton;
    FloatingActionButton yourCutPhotosButton;
    /**
     * Mode flags that onActivityResult reads to choose the destination and extras.
     * openCutPhotoPicker turns cut mode on and the other two off before the picker opens.
     */
    private boolean isCutMode;
    private boolean isMirrorMode;
    private boolean isCollageMode;
    private TextView titleText;
    /**
     * Appended after the package name in the shared text; shareApp adds the medium value at its
     * end, so the text ends in utm_medium%3Dgenericshare.
     */
    final String referrerQuery = "&referrer=utm_source%3Dsocialsharehome%26utm_medium%3D";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The picker's result can reach a screen recreated while it was open.
        isCutMode = savedInstanceState != null && savedInstanceState.getBoolean("isCutMode");

        AdManager.init(getApplication());
        LinearLayout mainLayout = findViewById(R.id.adViewBottom);
        // The drawable array must line up index by index with featureKeys, featureTitles and
        // featurePackages.
        PromoBannerLoader.load(getApplication(), mainLayout, 6, featureKeys, featureTitles, featurePackages, new Integer[]{R.drawable.girlfriendeditor, R.drawable.repeater, R.drawable.nameart, R.drawable.bikeframes, R.drawable.wildanimals, R.drawable.ghostinphoto, R.drawable.cutpaste, R.drawable.faceswap, R.drawable.quotes, R.drawable.waterfalls, R.drawable.mixer});

        // Must run after setContentView because it looks up views. The fields it sets are read by
        // refreshButtons in onResume, which comes later in the lifecycle.
        initViews();

        // Quick-start actions skip the home buttons. The cut action behaves like tapping the cut
        // button, and the mirror-cut action behaves like tapping the saved-cuts button.
        if ("com.km.cutpasteeasy.QUICKSTARTCUT".equals(getIntent().getAction())) {
            openFeature(128);
        } else if ("com.km.cutpasteeasy.QUICKSTARTMIRRORCUT".equals(getIntent().getAction())) {
            openFeature(129);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the cut flag survives recreation. isMirrorMode and isCollageMode fall back to
        // false, and onActivityResult then reads those values.
        outState.putBoolean("isCutMode", isCutMode);
    }

    @Override
    public void onBackPressed() {
        // When an interstitial is ready, back shows it instead of leaving and the activity stays
        // open. Back only finishes the screen when no ad is loaded.
        if (AdManager.isInterstitialLoaded(getApplication())) {
            AdManager.showInterstitial(this);
        } else super.onBackPressed();
    }


    /**
     * Gate for both home actions. requestCode serves as the permission request code and as the
     * selector: 128 opens the picker and 129 the saved-cut list. Without the permission nothing
     * opens now; the action runs later from onRequestPermissionsResult if the user grants it.
     */
    private void openFeature(final int requestCode) {

        int permissionRequestResult = ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionRequestResult != PackageManager.PERMISSION_GRANTED) {
            // After an earlier denial, an indefinite Snackbar explains the reason, and only its OK
            // action sends the request, using the same request code.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                Snackbar.make(findViewById(R.id.activity_main_parent), R.string.permission_rationale_rw, Snackbar.LENGTH_INDEFINITE)
                        .setAction(R.string.label_ok, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                ActivityCompat.requestPermissions(MainActivity.this,
                                        new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        requestCode);
                            }
                        })
                        .show();

            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        requestCode);
            }
        } else {
            switch (requestCode) {

                case 128: {

                    openCutPhotoPicker();
                }
                break;
                case 129: {
                    openCutPhotoList();
                }
                break;


            }
        }
    }

    /**
     * The flags are set before launching because onActivityResult reads them when result 200 comes
     * back. The picker receives the cut-selected flag and a title.
     */
    private void openCutPhotoPicker() {
        final Intent intent = new Intent(this, GalleryTabsPagerActivity.class);
        isCutMode = true;
        isMirrorMode = false;
        isCollageMode = false;
        intent.putExtra("isCutSelected", true);
        intent.putExtra("title", getString(R.string.title_choose_photo_to_cut));
        startActivityForResult(intent, 200);
    }

    /**
     * Opens the saved-cut viewer only if the cut folder holds at least one .png or .jpg file. A
     * missing folder, an unreadable listing or a folder without such files opens
     * StartScreenActivity instead. For example, a folder holding only a .txt file counts as having
     * no cut photos here.
     */
    private void openCutPhotoList() {
        boolean isCutPhotoExist = false;

        File location = new File(AppPaths.CUT_PHOTOS_PATH);

        // listFiles returns null for a missing or unreadable directory, so that case is checked
        // before the filtered listing is used.
        if (location != null && location.exists() && location.listFiles() != null) {
            File[] listOfImagesInLocation = location.listFiles(new FileFilter() {

                @Override
                public boolean accept(File file) {
                    // The suffix match is case-sensitive, so names ending in .PNG or .jpeg are not
                    // counted.
                    return file.getAbsolutePath().endsWith(".png") || file.getAbsolutePath().endsWith(".jpg");
                }
            });
            if (listOfImagesInLocation.length > 0) {
                isCutPhotoExist = true;
            }
        }
        if (isCutPhotoExist) {
            isCutMode = false;
            isCollageMode = false;

            Intent intent = new Intent(MainActivity.this, CutPhotoListViewerScreen.class);
            startActivity(intent);

        } else {
            Intent intent = new Intent(MainActivity.this, StartScreenActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Code 123 only reports the outcome: a short Snackbar on grant, otherwise an
            // indefinite one whose action opens the app settings. This branch returns before the
            // superclass call.
            case 123: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Snackbar.make(findViewById(R.id.activity_main_parent), R.string.permision_available_rw, Snackbar.LENGTH_SHORT).show();
                } else {
                    Snackbar.make(findViewById(R.id.activity_main_parent), R.string.permissions_not_granted_rw, Snackbar.LENGTH_INDEFINITE)
                            .setAction(R.string.goToPermissionSetting, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    PermissionUtils.openAppSettings(MainActivity.this);
                                }
                            })
                            .show();
                }
            }
            return;


            // A grant resumes the action the user chose before the dialog appeared. A denial or a
            // cancelled request with empty arrays does nothing more.
            case 128: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openCutPhotoPicker();
                }
            }
            break;

            case 129: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openCutPhotoList();
                }
            }
            break;

        }
        // Reached for codes 128 and 129 and for any code not listed above.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    /**
     * The activity itself is passed as the animation listener, and its three callbacks are empty.
     */
    private void initViews() {
        cutPhotoButton = findViewById(R.id.btn_cut_photo);
        yourCutPhotosButton = findViewById(R.id.btn_your_cut_photos);
        titleText = findViewById(R.id.txtDoublmyPhoto);


        cutPhotoButton.setOnClickListener(this);
        yourCutPhotosButton.setOnClickListener(this);

        cutPhotoButton.setBackgroundTintList(ContextCompat.getColorStateList(this, R.color.selectable_fab_colorlist_home));
        yourCutPhotosButton.setBackgroundTintList(ContextCompat.getColorStateList(this, R.color.selectable_fab_colorlist_home));

        ViewAnimUtils.startAnimation(this, cutPhotoButton, R.anim.anim_zoom_in, this);
        ViewAnimUtils.startAnimation(this, yourCutPhotosButton, R.anim.anim_zoom_in, this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cut_photo:
                openFeature(128);
                break;
            case R.id.btn_your_cut_photos:
                openFeature(129);
                break;
        }
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {

    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }


    /**
     * Only RESULT_OK is handled. For request 200, the picker's path and optional licence are
     * forwarded as the url and licence extras, along with the current cut and collage flags. The
     * destination class is set only when cut or mirror mode is on. If the result intent is null,
     * this activity's own result is set to cancelled. Any exception thrown while building or
     * starting the next screen is printed and swallowed.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case 200:
                try {
                    if (intent != null) {
                        String path = intent.getStringExtra("path");
                        String licence = null;
                        if (intent.getStringExtra("licence") != null) {
                            licence = intent.getStringExtra("licence");
                        }

                        Intent i = new Intent();
                        if (isCutMode) {
                            i.setClass(MainActivity.this, CutPhotoActivity.class);
                        } else if (isMirrorMode) {
                            i.setClass(MainActivity.this, CutPhotoActivity.class);
                        }

                        i.putExtra("url", path);
                        i.putExtra("iscut", isCutMode);
                        i.putExtra("licence", licence);
                        i.putExtra("iscollage", isCollageMode);
                        startActivity(i);
                    } else {
                        setResult(RESULT_CANCELED);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
        }
    }


    /**
     * Treats the folder as empty when it is missing, unreadable or has no entries. Unlike
     * openCutPhotoList, it counts every entry and not only images.
     */
    private boolean isCutFolderEmpty() {
        boolean isCutFolderEmpty = false;
        File savedFileLocation = new File(AppPaths.CUT_PHOTOS_PATH);
        if (savedFileLocation.listFiles() != null && savedFileLocation.exists() && savedFileLocation.listFiles() != null && savedFileLocation.listFiles().length > 0) {
            isCutFolderEmpty = false; // Folder is not empty
        } else {
            isCutFolderEmpty = true;
        }
        return isCutFolderEmpty;
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshButtons();
    }

    /**
     * Runs on each resume so that the saved-cuts button tint and the title colour reflect files
     * added or deleted while another screen was open. The cut button is always shown as selected.
     */
    private void refreshButtons() {
        cutPhotoButton.setSelected(true);
        if (isCutFolderEmpty()) {
            yourCutPhotosButton.setSelected(false);
            yourCutPhotosButton.setBackgroundTintList(ContextCompat.getColorStateList(this, R.color.selectable_fab_colorlist_home_unselected));
            titleText.setTextColor(getResources().getColor(R.color.color_btn_unselected));
        } else {
            yourCutPhotosButton.setSelected(true);
            yourCutPhotosButton.setBackgroundTintList(ContextCompat.getColorStateList(this, R.color.selectable_fab_colorlist_home));
            titleText.setTextColor(getResources().getColor(R.color.color_btn_selected));
        }
    }

    /**
     * First tries the store app through the market URI. When no activity handles that URI, it
     * falls back to the store's web page in a browser. The flags keep the store out of this task's
     * history and open it as a separate task.
     */
    public void onClickRating(View view) {

        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        goToMarket.addFlags(
                Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
        }
    }

    public void onClickShare(View view) {
        shareApp();

    }

    /**
     * Builds the share text from two string resources, the package name and the referrer suffix.
     * The chooser lists any app that accepts plain text.
     */
    private void shareApp() {

        Intent i = new Intent(Intent.ACTION_SEND);
        String packageName = getPackageName();

        i.setType("text/plain");
        String adText = getString(R.string.shared_by_dexati) + " "
                + getString(R.string.share_link) + packageName + referrerQuery + "genericshare";
        i.putExtra(Intent.EXTRA_TEXT, " " + adText);
        startActivity(Intent.createChooser(i, getString(R.string.lbl_share_img)));
    }
}
