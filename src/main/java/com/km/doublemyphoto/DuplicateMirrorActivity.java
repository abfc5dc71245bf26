/*
 * Builds a landscape editor screen that shows one photo twice, side by side with the second copy
 * flipped, over a background that is either a preset drawable or a user photo. Work starts only
 * after the mirror view's first layout that is wider than tall: loadSourceImage reads the intent
 * extras, decodes the background and fits it to that size, then MirrorRenderTask loads the photo
 * and composeMirror draws the background and posts two overlay items to the view on the UI thread.
 * Picking another background never redraws in place: openEditor starts a fresh editor with the
 * same extras and finishes this one. sourceBitmap is shared by the UI thread and the render task,
 * so onDestroy and onCancelled divide up its recycling.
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
import com.km.doublemyphoto.utils.ImageScaler.ScaleType;
import com.km.doublemyphoto.utils.LoadingDialog;
import com.km.doublemyphoto.utils.SaveImageTask;
import com.km.doublemyphoto.view.DuplicateMirrorView;
import com.km.gallerylibrary.ImageSelectionOptionActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DuplicateMirrorActivity extends AppCompatActivity implements MirrorTouchListener {

    /**
     * Request code for the image picker; onActivityResult matches the same value, 201, written as
     * a literal.
     */
    private final int requestCode = 201;
    private DuplicateMirrorView mirrorView;
    /**
     * Filled from display metrics in onCreate, then overwritten with the view's measured size on
     * each layout pass.
     */
    private int viewWidth;
    private int viewHeight;
    /**
     * Set once, on the first layout where the view is wider than tall; the background is fitted to
     * this size and the overlays are centered in it.
     */
    private int canvasWidth;
    private int canvasHeight;
    /**
     * Preset background drawable, forwarded to the next editor as "bdId"; the first landscape
     * background is the default.
     */
    int backgroundResId = R.drawable.background_1_landscape;
    /**
     * True when the background comes from a drawable, false when it is decoded from a file.
     */
    private boolean fromResource;
    private FloatingActionButton backgroundsFab;
    private FloatingActionButton yourBackgroundFab;
    private View backgroundsLayout;
    private String imagePath;
    /**
     * Both this and pickedPhotoPath hold the intent's "path" extra: the photo that gets
     * duplicated.
     */
    private String mirrorSourcePath;
    String pickedPhotoPath;
    /**
     * The background, fitted to the canvas size; the render task reads it on its own thread.
     */
    private Bitmap sourceBitmap;
    /**
     * The composed surface shown by the view; showResult recycles the old one before replacing it.
     */
    private Bitmap mirrorBitmap;
    /**
     * Written by decodeScaledBitmap on each call from the file's EXIF orientation.
     */
    private int rotationDegrees;
    private AsyncTask<String, Integer, Bitmap> loadTask;
    private AsyncTask<String, Integer, Bitmap> renderTask;
    /**
     * Last path passed to loadImage, forwarded as "image_path" so the next editor decodes the same
     * background file.
     */
    private String currentImagePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_duplicate_mirror);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        computeScreenSizes(getResources());

        backgroundsFab = findViewById(R.id.fabBGBackground);
        backgroundsFab.setBackgroundTintList(ContextCompat.getColorStateList(this, R.color.selectable_fab_colorlist));
        backgroundsFab.setImageResource(R.drawable.texture_background);

        yourBackgroundFab = findViewById(R.id.fab_your_background);
        yourBackgroundFab.setBackgroundTintList(ContextCompat.getColorStateList(this, R.color.selectable_fab_colorlist));
        yourBackgroundFab.setImageResource(R.drawable.ic_your_photo);

        backgroundsLayout = findViewById(R.id.layout_mirror_backgrounds);

        mirrorView = findViewById(R.id.duplicate_mirror_view);
        mirrorView.setMirrorViewTouchListener(this);
        // While the view is taller than wide the listener stays attached and nothing loads; once
        // it is wider, the listener removes itself first so loadSourceImage runs only once.
        mirrorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                viewWidth = mirrorView.getMeasuredWidth();
                viewHeight = mirrorView.getMeasuredHeight();

                if (viewWidth > viewHeight) {
                    canvasWidth = viewWidth;
                    canvasHeight = viewHeight;

                    mirrorView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    loadSourceImage();

                }
            }
        });

        if (AdManager.isAdAvailable(getApplication())) {
            AdManager.showAd();
        }
    }

    /**
     * If either path is missing or its file does not exist the activity finishes; loadSourceImage
     * checks isFinishing right after this call and stops.
     */
    private void readIntentPath() {

        pickedPhotoPath = getIntent().getStringExtra("path");
        mirrorSourcePath = pickedPhotoPath;

        if (pickedPhotoPath == null || mirrorSourcePath == null || !new File(pickedPhotoPath).exists() || !new File(mirrorSourcePath).exists()) {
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

        if (id == R.id.action_save) {

            try {
                // Captures what the view draws right now, background and overlays together, and
                // hands it to SaveImageTask; any failure is only printed.
                new SaveImageTask(this, captureMirrorView(), false, false).execute();
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (id == android.R.id.home) {
            if (AdManager.isAdAvailable(getApplication())) {
                AdManager.showAd();
            }
            finish();
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Toggles the preset panel and marks this button as selected and the "your background" button
     * as not selected.
     */
    public void onClickBackgrounds(View view) {

        backgroundsFab.setImageResource(R.drawable.texture_background_selected);
        backgroundsFab.setSelected(true);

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
        // A first back press only closes an open preset panel; the screen is left only when the
        // panel is hidden.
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
     * A preset tap records its drawable and restarts the editor in landscape; unknown ids fall to
     * default and only reset both buttons to unselected.
     */
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.bg1:
                backgroundResId = R.drawable.background_1_landscape;
                fromResource = true;
                openEditor(fromResource, false);
                break;
            case R.id.bg2:
                backgroundResId = R.drawable.background_2_landscape;
                fromResource = true;
                openEditor(fromResource, false);

                break;
            case R.id.bg3:
                backgroundResId = R.drawable.background_3_landscape;
                fromResource = true;
                openEditor(fromResource, false);

                break;
            case R.id.bg4:
                backgroundResId = R.drawable.background_4_landscape;
                fromResource = true;
                openEditor(fromResource, false);

                break;
            default:
                break;

        }

        backgroundsFab.setImageResource(R.drawable.texture_background);
        yourBackgroundFab.setImageResource(R.drawable.ic_your_photo);
        backgroundsFab.setSelected(false);
        yourBackgroundFab.setSelected(false);
    }

    @Override
    public void onMirrorTouch() {
        hideBackgrounds();
    }

    @Override
    protected void onDestroy() {
        // A still-running load task is cancelled so its result does not open a new editor after
        // this one is gone. A render task still drawing the background recycles it itself when it
        // ends, in onCancelled.
        if (loadTask != null && !loadTask.isCancelled()) {
            loadTask.cancel(true);
        }
        if (renderTask != null) {
            renderTask.cancel(true);
        }
        // If the render task has not finished, its onCancelled recycles the background instead, so
        // the bitmap is not freed while doInBackground is still reading it.
        if (sourceBitmap != null && (renderTask == null || renderTask.getStatus() == AsyncTask.Status.FINISHED)) {
            sourceBitmap.recycle();
            sourceBitmap = null;
        }

        System.gc();

        super.onDestroy();
    }

    /**
     * Decodes a user-picked background off the UI thread, then restarts the editor with it as a
     * file background.
     */
    private void loadImage(String imgPath) {
        currentImagePath = imgPath;
        loadTask = new AsyncTask<String, Integer, Bitmap>() {

            LoadingDialog progress;

            @Override
            protected void onPreExecute() {
                // The dialog is created here and dismissed in showResult, whether or not decoding
                // worked.
                progress = new LoadingDialog(DuplicateMirrorActivity.this);
            }

            @Override
            protected Bitmap doInBackground(String... filePaths) {
                Bitmap b = null;
                try {
                    b = decodeScaledBitmap(filePaths[0]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return b;
            }

            protected void onPostExecute(Bitmap result) {
                showResult(result);
            }

            protected void showResult(Bitmap result) {
                if (progress != null) {
                    progress.dismiss();
                }

                // A null result, from a decode failure or an exception, shows a message and closes
                // the whole editor.
                if (result != null) {

                    if (sourceBitmap != null) {
                        sourceBitmap.recycle();
                        sourceBitmap = null;
                    }
                    sourceBitmap = result;
                    fromResource = false;

                    // The decoded, already EXIF-rotated size picks the editor: 1200x800 stays in
                    // this landscape class, while 800x1200 or a square image opens the portrait
                    // one.
                    if (sourceBitmap.getWidth() > sourceBitmap.getHeight()) {
                        openEditor(fromResource, false);
                    } else {
                        openEditor(fromResource, true);
                    }

                } else {
                    Toast.makeText(DuplicateMirrorActivity.this, getString(R.string.msg_unable_to_load_photo), Toast.LENGTH_LONG).show();
                    finish();
                }
            }
        };

        loadTask.execute(imgPath);
    }

    /**
     * Decodes in two passes: bounds only first, then the real decode with a power-of-two sample
     * size. It runs on the UI thread from loadSourceImage and on a worker thread from loadImage.
     */
    private Bitmap decodeScaledBitmap(String imgPath) throws IOException {
        Display display = getWindowManager().getDefaultDisplay();
        int maxW = display.getWidth();
        int maxH = display.getHeight();

        File f = new File(imgPath);
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        FileInputStream boundsStream = new FileInputStream(f);
        BitmapFactory.decodeStream(boundsStream, null, o);
        boundsStream.close();

        // Reset first so a failed EXIF read below leaves the image unrotated.
        rotationDegrees = 0;
        try {
            ExifInterface exif = new ExifInterface(imgPath);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                rotationDegrees = 90;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                rotationDegrees = 180;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                rotationDegrees = 270;
            }
        } catch (IOException e) {
        }

        // Halves both sides while neither half would drop below the display's shorter side, so
        // when scale is above 1 both sides stay at least maxSize. On a 1080x1920 display with a
        // 4000x3000 photo: 2000x1500 passes, then 1000 < 1080 stops the loop, giving scale 2.
        int maxSize = maxW < maxH ? maxW : maxH;
        int width = o.outWidth;
        int height = o.outHeight;
        int scale = 1;
        while (true) {
            if (width / 2 < maxSize || height / 2 < maxSize) {
                break;
            }
            width /= 2;
            height /= 2;
            scale *= 2;
        }

        BitmapFactory.Options o2 = new BitmapFactory.Options();
        o2.inSampleSize = scale;
        FileInputStream stream = new FileInputStream(f);
        Bitmap selectedBitmap = BitmapFactory.decodeStream(stream, null, o2);
        stream.close();

        // Rotating after decoding makes width and height match the upright picture; the unrotated
        // decode is recycled once the rotated copy exists.
        if (rotationDegrees != 0) {
            Matrix m = new Matrix();
            m.postRotate(rotationDegrees);
            Bitmap oldBitmap = selectedBitmap;
            selectedBitmap = Bitmap.createBitmap(selectedBitmap, 0, 0, selectedBitmap.getWidth(), selectedBitmap.getHeight(), m, true);
            oldBitmap.recycle();
        }

        return selectedBitmap;
    }


    /**
     * The picker gets "isCutSelected" false and a title; its chosen file comes back in the "path"
     * extra.
     */
    public void launchImagePicker() {

        Intent intent = new Intent(DuplicateMirrorActivity.this, ImageSelectionOptionActivity.class);
        intent.putExtra("isCutSelected", false);
        intent.putExtra("title", getString(R.string.title_for_paste));

        startActivityForResult(intent, requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {


        // Only successful results that carry data reach loadImage; cancelled picks leave the
        // editor as it is.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 201:
                    if (data != null) {
                        try {
                            imagePath = data.getStringExtra("path");
                            loadImage(imagePath);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Marks the "your background" button as selected, closes the preset panel, then opens the
     * picker.
     */
    public void onClickYourBackgrounds(View view) {
        yourBackgroundFab.setSelected(true);
        yourBackgroundFab.setImageResource(R.drawable.ic_your_photo_selected);
        backgroundsFab.setImageResource(R.drawable.texture_background);
        backgroundsFab.setSelected(false);
        backgroundsLayout.setVisibility(View.GONE);

        launchImagePicker();
    }

    /**
     * Orders the display sides by the current orientation: a 1080x1920 display in landscape gives
     * 1920x1080. The layout listener later replaces these with the view's measured size.
     */
    private void computeScreenSizes(Resources resources) {
        DisplayMetrics dm = resources.getDisplayMetrics();

        viewWidth = (resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) ? Math.max(dm.widthPixels, dm.heightPixels) : Math.min(dm.widthPixels, dm.heightPixels);
        viewHeight = (resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) ? Math.min(dm.widthPixels, dm.heightPixels) : Math.max(dm.widthPixels, dm.heightPixels);
    }

    /**
     * Draws only the background onto the new surface; the two photo copies are handed to the view
     * as overlay items instead. All four photo bitmaps, the inputs and their flips, are recycled
     * here, so callers must not use them afterwards. backgroundBitmap is not recycled.
     */
    public Bitmap composeMirror(Bitmap backgroundBitmap, Bitmap flippedBitmap, Bitmap originalBitmap) {

        Rect canvasRect = new Rect(0, 0, backgroundBitmap.getWidth(), backgroundBitmap.getHeight());
        Rect originalBitmapRect = new Rect(0, 0, originalBitmap.getWidth(), originalBitmap.getHeight());
        float aspectRatio = ((float) originalBitmapRect.width()) / originalBitmapRect.height();

        // Both destinations are 70% of the background height, and their width keeps the photo's
        // aspect ratio. For a 1280x720 background and a 400x600 photo: 336x504.
        float finalY = canvasRect.height() * 0.7f;

        float finalX = finalY * aspectRatio;

        Rect originalBitmapRectDestination = new Rect(0, 0, (int) finalX, (int) finalY);
        Rect flippedBitmapRectDestination = new Rect(0, 0, (int) finalX, (int) finalY);

        // Centers the copies at 35% and 65% of the width, with their bottoms on the bottom edge.
        // In the 1280x720 example, the first copy spans x 280 to 616 and the second x 664 to 1000,
        // both from y 216.
        originalBitmapRectDestination.offsetTo((int) (canvasRect.width() * 0.35f) - originalBitmapRectDestination.centerX(), canvasRect.height() - originalBitmapRectDestination.height());
        flippedBitmapRectDestination.offsetTo((int) (canvasRect.width() * 0.65f) - flippedBitmapRectDestination.centerX(), canvasRect.height() - flippedBitmapRectDestination.height());

        List<Rect> rects = new ArrayList<>();
        rects.add(originalBitmapRectDestination);
        rects.add(flippedBitmapRectDestination);

        // Both figures shrink only when their two widths together exceed the canvas width. In the
        // 1280-wide example they take 672 px, so they keep their size.
        float totalOccupiedWidth = finalX + finalX;
        if (totalOccupiedWidth > canvasRect.width()) {
            // Each pass scales both rects by 98% about their bottom-center, so they stay on the
            // bottom edge, and truncates them to ints. A 900x600 photo on a 1000x720 background
            // starts at 756x504 each, 1512 in total, and shrinks until the sum is at most 1000.
            while (totalOccupiedWidth > canvasRect.width()) {
                totalOccupiedWidth = 0f;
                for (Rect rect : rects) {
                    RectF rectF = new RectF(rect);
                    Matrix matrix = new Matrix();
                    matrix.postScale(0.98f, 0.98f, rect.centerX(), rect.bottom);
                    matrix.mapRect(rectF);
                    rect.set((int) rectF.left, (int) rectF.top, (int) rectF.right, (int) rectF.bottom);
                    totalOccupiedWidth += rect.width();
                }
            }
        }

        // Moves the rects from background coordinates into canvas coordinates by half the size
        // difference, as if the background were centered. For a 1920x1080 canvas and an 1800x1080
        // background, that is dx 60 and dy 0.
        int changeInX_Axis = canvasWidth / 2 - canvasRect.width() / 2;
        int changeInY_Axis = canvasHeight / 2 - canvasRect.height() / 2;
        for (Rect rect : rects) {
            rect.offset(changeInX_Axis, changeInY_Axis);
        }

        // The second overlay uses the flipped copy of the original photo. flippedBitmap is only
        // flipped and then recycled.
        Bitmap originalBitmapFlipped = BitmapTransforms.flipHorizontal(originalBitmap);
        Bitmap flippedBitmapFlipped = BitmapTransforms.flipHorizontal(flippedBitmap);

        Bitmap surface = Bitmap.createBitmap(canvasRect.width(), canvasRect.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(surface);

        canvas.drawBitmap(backgroundBitmap, 0, 0, null);
        // Scaled copies are made at the final, possibly shrunk, rect sizes before the sources are
        // recycled below.
        addOverlayItem(Bitmap.createScaledBitmap(originalBitmap, originalBitmapRectDestination.width(), originalBitmapRectDestination.height(), true), originalBitmapRectDestination);
        addOverlayItem(Bitmap.createScaledBitmap(originalBitmapFlipped, flippedBitmapRectDestination.width(), flippedBitmapRectDestination.height(), true), flippedBitmapRectDestination);

        originalBitmap.recycle();
        originalBitmapFlipped.recycle();
        flippedBitmap.recycle();
        flippedBitmapFlipped.recycle();

        return surface;
    }

    private void addOverlayItem(final Bitmap bitmap, final Rect destination) {
        // The render task calls this from its background thread; the view is changed on the UI
        // thread, before the task's result is shown.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ImageOverlayItem imageOverlayItem = new ImageOverlayItem(bitmap, getResources());
                mirrorView.addItem(imageOverlayItem);
                int strokeColor = ContextCompat.getColor(DuplicateMirrorActivity.this, R.color.colorAccent);

                imageOverlayItem.setBorderColor(strokeColor);
                imageOverlayItem.setDeleteIcon(BitmapFactory.decodeResource(getResources(), R.drawable.btn_close_normal));
                // Passes the destination rect, already in canvas coordinates, so the view puts the
                // new item there.
                mirrorView.placeItem(DuplicateMirrorActivity.this, destination);
            }
        });
    }

    /**
     * Renders the view at its current size into a new bitmap, so the saved image matches what is
     * on screen.
     */
    private Bitmap captureMirrorView() {

        Bitmap b = Bitmap.createBitmap(mirrorView.getWidth(), mirrorView.getHeight(), Bitmap.Config.ARGB_8888);

        Canvas c = new Canvas(b);
        mirrorView.draw(c);
        return b;
    }

    private void hideBackgrounds() {
        if (backgroundsLayout.getVisibility() == View.VISIBLE) {
            backgroundsLayout.setVisibility(View.GONE);
        }
    }

    private void loadSourceImage() {

        readIntentPath();
        // readIntentPath may already have called finish, and then no decoding should start.
        if (isFinishing()) return;
        // With no extras, the editor defaults to the first preset background.
        fromResource = getIntent().getBooleanExtra("isFromResource", true);
        if (fromResource) {
            backgroundResId = getIntent().getIntExtra("bdId", R.drawable.background_1_landscape);
            sourceBitmap = BitmapFactory.decodeResource(getResources(), backgroundResId);

        } else {
            // A file background is decoded here on the UI thread; failure shows a message and
            // closes the editor before any render starts.
            imagePath = getIntent().getStringExtra("image_path");
            try {
                sourceBitmap = decodeScaledBitmap(imagePath);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (sourceBitmap == null) {
                Toast.makeText(this, getString(R.string.msg_unable_to_load_photo), Toast.LENGTH_LONG).show();
                finish();
                return;
            }
        }
        // Fits the background to the canvas measured in the layout listener; the render task then
        // sizes and places the photos relative to this bitmap.
        sourceBitmap = ImageScaler.scale(sourceBitmap, canvasWidth, canvasHeight, ScaleType.FIT);
        renderTask = new MirrorRenderTask().execute();

    }

    /**
     * Copies the current background and photo extras into a new intent, and the landscape flag
     * picks the portrait class. Finishing here keeps only one editor open.
     */
    private void openEditor(boolean isFromResource, boolean isFromLandscape) {
        Intent intent = null;
        if (isFromLandscape) {
            intent = new Intent(this, DuplicateMirrorActivityPort.class);
        } else {
            intent = new Intent(this, DuplicateMirrorActivity.class);
        }
        intent.putExtra("isFromResource", isFromResource);
        intent.putExtra("image_path", currentImagePath);
        intent.putExtra("path", pickedPhotoPath);
        intent.putExtra("bdId", backgroundResId);

        startActivity(intent);
        finish();
    }

    /**
     * Loads the photo twice at up to half the background's size, composes it off the UI thread,
     * and shows the surface.
     */
    private class MirrorRenderTask extends AsyncTask<String, Integer, Bitmap> {

        LoadingDialog progress;

        @Override
        protected void onPreExecute() {
            progress = new LoadingDialog(DuplicateMirrorActivity.this);
            // Clears the view's previous items before new overlays are posted from composeMirror.
            mirrorView.reset();
            super.onPreExecute();
        }

        @Override
        protected Bitmap doInBackground(String... filePaths) {
            Bitmap background = sourceBitmap;

            // A 1920x1080 background limits each photo load to 960x540.
            int maxWidth = background.getWidth() / 2;
            int maxHeight = background.getHeight() / 2;

            Bitmap flippedBitmap = BitmapLoader.load(DuplicateMirrorActivity.this, mirrorSourcePath, maxWidth, maxHeight);
            Bitmap originalBitmap = BitmapLoader.load(DuplicateMirrorActivity.this, pickedPhotoPath, maxWidth, maxHeight);

            return composeMirror(background, flippedBitmap, originalBitmap);
        }

        @Override
        protected void onPostExecute(Bitmap surfaceBitmap) {
            // When the task is cancelled, onCancelled runs instead of this, so a destroyed
            // activity's view is not updated.
            showResult(surfaceBitmap);
        }

        @Override
        protected void onCancelled() {
            // Only onDestroy cancels this task, and it leaves the background for this to recycle.
            sourceBitmap.recycle();
        }

        protected void showResult(Bitmap surfaceBitmap) {

            progress.dismiss();
            if (surfaceBitmap != null) {
                // The old surface is recycled only if nothing else has already recycled it, then
                // the new one is given to the view.
                if (mirrorBitmap != null) {
                    if (!mirrorBitmap.isRecycled()) {
                        mirrorBitmap.recycle();
                        mirrorBitmap = null;
                    }
                }
                System.gc();

                mirrorBitmap = surfaceBitmap;
                mirrorView.setBitmap(mirrorBitmap);
            }

            super.onPostExecute(surfaceBitmap);
        }

    }

}
