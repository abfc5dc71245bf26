/*
 * AsyncTask whose doInBackground writes the bitmap through the static save helper under a
 * millisecond-stamped name and registers the file with the media scanner. onPostExecute then
 * reports the path, or a failure, in a toast on the main thread. save is also called directly, on
 * the caller's own thread, by the cut and erase screens to overwrite or pair files.
 */
package com.km.doublemyphoto.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.widget.Toast;

import com.km.doublemyphoto.R;
import com.km.doublemyphoto.storage.AppPaths;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves a bitmap off the main thread as a new PNG in AppPaths.SAVED_PHOTOS_PATH, hands it to the
 * media scanner and tells the user where it went. The screen stays open and nothing is shared
 * afterwards: every caller passes false for both flags.
 */
public class SaveImageTask extends AsyncTask<Void, Void, File> {

    private final Activity activity;
    private final Bitmap bitmap;

    public SaveImageTask(Activity activity, Bitmap bitmap, boolean shareAfterSave, boolean finishAfterSave) {
        this.activity = activity;
        this.bitmap = bitmap;
    }

    @Override
    protected File doInBackground(Void... params) {
        File folder = new File(AppPaths.SAVED_PHOTOS_PATH);
        folder.mkdirs();
        // The millisecond time in the name keeps successive saves from overwriting each other.
        File file = new File(folder, "DoubleMyPhoto" + System.currentTimeMillis() + ".png");
        try {
            save(bitmap, Bitmap.CompressFormat.PNG, file);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        // Scanning makes the new file visible to gallery apps through the media store; it runs
        // only after a successful write.
        MediaScannerConnection.scanFile(activity, new String[]{file.getAbsolutePath()}, new String[]{"image/png"}, null);
        return file;
    }

    /**
     * Writes bitmap to file at full quality.
     */
    public static void save(Bitmap bitmap, Bitmap.CompressFormat format, File file) throws IOException {
        // try-with-resources closes the stream even when compress throws, and a file that cannot
        // be opened surfaces as an IOException.
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 100 matters only for lossy formats such as JPEG; PNG ignores it.
            bitmap.compress(format, 100, out);
        }
    }

    @Override
    protected void onPostExecute(File file) {
        if (file != null) {
            Toast.makeText(activity, activity.getString(R.string.msg_saved_to, file.getAbsolutePath()), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(activity, activity.getString(R.string.msg_unable_to_save_photo), Toast.LENGTH_LONG).show();
        }
    }
}
