/*
 * Builds a portrait mirror screen that shows one photo twice, once as it is and once flipped,
 * standing side by side on a background. When a layout pass first measures the view taller than
 * wide, setupImage reads the background (a drawable or a photo file) and the subject path from the
 * intent. It scales the background to the view's sides and starts MirrorComposeTask, which loads
 * the subject twice off the UI thread, lays out two rects in composeMirror and posts each copy to
 * the view through addSticker. Choosing another background does not redraw in place: it opens a
 * fresh mirror activity with new extras and finishes this one. Saving renders the view into a
 * bitmap and hands it to SaveImageTask.
 */
package com.km.doublemyphoto;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Toast;

import com.dexati.adclient.AdManager;
import com.km.doublemyphoto.listener.MirrorTouchListener;
import com.km.doublemyphoto.model.ImageOverlayItem;
import com.km.doublemyphoto.utils.BitmapLoader;
import com.km.doublemyphoto.utils.BitmapTransforms;
import com.km.doublemyphoto.utils.ImageScaler;
import com.km.doublemyphoto.utils.LoadingDialog;
import com.km.doublemyphoto.utils.SaveImageTask;
import com.km.doublemyphoto.view.DuplicateMirrorView;
import com.km.gallerylibrary.ImageSelectionOptionActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Registered with the mirror view as its touch listener, so any touch on the mirror closes the
 * backgrounds panel.
 */
public class DuplicateMirrorActivityPort extends AppCompatActivity implements MirrorTouchListener {

