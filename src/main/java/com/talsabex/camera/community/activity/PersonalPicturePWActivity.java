package com.talsabex.camera.community.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.mini.ygy.photo.four.R;
import com.talsabex.camera.filterstore.imageloade.BitmapSaver;

import java.io.File;

/**
 * Lets the user take a photo, pick an image, or cancel, then passes the result to the caller.
 */
public class PersonalPicturePWActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * These request codes are also sent back as result codes, so the caller can tell camera from
     * gallery.
     */
    public static final int CAMERA_SELECT = 2001;
    public static final int CAMERA_TAKE = 1001;
    private static final String storageDir = BitmapSaver.getStorageDir();
    public String name;
    private Context context;
    private Intent intent;
    private Button set_button;
    private Button set_button2;
    private Button set_button3;
    private LinearLayout unit_layout;

    /**
     * The file name is fixed once per instance, so the camera output path stays the same for this
     * screen.
     */
    public PersonalPicturePWActivity() {
        this.name = BitmapSaver.getFileName();
    }

    private void openIntent() {
        Intent intent = new Intent("android.intent.action.GET_CONTENT");
        intent.setType("image/*");
        startActivityForResult(intent, CAMERA_SELECT);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // -1 is RESULT_OK. On cancel the chooser stays open.
        if (resultCode == -1) {
            // For a camera capture, data may be null because the image was written to the output
            // file.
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
                openIntent();
                return;
            case R.id.ov:
                Intent captureIntent = new Intent("android.media.action.IMAGE_CAPTURE");
                // "output" is the MediaStore output extra, so the photo goes to storageDir/name.
                captureIntent.putExtra("output", Uri.fromFile(new File(storageDir, this.name)));
                startActivityForResult(captureIntent, PersonalPicturePWActivity.CAMERA_TAKE);
                return;
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.by);
        context = this;
        intent = getIntent();
        this.set_button = ((Button) findViewById(R.id.ov));
        this.set_button2 = ((Button) findViewById(R.id.ow));
        this.set_button3 = ((Button) findViewById(R.id.ox));
        this.unit_layout = ((LinearLayout) findViewById(R.id.ou));
        // A clickable panel consumes its own touches, so they never reach onTouchEvent() and don't
        // close the screen.
        this.unit_layout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
            }
        });
        this.set_button3.setOnClickListener(this);
        this.set_button2.setOnClickListener(this);
        this.set_button.setOnClickListener(this);
    }

    /**
     * Touches that no view consumes, such as those outside the panel, close the chooser.
     */
    public boolean onTouchEvent(MotionEvent event) {
        finish();
        return true;
    }
}
