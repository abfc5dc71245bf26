/*
 * Both paths are fixed once, when the class loads, from Environment.getExternalStorageDirectory;
 * no folder is created here, so code that writes to them calls mkdirs first.
 */
package com.km.doublemyphoto.storage;

import android.os.Environment;

/**
 * Folders in shared storage. Finished pictures are saved in SAVED_PHOTOS_PATH; cut-outs and the
 * photos they were cut from are kept in CUT_PHOTOS_PATH inside it.
 */
public class AppPaths {

    public static final String SAVED_PHOTOS_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DoubleMyPhoto";

    public static final String CUT_PHOTOS_PATH = SAVED_PHOTOS_PATH + "/CutPhotos";
}
