/*
 * Shows a cut-out photo from the "cutPhotoPath" extra and offers three actions on it: paste it
 * onto a mirror background, delete it, or open it in AdvanceEditScreen. The preview is decoded
 * from the file on every resume, so it shows the file's current contents after returning from
 * another screen. Pasting passes the same path as both "path" and "cutPhotoPath" to
 * DuplicateMirrorActivity, then finishes this screen. An ad may show on creation and on back.
 */
package com.km.doublemyphoto;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.dexati.adclient.AdManager;
import com.km.doublemyphoto.advanceedit.AdvanceEditScreen;

import java.io.File;
import java.util.StringTokenizer;

public class FinalizeCutActivity extends AppCompatActivity {
    private ImageView previewView;
    private String cutPhotoPath;
    private Button pasteButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finalize_cut);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        previewView = findViewById(R.id.iv);
        cutPhotoPath = getIntent().getStringExtra("cutPhotoPath");
        pasteButton = findViewById(R.id.button_paste_on_bg);
        pasteButton.setText(R.string.text_paste_on_mirror);
        if (AdManager.isAdAvailable(getApplication()))
            AdManager.showAd();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // A missing path leaves the preview empty; exceptions while decoding are only logged.
        if (cutPhotoPath != null) {
            try {
                Bitmap bitmap = BitmapFactory.decodeFile(cutPhotoPath);
                previewView.setImageBitmap(bitmap);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public void onClickPasteOnBG(View view) {
        Intent intent = new Intent();
        intent.setClass(FinalizeCutActivity.this, DuplicateMirrorActivity.class);
        intent.putExtra("path", cutPhotoPath);
        intent.putExtra("cutPhotoPath", cutPhotoPath);
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        if (AdManager.isAdAvailable(getApplication()))
            AdManager.showAd();
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_finalize_cut_screen, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Home goes through onBackPressed, so it shows an ad the same way the back key does.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_delete:
                confirmDelete();
                break;
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_edit:
                openAdvanceEdit();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Files are deleted only after the user confirms. finish runs whether or not the files were
     * removed, and the confirmation toast appears only when both deletions succeed.
     */
    public void confirmDelete() {
        new android.support.v7.app.AlertDialog.Builder(this, R.style.AlertDialogStyle)
                .setIconAttribute(android.R.attr.alertDialogIcon)
                .setTitle(getString(R.string.delete_title))
                .setMessage(getString(R.string.delete_msg))

                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        // The companion file, in the same folder, is the file name up to its
                        // first underscore plus "_original.jpg". For example
                        // "/sdcard/app/123_cut.png" gives "/sdcard/app/123_original.jpg".
                        StringTokenizer stringTokenizer = new StringTokenizer(new File(cutPhotoPath).getName(), "_");
                        // A name with no underscore yields the whole name, so "123.png" looks for
                        // "123.png_original.jpg".
                        String tokenString = stringTokenizer.nextToken();
                        boolean actualDeleted = new File(new File(cutPhotoPath).getParent(), tokenString+"_original.jpg").delete();

                        boolean isDeleted = new File(cutPhotoPath).delete();

                        if (isDeleted && actualDeleted) {
                            Toast.makeText(FinalizeCutActivity.this, getString(R.string.delete_confirmation), Toast.LENGTH_SHORT).show();
                        }
                        finish();

                    }

                })
                .setNegativeButton(getString(R.string.no), null).show();
    }

    /**
     * Opens the editor on the same file without finishing, so this screen resumes afterwards and
     * reloads its preview.
     */
    public void openAdvanceEdit(){
        Intent intent = new Intent(this, AdvanceEditScreen.class);
        intent.putExtra("editimagepath",cutPhotoPath);
        startActivity(intent);
    }


}
