/*
 * Decodes the photo from the "url" extra down to about screen size and shows it in CutPhotoView.
 * On the done action it asks the view for the cut-out, then writes the cut-out and the decoded
 * photo in a background AsyncTask. Both files share one timestamp, so each cut-out can be matched
 * to its photo. When both writes succeed, the activity opens FinalizeCutActivity with the PNG's
 * path and closes itself. The licence extra only decides whether a licence menu item is shown, and
 * it is passed on when that item is chosen.
 */
package com.km.doublemyphoto.cut;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.km.doublemyphoto.FinalizeCutActivity;
import com.km.doublemyphoto.PhotoLicenseActivity;
import com.km.doublemyphoto.R;
import com.km.doublemyphoto.storage.AppPaths;
import com.km.doublemyphoto.utils.SaveImageTask;

import java.io.File;
import java.io.IOException;

/**
 * Shows the photo from the "url" extra; the user draws an outline round what to keep. Done saves
 * the cut-out as "<time>_cut.png" and the photo as "<time>_original.jpg" in
 * AppPaths.CUT_PHOTOS_PATH, then hands the cut-out to FinalizeCutActivity.
 */
public class CutPhotoActivity extends AppCompatActivity {

    private CutPhotoView cutPhotoView;
    private Bitmap photo;
    private String licence;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cut_photo);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        cutPhotoView = findViewById(R.id.cut_photo_view);
        // licence may be null; it is read here because onCreateOptionsMenu uses it later.
        licence = getIntent().getStringExtra("licence");

        String url = getIntent().getStringExtra("url");
        if (url != null) {
            photo = decodeScaledBitmap(url);
        }
        // photo is still null here either when no url was given or when decoding failed.
        if (photo == null) {
            Toast.makeText(this, getString(R.string.msg_unable_to_load_photo), Toast.LENGTH_LONG).show();
            finish();
            // The return stops setPhoto from running after finish().
            return;
        }
        cutPhotoView.setPhoto(photo);
    }

    /**
     * Returns null when the file is missing or is not an image.
     */
    private Bitmap decodeScaledBitmap(String path) {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        BitmapFactory.Options o = new BitmapFactory.Options();
        // This first pass reads only the width and height; no pixels are allocated.
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, o);

        // Halves the decode size while the halved photo still covers the screen on one side: the
        // photo fitted to the screen is then no larger than the halved one.
        int scale = 1;
        // Example on a 1080x1920 screen: a 4000x3000 photo gives 2000 >= 1080, so scale becomes 2.
        // Then 1000 < 1080 and 750 < 1920, so the loop stops and the photo is decoded at
        // 2000x1500.
        while (o.outWidth / (scale * 2) >= dm.widthPixels || o.outHeight / (scale * 2) >= dm.heightPixels) {
            scale *= 2;
        }

        BitmapFactory.Options o2 = new BitmapFactory.Options();
        // A sample size of 2 keeps every second pixel in each direction, using a quarter of the
        // memory.
        o2.inSampleSize = scale;
        return BitmapFactory.decodeFile(path, o2);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_cut_photo, menu);
        // The licence item is hidden when no licence came with the photo.
        menu.findItem(R.id.action_licence).setVisible(licence != null);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_cut_done:
                cutAndSave();
                return true;
            case R.id.action_licence:
                Intent intent = new Intent(this, PhotoLicenseActivity.class);
                intent.putExtra("license", licence);
                startActivity(intent);
                return true;
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void cutAndSave() {
        final Bitmap cutOut = cutPhotoView.cutOut();
        // cutOut returns null when no outline has been drawn or when the outline lies wholly
        // outside the photo.
        if (cutOut == null) {
            Toast.makeText(this, getString(R.string.msg_draw_outline_first), Toast.LENGTH_SHORT).show();
            return;
        }
        new AsyncTask<Void, Void, File>() {

            @Override
            protected File doInBackground(Void... params) {
                File folder = new File(AppPaths.CUT_PHOTOS_PATH);
                // mkdirs creates CUT_PHOTOS_PATH, and SAVED_PHOTOS_PATH above it, when needed. Its
                // result is not checked, so a failure here shows up as an IOException from the
                // write.
                folder.mkdirs();
                // One timestamp for both names keeps the pair together; only the .png file appears
                // in the cut photo list.
                long time = System.currentTimeMillis();
                File cutFile = new File(folder, time + "_cut.png");
                try {
                    SaveImageTask.save(cutOut, Bitmap.CompressFormat.PNG, cutFile);
                    // The photo saved is the sampled-down one from decodeScaledBitmap, so its
                    // pixel grid matches the cut-out's rather than the source file's size.
                    SaveImageTask.save(photo, Bitmap.CompressFormat.JPEG, new File(folder, time + "_original.jpg"));
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                }
                return cutFile;
            }

            @Override
            protected void onPostExecute(File cutFile) {
                if (cutFile == null) {
                    Toast.makeText(CutPhotoActivity.this, getString(R.string.msg_unable_to_save_photo), Toast.LENGTH_LONG).show();
                    return;
                }
                Intent intent = new Intent(CutPhotoActivity.this, FinalizeCutActivity.class);
                intent.putExtra("cutPhotoPath", cutFile.getAbsolutePath());
                startActivity(intent);
                // finish() drops the cutting screen, so back from the finalize screen does not
                // return to the outline.
                finish();
            }
        }.execute();
    }
}
