/*
 * Runs the first camera with its preview seen only through the frame callback. onResume opens and
 * starts the camera, onPreviewFrame keeps the newest frame and shows a reduced bitmap of it, and
 * onPause releases the camera. The shutter turns the kept frame into a full bitmap, saves it to
 * the temp folder and hands that file to the editor. The camera field is null while paused, and
 * tap focus checks for that.
 */
package com.talsabex.camera.pip.activity.pip;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.mini.ygy.photo.four.R;
import com.talsabex.camera.camera.CameraController;
import com.talsabex.camera.camera.preview.CameraPreviewView;
import com.talsabex.camera.image.ImageUtils;
import com.talsabex.camera.storage.FileStorage;
import com.talsabex.camera.theme.CustomThemeActivity;

import java.io.File;
import java.io.IOException;

/**
 * The picture-in-picture camera: a plain back-camera preview and a shutter. The shot (the latest
 * preview frame) goes to the editor's picture-in-picture tool.
 */
public class PipRealTimeCameraActivity extends CustomThemeActivity implements Camera.PreviewCallback,
        CameraPreviewView.Listener {
    /**
     * The editor is addressed by class name inside this package, with its action and the tool
     * number 22 passed as an extra.
     */
    static final String EDITOR = "com.talsabex.camera.activity.ImageEditActivity";
    static final String ACTION_FUNCTION_EDIT = "com.talsabex.camera.action.PICK_TO_FUNCTION_EDIT";
    static final int FUNCTION_PIP = 22;

    private CameraPreviewView previewView;
    private Camera camera;
    private int rotation;
    private int width;
    private int height;
    private byte[] lastFrame;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        previewView = new CameraPreviewView(this, this);
        root.addView(previewView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        Button shutter = new Button(this);
        shutter.setId(R.id.cam_pip_shutter);
        shutter.setText(R.string.cam_pip_shoot);
        shutter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shoot();
            }
        });
        root.addView(shutter, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        setContentView(root);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (Camera.getNumberOfCameras() == 0) {
            finish();
            return;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        // Only camera 0 is used; its orientation is needed to turn the frames upright.
        Camera.getCameraInfo(0, info);
        camera = Camera.open(0);
        rotation = info.orientation;
        Camera.Size size = camera.getParameters().getPreviewSize();
        width = size.width;
        height = size.height;
        // Example: a 1280×720 preview with orientation 90 gives 1280 / 720 ≈ 1.78; with
        // orientation 0 it gives 720 / 1280 = 0.5625.
        previewView.setAspect(rotation % 180 != 0 ? (float) width / height : (float) height / width);
        try {
            // The camera needs a target before preview can start. The person sees the callback
            // frames drawn by previewView, not this texture.
            camera.setPreviewTexture(new SurfaceTexture(0));
        } catch (IOException e) {
            finish();
            return;
        }
        // This only affects the texture; callback frames stay in sensor orientation, which is why
        // the rotation is also passed to frameToBitmap.
        camera.setDisplayOrientation(rotation);
        camera.setPreviewCallback(this);
        camera.startPreview();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (camera != null) {
            // The callback is removed before stopping so no frame arrives after release; camera
            // becomes null so taps do nothing while paused.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        // The default preview format, NV21, uses 12 bits per pixel: a 1280×720 frame needs 1280 ×
        // 720 × 3 / 2 = 1382400 bytes, and shorter buffers are skipped.
        if (data != null && data.length >= width * height * 3 / 2) {
            lastFrame = data;
            // The preview passes max(1, width / 320), which is 4 for a frame 1280 wide, while the
            // shot passes 1.
            previewView.setFrame(CameraController.frameToBitmap(data, width, height, Math.max(1, width / 320), rotation, false));
        }
    }

    /** Saves the latest frame and opens it in the editor's picture-in-picture tool. */
    private void shoot() {
        // Before the first frame arrives, the shutter does nothing.
        if (lastFrame == null) {
            return;
        }
        Bitmap picture = CameraController.frameToBitmap(lastFrame, width, height, 1, rotation, false);
        File dir = FileStorage.getTempDir(this);
        if (!ImageUtils.saveBitmapToFile(this, picture, dir.getAbsolutePath(), "pip_shot.jpg")) {
            // If saving fails, the activity stays open and the person can try again.
            return;
        }
        startActivity(new Intent(ACTION_FUNCTION_EDIT).setClassName(this, EDITOR)
                .setData(Uri.fromFile(new File(dir, "pip_shot.jpg")))
                .putExtra("com.jb.zcamera.extra.FUNCTION_ID", FUNCTION_PIP));
        // Finishing also runs onPause, which releases the camera before the editor needs it.
        finish();
    }

    @Override
    public void onPreviewTap(float x, float y) {
        if (camera != null) {
            previewView.showFocus(x, y);
            // No callback is passed, so the focus result is not followed.
            camera.autoFocus(null);
        }
    }

    @Override
    public void onPreviewScale(float factor) {
    }
}
