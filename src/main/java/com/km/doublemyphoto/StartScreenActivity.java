/*
 * Shows a start layout whose button opens MainActivity with a quick-start action and then closes
 * this screen.
 */
package com.km.doublemyphoto;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * Shown instead of the cut photo list when there is no cut-out yet.
 */
public class StartScreenActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_screen);
    }

    /**
     * Cutting starts through the home screen's own quick-start action, which opens the picker.
     */
    public void onClickStartCut(View view) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.setAction("com.km.cutpasteeasy.QUICKSTARTCUT");
        startActivity(intent);
        // finish() takes this screen off the back stack, so back from MainActivity does not return
        // to it.
        finish();
    }
}
