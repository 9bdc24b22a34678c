/*
 * Lets the user take a photo, pick an image from the gallery, or cancel, then hands the result
 * back to the caller. A capture is written to a file in the BitmapSaver storage directory, under a
 * name chosen when the activity is constructed. A pick asks any app for image content. On success
 * the outcome is returned with the request code as the result code.
 */
package com.talsabex.camera.community.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.mini.ygy.photo.four.R;
import com.talsabex.camera.filterstore.imageloade.BitmapSaver;

import java.io.File;

public class PersonalPicturePWActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Request codes that are also returned as result codes, so the caller tells a pick, 2001, from
     * a capture, 1001, by resultCode.
     */
    public static final int CAMERA_SELECT = 2001;
    public static final int CAMERA_TAKE = 1001;
    private static final String STORAGE_DIR = BitmapSaver.getStorageDir();
    public String name;
    private Context context;
    private Intent intent;
    private Button takePhotoButton;
    private Button pickImageButton;
    private Button cancelButton;
    private LinearLayout panelLayout;

    /**
     * The capture file name is fixed once per instance, so repeated captures in the same screen
     * reuse one file.
     */
    public PersonalPicturePWActivity() {
        this.name = BitmapSaver.getFileName();
    }

    private void pickFromGallery() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, CAMERA_SELECT);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // On cancel the chooser stays open.
        if (resultCode == RESULT_OK) {
            // The caller receives 1001 or 2001 as resultCode, along with whatever data the camera
            // or gallery returned.
            setResult(requestCode, data);
            finish();
        }
    }

    public void onClick(View view) {
        switch (view.getId()) {
            default:
                return;
            case R.id.ox:
                finish();
                return;
            case R.id.ow:
                pickFromGallery();
                return;
            case R.id.ov:
                Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The photo goes to STORAGE_DIR/name.
                captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(STORAGE_DIR, this.name)));
                startActivityForResult(captureIntent, CAMERA_TAKE);
                return;
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.by);
        context = this;
        intent = getIntent();
        this.takePhotoButton = findViewById(R.id.ov);
        this.pickImageButton = findViewById(R.id.ow);
        this.cancelButton = findViewById(R.id.ox);
        this.panelLayout = findViewById(R.id.ou);
        // The empty listener makes the panel take its own taps, so only touches outside it fall
        // through to onTouchEvent and close the screen.
        this.panelLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
            }
        });
        this.cancelButton.setOnClickListener(this);
        this.pickImageButton.setOnClickListener(this);
        this.takePhotoButton.setOnClickListener(this);
    }

    /**
     * Called only for touches no view has handled, so a tap outside the panel closes the screen
     * without a result.
     */
    public boolean onTouchEvent(MotionEvent event) {
        finish();
        return true;
    }
}
