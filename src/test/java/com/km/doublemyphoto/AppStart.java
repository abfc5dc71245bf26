/*
 * Runs the launcher activity under Robolectric and saves a PNG of what it draws. It finds the
 * launcher class through the package manager's launch intent and drives the activity through
 * setup(). It then forces a measure and layout of the decor view at the configured display size,
 * draws the view into a bitmap and writes the bitmap to a file.
 */
package com.km.doublemyphoto;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start, with Robolectric as the host (not part of the test run): launches the activity
 * that the manifest names as launcher, lays its window out at a phone's size, and writes a PNG of
 * the screen under target/. Run it with {@code mvn test -Dtest=AppStart}.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        Context context = org.robolectric.RuntimeEnvironment.getApplication();
        // The launch intent comes from the package manager, so the launcher class is not named in
        // this code.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // asSubclass throws ClassCastException if the named class is not an Activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through create, start, resume and becoming visible, so its
        // content view is attached before it is drawn.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        View screen = activity.getWindow().getDecorView();
        // xhdpi means a density of 2, so the 360dp width from the qualifiers is 720 pixels.
        int width = context.getResources().getDisplayMetrics().widthPixels;
        int height = context.getResources().getDisplayMetrics().heightPixels;
        // EXACTLY specs force the decor view to the full display size, so drawing does not depend
        // on an earlier layout pass.
        screen.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, width, height);
        Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        screen.draw(new android.graphics.Canvas(picture));

        File out = new File("target/start-screen.png").getAbsoluteFile();
        // mkdirs creates target/ when it does not exist yet, before the stream opens the file.
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Started " + launcher.getName() + "; screen written to " + out);
    }
}
