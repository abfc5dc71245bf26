/*
 * Loads the image named by the "editimagepath" extra as a mutable bitmap and hands it to
 * EraseView, which erases into that same object. The save action writes that bitmap back over the
 * same path as PNG. Saving runs on the main thread and closes the screen only when the write
 * succeeds. A decode failure shows a toast and closes the screen at once.
 */
package com.km.doublemyphoto.advanceedit;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.km.doublemyphoto.R;
import com.km.doublemyphoto.utils.SaveImageTask;

import java.io.File;
import java.io.IOException;

/**
 * Erases parts of a cut-out. Save writes the PNG back to the same path; back leaves it as it was.
 */
public class AdvanceEditScreen extends AppCompatActivity {
    private EraseView eraseView;
    private Bitmap bitmap;
    private String imagePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advance_edit);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        eraseView = findViewById(R.id.erase_view);

        imagePath = getIntent().getStringExtra("editimagepath");
        // The bitmap is decoded mutable at full size so strokes are drawn into it directly.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inMutable = true;
        // decodeFile returns null for a missing file or one that is not an image, which the check
        // below handles.
        bitmap = BitmapFactory.decodeFile(imagePath, options);
        if (bitmap == null) {
            Toast.makeText(this, R.string.msg_unable_to_load_photo, Toast.LENGTH_SHORT).show();
            finish();
            // The return keeps setBitmap from running with a null bitmap after finish().
            return;
        }
        eraseView.setBitmap(bitmap);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_advance_edit, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_save:
                saveImage();
                return true;
            case android.R.id.home:
                // Back leaves without saving, because the erased pixels exist only in the
                // in-memory bitmap until saveImage writes them.
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void saveImage() {
        try {
            // PNG keeps the alpha channel, so erased pixels stay transparent in the file; the file
            // read in onCreate is overwritten.
            SaveImageTask.save(bitmap, Bitmap.CompressFormat.PNG, new File(imagePath));
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.msg_unable_to_save_photo, Toast.LENGTH_SHORT).show();
            // On failure the screen stays open, so the edits are kept and saving can be tried
            // again.
            return;
        }
        finish();
    }
}
