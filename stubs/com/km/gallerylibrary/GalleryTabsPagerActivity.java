// Stand-in for the gallery library, which is not served by any package registry: a small working
// picker. It shows the "title" extra, lists the image files (.jpg, .jpeg, .png) in the shared
// Pictures and DCIM folders, and on a tap returns RESULT_OK with the file's absolute path as the
// "path" extra. Back returns RESULT_CANCELED.
package com.km.gallerylibrary;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GalleryTabsPagerActivity extends Activity {

    private final List<File> images = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        collectImages(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
        collectImages(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM));

        List<String> names = new ArrayList<>();
        for (File image : images) {
            names.add(image.getName());
        }

        TextView titleView = new TextView(this);
        titleView.setText(getIntent().getStringExtra("title"));
        titleView.setTextSize(20);
        titleView.setPadding(24, 24, 24, 24);

        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setResult(RESULT_OK, new Intent().putExtra("path", images.get(position).getAbsolutePath()));
                finish();
            }
        });

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(titleView);
        layout.addView(listView);
        setContentView(layout);
    }

    private void collectImages(File folder) {
        File[] files = folder.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String name = file.getName().toLowerCase();
            if (file.isDirectory()) {
                collectImages(file);
            } else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
                images.add(file);
            }
        }
    }
}