    /**
     * These start as the screen size from computeScreenSize and are replaced by the mirror view's
     * measured size on each layout pass, until a pass measures the view taller than wide.
     */
    private int measuredWidth;
    private int measuredHeight;
    /**
     * Set only once the view is taller than wide. They are the box the background is fitted into
     * and the frame used to shift the copies into view coordinates.
     */
    private int smallerSide;
    private int largerSide;
    private DuplicateMirrorView mirrorView;
    /**
     * Background being composed on, either a decoded drawable or a sampled photo; showPhoto
     * replaces it when a new photo is picked.
     */
    private Bitmap sourceBitmap;
    private Bitmap resultBitmap;
    private boolean fromResource;
    /**
     * Path of the subject photo. validateInputPath sets it equal to originalPath, and the compose
     * task loads a separate copy from each.
     */
    private String sourcePath;
    int backgroundResId = R.drawable.background_1_landscape;
    private FloatingActionButton bgBackgroundFab;
    private FloatingActionButton yourBackgroundFab;
    private View backgroundsLayout;
    private AsyncTask<String, Integer, Bitmap> loadTask;
    private AsyncTask<String, Integer, Bitmap> composeTask;
    /**
     * decodeSampledBitmap rewrites this on each call from the photo's EXIF orientation; it is 0
     * when there is no tag or the tag cannot be read.
     */
    private int rotationDegrees;
    /**
     * Photo picked from the gallery, passed on as the "image_path" extra so the next screen uses
     * it as its background.
     */
    private String imagePath;
    private String selectedImagePath;
    /**
     * A compile-time constant, which is what lets onActivityResult use it as a switch case label.
     */
    private final int requestCode = 201;
    String originalPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_duplicate_mirror_port);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        computeScreenSize(getResources());

        bgBackgroundFab = findViewById(R.id.fabBGBackground);
        bgBackgroundFab.setBackgroundTintList(ContextCompat.getColorStateList(this, R.color.selectable_fab_colorlist));
        bgBackgroundFab.setImageResource(R.drawable.texture_background);
        yourBackgroundFab = findViewById(R.id.fab_your_background);
        yourBackgroundFab.setBackgroundTintList(ContextCompat.getColorStateList(this, R.color.selectable_fab_colorlist));
        yourBackgroundFab.setImageResource(R.drawable.ic_your_photo);

        backgroundsLayout = findViewById(R.id.layout_mirror_backgrounds);
        mirrorView = findViewById(R.id.duplicate_mirror_view);
        mirrorView.setMirrorViewTouchListener(this);

        // Layout can run several times. The listener stays registered until a pass sees the view
        // taller than wide, then removes itself before calling setupImage, so the image is set up
        // only once.
        mirrorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                measuredWidth = mirrorView.getMeasuredWidth();
                measuredHeight = mirrorView.getMeasuredHeight();
                if (measuredHeight > measuredWidth) {
                    smallerSide = measuredWidth;
                    largerSide = measuredHeight;
                    mirrorView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    setupImage();
                }
            }
        });
    }

    /**
     * Both fields get the same "path" extra. If it is missing or the file is absent, finish() is
     * called and setupImage stops there.
     */
    private void validateInputPath() {
        originalPath = getIntent().getStringExtra("path");
        sourcePath = originalPath;
        if (originalPath == null || sourcePath == null || !new File(originalPath).exists() || !new File(sourcePath).exists()) {
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_duplicate_mirror, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_save) {
            // captureView draws at the view's current size. If the view has no size yet,
            // createBitmap throws, and this catch keeps the menu handler from failing.
            try {
                new SaveImageTask(DuplicateMirrorActivityPort.this, captureView(), false, false).execute();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if (id == android.R.id.home) {
            // Shows an ad when one is ready, then leaves without going through onBackPressed.
            if (AdManager.isAdAvailable(getApplication()))
                AdManager.showAd();
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Marks the built-in backgrounds button as selected and toggles the panel. A second tap hides
     * the panel but leaves the button marked selected.
     */
    public void onClickBackgrounds(View v) {

        bgBackgroundFab.setImageResource(R.drawable.texture_background_selected);
        bgBackgroundFab.setSelected(true);
        yourBackgroundFab.setSelected(false);
        yourBackgroundFab.setImageResource(R.drawable.ic_your_photo);

        if (backgroundsLayout.getVisibility() == View.VISIBLE) {
            backgroundsLayout.setVisibility(View.GONE);
        } else {

            backgroundsLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {

        // Back first closes an open backgrounds panel. Only a back press with the panel hidden can
        // show an ad and leave the screen.
        if (backgroundsLayout.getVisibility() == View.VISIBLE) {
            backgroundsLayout.setVisibility(View.GONE);
        } else {
            if (AdManager.isAdAvailable(getApplication())) {
                AdManager.showAd();
            }
            super.onBackPressed();
        }
    }

    /**
     * Each built-in background relaunches with fromResource true and isPort false, so it always
     * opens DuplicateMirrorActivity rather than this class.
     */
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.bg1:
                backgroundResId = R.drawable.background_1_landscape;
                fromResource = true;
                openMirrorScreen(fromResource,false);
                break;
            case R.id.bg2:
                backgroundResId = R.drawable.background_2_landscape;
                fromResource = true;
                openMirrorScreen(fromResource,false);

                break;
            case R.id.bg3:
                backgroundResId = R.drawable.background_3_landscape;
                fromResource = true;
                openMirrorScreen(fromResource,false);

                break;
            case R.id.bg4:
                backgroundResId = R.drawable.background_4_landscape;
                fromResource = true;
                openMirrorScreen(fromResource,false);

                break;
        }

        // Both buttons are reset for any clicked view, including ids that match no case above.
        bgBackgroundFab.setImageResource(R.drawable.texture_background);
        yourBackgroundFab.setImageResource(R.drawable.ic_your_photo);
        bgBackgroundFab.setSelected(false);
        yourBackgroundFab.setSelected(false);

    }

    @Override
    public void onMirrorTouch() {
        hideBackgrounds();
    }

    /**
     * cancel(true) stops onPostExecute from running, so showPhoto and showResult cannot act after
     * the bitmap below is recycled. A compose task still drawing it recycles it in onCancelled.
     */
    @Override
    protected void onDestroy() {
        if (loadTask != null && (!loadTask.isCancelled())) {
            loadTask.cancel(true);
        }
        if (composeTask != null) {
            composeTask.cancel(true);
        }

        if (sourceBitmap != null && (composeTask == null || composeTask.getStatus() == AsyncTask.Status.FINISHED)) {
            sourceBitmap.recycle();
            sourceBitmap = null;
        }

        System.gc();
        super.onDestroy();
    }

    /**
     * Decodes a newly picked photo off the UI thread. On success it swaps the photo in as the
     * background and reopens a mirror screen with it; on failure it shows a message and finishes.
     */
    private void loadPhoto(String path) {
        imagePath = path;
        loadTask = new AsyncTask<String, Integer, Bitmap>() {
            LoadingDialog loader;

            @Override
            protected Bitmap doInBackground(String... params) {
                return decodePhoto(params);
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                showPhoto(bitmap);
            }

            @Override
            protected void onPreExecute() {
                loader = new LoadingDialog(DuplicateMirrorActivityPort.this);
            }

            protected Bitmap decodePhoto(String... params) {
                // This local shadows the field, so the background thread never writes the
                // activity's sourceBitmap. The swap happens later in showPhoto on the UI thread.
                Bitmap sourceBitmap = null;
                try {
                    sourceBitmap = decodeSampledBitmap(params[0]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return sourceBitmap;
            }

            protected void showPhoto(Bitmap bitmap) {
                if (loader != null) {
                    loader.dismiss();
                }
                if (bitmap != null) {
                    if (sourceBitmap != null) {
                        sourceBitmap.recycle();
                        sourceBitmap = null;
                    }
                    sourceBitmap = bitmap;
                    fromResource = false;
                    // A photo wider than tall opens DuplicateMirrorActivity; a square or taller
                    // one opens this activity again. In both cases this instance finishes.
                    if (sourceBitmap.getWidth() > sourceBitmap.getHeight()) {
                        openMirrorScreen(fromResource,false);
                    }else{
                        openMirrorScreen(fromResource,true);
                    }


                } else {
                    Toast.makeText(DuplicateMirrorActivityPort.this, getString(R.string.msg_unable_to_load_photo), Toast.LENGTH_LONG).show();
                    finish();
                }
            }
        };
        loadTask.execute(path);
    }

    /**
     * Decodes the file at a power-of-two sample size chosen from the screen size, then rotates it
     * upright from its EXIF orientation. The file is read twice: once for bounds only, once for
     * pixels.
     */
    private Bitmap decodeSampledBitmap(String imgpath) throws IOException {

        Display display = getWindowManager().getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();


        File imgFile = new File(imgpath);

        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;

        FileInputStream boundsStream = new FileInputStream(imgFile);
        BitmapFactory.decodeStream(boundsStream, null, o);
        boundsStream.close();
        rotationDegrees = 0;

        try {

            ExifInterface exif = new ExifInterface(imgpath);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {

                rotationDegrees = 90;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                rotationDegrees = 180;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                rotationDegrees = 270;
            }
        } catch (IOException e) {
        }

        // The bound is the screen's smaller side, so the same size is chosen in either
        // orientation.
        int requiredSize;
        if (width >= height) {
            requiredSize = height;
        } else {
            requiredSize = width;
        }

        int width_tmp = o.outWidth, height_tmp = o.outHeight;
        int scale = 1;

        // Halve the sample size while both sides stay at least the screen's smaller side
        while (true) {
            // For a 4000x3000 photo and a bound of 1080, halving once gives 2000x1500, which
            // passes, so scale becomes 2. Halving again gives 1500x1000, and 1000 is below 1080,
            // so the loop stops and the photo decodes at about 2000x1500. Both sides are tested
            // against one bound, so the rotation applied later cannot change the choice.
            if (width_tmp / 2 < requiredSize || height_tmp / 2 < requiredSize) {
                break;
            }
            width_tmp /= 2;
            height_tmp /= 2;
            scale *= 2;
        }

        BitmapFactory.Options bfo = new BitmapFactory.Options();

        bfo.inSampleSize = scale;

        FileInputStream stream = new FileInputStream(imgFile);
        Bitmap bmp = BitmapFactory.decodeStream(stream, null, bfo);
        stream.close();

        // Rotation runs after sampling, so width and height swap for 90 and 270 degrees. The
        // unrotated decode is recycled once the rotated copy exists.
        if (rotationDegrees != 0) {

            Matrix matrix = new Matrix();
            matrix.postRotate(rotationDegrees);
            Bitmap rotatedBitmap = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
            bmp.recycle();
            bmp = rotatedBitmap;
        }
        return bmp;
    }

    /**
     * The picker's answer comes back in onActivityResult under requestCode.
     */
    public void pickImageFromGallery() {
        Intent intent = new Intent(this, ImageSelectionOptionActivity.class);
        intent.putExtra("isCutSelected", false);
        intent.putExtra("title", getString(R.string.title_for_paste));
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void onActivityResult(int req, int result, Intent data) {

        // Cancelled picks do nothing, and a result without data is ignored as well.
        if (result == RESULT_OK) {
            switch (req) {
                case requestCode:
                    try {
                        if (data != null) {
                            selectedImagePath = data.getStringExtra("path");
                            loadPhoto(selectedImagePath);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
                default:
                    break;
            }
        }
    }

    public void onClickYourBackgrounds(View v) {

        yourBackgroundFab.setSelected(true);
        yourBackgroundFab.setImageResource(R.drawable.ic_your_photo_selected);
        bgBackgroundFab.setImageResource(R.drawable.texture_background);
        bgBackgroundFab.setSelected(false);
        backgroundsLayout.setVisibility(View.GONE);
        pickImageFromGallery();

    }

    /**
     * Gives a size before any layout has run: in landscape the longer screen side becomes the
     * width, otherwise the shorter one. A 1080x1920 display in portrait yields 1080 by 1920.
     */
    private void computeScreenSize(Resources resources) {
        DisplayMetrics metrics = resources.getDisplayMetrics();
        measuredWidth = resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? Math.max(metrics.widthPixels, metrics.heightPixels) : Math.min(metrics.widthPixels, metrics.heightPixels);
        measuredHeight = resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? Math.min(metrics.widthPixels, metrics.heightPixels) : Math.max(metrics.widthPixels, metrics.heightPixels);
    }

    /**
     * Places two copies of original side by side, the right one mirrored, bottom-aligned on
     * background. It returns a new bitmap that holds only the background, because the copies reach
     * the view as overlay items through addSticker. It recycles original and flipped, so callers
     * must not use them afterwards. Example: a 1000x1000 background and an 800x1000 photo give
     * aspect 0.8, h70 700 and w70 560.
     */
    public Bitmap composeMirror(Bitmap background, Bitmap flipped, Bitmap original) {

        Rect bounds = new Rect(0, 0, background.getWidth(), background.getHeight());
        Rect imageBounds = new Rect(0, 0, original.getWidth(), original.getHeight());
        float aspect = imageBounds.width() / (float) imageBounds.height();
        float h70 = 0.70f * bounds.height();
        float w70 = aspect * h70;

        Rect leftRect = new Rect(0, 0, (int) w70, (int) h70);
        Rect rightRect = new Rect(0, 0, (int) w70, (int) h70);

        // The copies are centred at 35% and 65% of the width. In the example the rects start at x
        // 70 and 370, each 560 wide, with top 300, so their bottoms sit on the background's bottom
        // edge.
        int leftCenter = (int) (bounds.width() * .35f);
        int rightCenter = (int) (bounds.width() * .65f);

        int leftX = leftCenter - leftRect.centerX();
        int rightX = rightCenter - rightRect.centerX();
        int top = bounds.height() - leftRect.height();
        leftRect.offsetTo(leftX, top);
        rightRect.offsetTo(rightX, top);
        List<Rect> stickerRects = new ArrayList<>();
        stickerRects.add(leftRect);
        stickerRects.add(rightRect);
        // The two copies take 2 x w70. In the example that is 1120, more than 1000, so the shrink
        // runs.
        float totalWidth = w70 + w70;

        // Shrink both rects around their bottom centre until their combined width fits the background
        if (totalWidth > bounds.width()) {
            // Each pass scales both rects by 0.98 and truncates to ints. In the example the left
            // rect's width goes 549, 538, 527, 516, 505, then 494 on the sixth pass, when the pair
            // fits within 1000.
            float imgScale = 0.98f;
            while (totalWidth > bounds.width()) {
                totalWidth = 0;
                for (Rect rect : stickerRects) {
                    RectF rectF = new RectF(rect);
                    Matrix matrix = new Matrix();
                    matrix.postScale(imgScale, imgScale, rect.centerX(), rect.bottom);
                    matrix.mapRect(rectF);
                    rect.set((int) rectF.left, (int) rectF.top, (int) rectF.right, (int) rectF.bottom);
                    totalWidth += rect.width();
                }
            }
        }

        // Moves the rects from background coordinates into view coordinates, as for a background
        // centred in a smallerSide by largerSide box. With a 1000x1600 box and the 1000x1000
        // example background, x shifts by 0 and y by 300.
        int horizontalMargin = (smallerSide / 2 - bounds.width() / 2);
        int verticalMargin = (largerSide / 2 - bounds.height() / 2);
        for (Rect rect : stickerRects) {
            rect.offset(horizontalMargin, verticalMargin);
        }
        Bitmap flippedImg = BitmapTransforms.flipHorizontal(original);
        Bitmap flippedSource = BitmapTransforms.flipHorizontal(flipped);
        Bitmap result = Bitmap.createBitmap(bounds.width(), bounds.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(background, 0, 0, null);
        // The left sticker is original scaled to its rect; the right one is its horizontal mirror.
        addSticker(Bitmap.createScaledBitmap(original, leftRect.width(), leftRect.height(), true), leftRect);
        addSticker(Bitmap.createScaledBitmap(flippedImg, rightRect.width(), rightRect.height(), true), rightRect);
        original.recycle();
        flippedImg.recycle();
        flipped.recycle();
        flippedSource.recycle();
        return result;
    }

    private void addSticker(final Bitmap image, final Rect destination) {
        // Called from the compose task's background thread; the view is changed on the UI thread,
        // before the task's result is shown.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ImageOverlayItem imageItem = new ImageOverlayItem(image, getResources());
                mirrorView.addItem(imageItem);
                imageItem.setBorderColor(ContextCompat.getColor(DuplicateMirrorActivityPort.this, R.color.colorAccent));
                imageItem.setDeleteIcon(BitmapFactory.decodeResource(getResources(), R.drawable.btn_close_normal));
                // destination is already in view coordinates, because composeMirror offset it
                // before posting.
                mirrorView.placeItem(DuplicateMirrorActivityPort.this, destination);
            }
        });
    }

    /**
     * Renders everything the mirror view draws into a new bitmap at the view's current size.
     */
    private Bitmap captureView() {
        Bitmap mirrorBitmap = Bitmap.createBitmap(mirrorView.getWidth(), mirrorView.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(mirrorBitmap);
        mirrorView.draw(c);
        return mirrorBitmap;
    }

    private void hideBackgrounds() {
        if (backgroundsLayout.getVisibility() == View.VISIBLE) {
            backgroundsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Runs once, on the UI thread, from the first portrait-shaped layout. The background comes
     * from the drawable in "bdId" when "isFromResource" is true or absent, otherwise from the
     * photo at "image_path". Either way it is fitted to smallerSide by largerSide before
     * composing.
     */
    private void setupImage() {
        validateInputPath();
        // validateInputPath may already have called finish(); no decoding or task should start in
        // that case.
        if (isFinishing()) return;
        fromResource = getIntent().getBooleanExtra("isFromResource", true);
        if (fromResource) {
            backgroundResId = getIntent().getIntExtra("bdId", R.drawable.background_1_landscape);
            sourceBitmap = BitmapFactory.decodeResource(getResources(), backgroundResId);
        } else {
            selectedImagePath = getIntent().getStringExtra("image_path");
            try {
                sourceBitmap = decodeSampledBitmap(selectedImagePath);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (sourceBitmap == null) {
                Toast.makeText(this, getString(R.string.msg_unable_to_load_photo), Toast.LENGTH_LONG).show();
                finish();
                return;
            }
        }
        sourceBitmap = ImageScaler.scale(sourceBitmap, smallerSide, largerSide, ImageScaler.ScaleType.FIT);
        composeTask = new MirrorComposeTask().execute();
    }

    /**
     * Composes the mirror off the UI thread, then hands the background to the view once the work
     * is done.
     */
    private class MirrorComposeTask extends AsyncTask<String, Integer, Bitmap> {
        LoadingDialog loader;

        @Override
        protected Bitmap doInBackground(String... params) {
            return decodeInBackground(params);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            showResult(bitmap);
        }

        @Override
        protected void onCancelled() {
            // Only onDestroy cancels this task, and it leaves the background for this to recycle.
            sourceBitmap.recycle();
        }

        @Override
        protected void onPreExecute() {
            loader = new LoadingDialog(DuplicateMirrorActivityPort.this);
            // Clears earlier overlay items before this run posts new stickers.
            mirrorView.reset();
            super.onPreExecute();
        }

        protected Bitmap decodeInBackground(String... params) {
            Bitmap bitmap = sourceBitmap;
            // Each copy of the subject is bounded by half the background's size. Both loads read
            // the same path and give two separate bitmaps, which composeMirror recycles.
            int maxWidth = bitmap.getWidth() / 2;
            int maxHeight = bitmap.getHeight() / 2;
            Bitmap flipped = BitmapLoader.load(DuplicateMirrorActivityPort.this, sourcePath, maxWidth, maxHeight);
            Bitmap source = BitmapLoader.load(DuplicateMirrorActivityPort.this, originalPath, maxWidth, maxHeight);
            return composeMirror(bitmap, flipped, source);
        }

        protected void showResult(Bitmap bitmap) {
            loader.dismiss();
            if (bitmap != null) {
                // Recycles the previous result only if it is still live, then installs the new
                // one. A null result leaves the view as it was.
                if (resultBitmap != null) {
                    if (!resultBitmap.isRecycled()) {
                        resultBitmap.recycle();
                        resultBitmap = null;
                    }
                }
                System.gc();
                resultBitmap = bitmap;
                mirrorView.setBitmap(resultBitmap);
            }
            super.onPostExecute(bitmap);
        }
    }


    /**
     * Relaunches the mirror flow with the current choices and closes this instance; isPort selects
     * this activity, otherwise DuplicateMirrorActivity. "path" stays the original subject, while
     * "image_path" is the last picked photo.
     */
    private void openMirrorScreen(boolean fromres,boolean isPort) {

        Intent intent;
        if(isPort) {
             intent = new Intent(this, DuplicateMirrorActivityPort.class);
        }else{
            intent = new Intent(this, DuplicateMirrorActivity.class);
        }
        intent.putExtra("isFromResource", fromres);
        intent.putExtra("image_path", imagePath);
        intent.putExtra("path", originalPath);
        intent.putExtra("bdId", backgroundResId);
        startActivity(intent);
        finish();

    }
}
