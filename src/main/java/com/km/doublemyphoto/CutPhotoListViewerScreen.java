/*
 * Lists the PNG cut-outs in AppPaths.CUT_PHOTOS_PATH in a grid and opens FinalizeCutActivity with
 * the tapped one's absolute path in the "cutPhotoPath" extra. onResume refills the shared
 * cutPhotoFiles array and notifies the adapter. The adapter's count, items and thumbnails all read
 * that same array, so a clicked position and the cell shown at it always refer to the same file.
 */
package com.km.doublemyphoto;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.km.doublemyphoto.storage.AppPaths;
import com.km.doublemyphoto.utils.BitmapLoader;

import java.io.File;
import java.io.FileFilter;

/**
 * Shows the cut-outs in the cut folder as a grid. The "_original.jpg" kept beside each cut-out is
 * not shown.
 */
public class CutPhotoListViewerScreen extends AppCompatActivity {

    private static final int THUMB_SIZE = 256;
    private GridView gridView;
    /**
     * Starts empty, so the adapter reports zero items until the first onResume fills it.
     */
    private File[] cutPhotoFiles = new File[0];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cut_photo_list);
        gridView = findViewById(R.id.grid_cut_photos);
        // The adapter field is set during construction, before onCreate runs, so it is never null
        // here even though it is declared further down.
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(CutPhotoListViewerScreen.this, FinalizeCutActivity.class);
                // Position indexes the current cutPhotoFiles array, which is the same array the
                // adapter is showing.
                intent.putExtra("cutPhotoPath", cutPhotoFiles[position].getAbsolutePath());
                startActivity(intent);
            }
        });
    }

    /**
     * The folder is read again on every resume, so a cut-out deleted on the finalize screen is
     * gone when the user comes back.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // listFiles returns null when the folder does not exist yet or cannot be read; the .png
        // filter keeps the cut-outs and drops the "_original.jpg" files stored beside them.
        File[] files = new File(AppPaths.CUT_PHOTOS_PATH).listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                return file.getName().endsWith(".png");
            }
        });
        // Null becomes an empty array, so getCount and getItem never see null.
        cutPhotoFiles = files != null ? files : new File[0];
        adapter.notifyDataSetChanged();
    }

    private final BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return cutPhotoFiles.length;
        }

        @Override
        public Object getItem(int position) {
            return cutPhotoFiles[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // convertView is a recycled cell from the grid; it is null only when a new cell must
            // be inflated.
            ImageView imageView = (ImageView) convertView;
            if (imageView == null) {
                imageView = (ImageView) getLayoutInflater().inflate(R.layout.item_cut_photo, parent, false);
            }
            // Each bind decodes the file again on the main thread, sampled down by powers of two
            // until it fits THUMB_SIZE square.
            imageView.setImageBitmap(BitmapLoader.load(CutPhotoListViewerScreen.this, cutPhotoFiles[position].getAbsolutePath(), THUMB_SIZE, THUMB_SIZE));
            return imageView;
        }
    };
}
