/*
 * Owns the camera and the recorder for the camera page and turns the fragment's lifecycle and
 * button calls into device work. The camera opens only while the page is both resumed and shown,
 * and closes when either ends. Each frame the camera delivers is kept as lastFrame and rendered at
 * reduced size through the current filter chain. A shot copies the settings it needs into a Shot
 * on the main thread; a single worker thread builds and saves the bitmap, and results are posted
 * back to the main handler before the fragment hears of them. Recording runs MediaRecorder on the
 * unlocked camera, with a main-thread ticker that shows elapsed time and ends motion clips at five
 * seconds.
 */
package com.talsabex.camera.camera;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.SensorEvent;
import android.location.Location;
import android.media.ExifInterface;
import android.media.MediaRecorder;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.jb.zcamera.imagefilter.filter.GPUImageBeautyFilter;
import com.jb.zcamera.imagefilter.filter.GPUImageFilter;
import com.jb.zcamera.imagefilter.filter.GPUImageFilterGroup;
import com.jb.zcamera.imagefilter.filter.GPUImageHDRFilter;
import com.jb.zcamera.imagefilter.filter.GPUImageTiltShiftFilter;
import com.jb.zcamera.imagefilter.filter.GPUImageVignetteFilter;
import com.talsabex.camera.camera.fragment.CameraFragment;
import com.talsabex.camera.camera.photostick.view.PhotoStickerCanvasEditEmojiView;
import com.talsabex.camera.camera.preview.CameraPreviewView;
import com.talsabex.camera.camera.preview.PreviewSize;
import com.talsabex.camera.image.ImageEffectManager;
import com.talsabex.camera.image.filter.FilterPresets;
import com.talsabex.camera.log.DebugLog;
import com.talsabex.camera.theme.CustomThemeActivity;
import com.talsabex.camera.utils.PrefUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The camera engine of the camera page: drives android.hardware.Camera (open, parameters, preview,
 * front/back, flash, zoom, focus) and MediaRecorder (video and motion clips).
 * <p>
 * The live picture is computed on the CPU: each preview frame (NV21) becomes a bitmap with the
 * chosen filter, beauty and effects applied to its pixels, and is shown by a CameraPreviewView.
 * A photo is the device's JPEG when it delivers one, else the latest preview frame, with the same
 * filter, effects, stickers, ratio or collage applied; it is written as a JPEG to the save folder,
 * and the camera page then hears "action_update_gallary_icon". For an app that asked for a picture
 * (IMAGE_CAPTURE ...) the picture's Uri goes back through "action_activity_result", or through the
 * editor (request 1001) in the edit, share and publish flows.
 */
public class CameraController implements Camera.PreviewCallback, CameraPreviewView.Listener {
    /**
     * Mode values saved under camera_mode and compared by the is...Mode checks; only photo mode
     * gets beauty and the picture effects.
     */
    public static final int MODE_VIDEO = 0;
    public static final int MODE_PHOTO = 1;
    public static final int MODE_MOTION = 3;
    /** The camera page's messages: a countdown tick (arg1 = seconds) and "show the zoom bar". */
    private static final int MSG_COUNTDOWN_TICK = 2;
    private static final int MSG_SHOW_ZOOM = 3;
    /**
     * Request code under which the editor is started in the edit, share and publish flows.
     */
    private static final int RC_EDIT_REQUEST = 1001;
    /**
     * Length cap of a motion clip: the ticker finishes the clip once this much recording time has
     * passed.
     */
    private static final long MOTION_MAX_MS = 5000L;
    private static final String ACTION_UPDATE_GALLERY_ICON = "action_update_gallary_icon";
    private static final String ACTION_ACTIVITY_RESULT = "action_activity_result";
    private static final String EDITOR = "com.talsabex.camera.activity.ImageEditActivity";
    /**
     * Names reported for the flash modes, index-aligned with CAMERA_FLASH_MODES so that flashIndex
     * picks both the label and the device value.
     */
    private static final String[] FLASH_MODES = {"flash_off", "flash_on", "flash_auto", "flash_torch"};
    private static final String[] CAMERA_FLASH_MODES = {Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_ON,
            Camera.Parameters.FLASH_MODE_AUTO, Camera.Parameters.FLASH_MODE_TORCH};
    /**
     * Target width of a preview render: frames are sampled every previewWidth / 320 pixels, so a
     * 1920-wide frame uses every 6th pixel and renders 320 pixels across.
     */
    private static final int PREVIEW_WIDTH = 320;

    private final CameraFragment fragment;
    private final Activity activity;
    private final ViewGroup previewContainer;
    /**
     * Main-thread handler: the countdown shot, the record ticker and finished worker results all
     * come back through it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A single worker, so pictures are built and saved one at a time, in the order they were shot.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private final CollageManager collageManager;
    private CameraPreviewView previewView;
    private SurfaceTexture surfaceTexture;
    private Camera camera;
    private boolean front;
    private boolean external;
    private int sensorOrientation;
    private int previewWidth;
    private int previewHeight;
    /**
     * Newest NV21 preview buffer. Capture reads it, and it is cleared when the camera closes, so a
     * frame from a closed camera is never shot.
     */
    private byte[] lastFrame;
    private int mode;
    private boolean beauty;
    private GPUImageFilter liveFilter;
    private boolean filterOn;
    private boolean grid;
    private boolean vignette;
    /**
     * 0 means off; toggleTiltShift cycles it through 0, 1 and 2, and the value is compared with
     * the filter's RADIAL and LINEAR constants.
     */
    private int tiltShift;
    /**
     * Tilt-shift focus point as fractions of the preview size, moved by taps.
     */
    private float tiltX = 0.5f;
    private float tiltY = 0.5f;
    private float tiltSize = 0.2f;
    /**
     * Zoom from 0 to 1, mapped onto the lens's zoom steps or, without a zooming lens, onto a crop
     * factor of 1 to 4.
     */
    private float zoom;
    private int flashIndex;
    private String whiteBalance;
    private String iso;
    /**
     * Exposure compensation in device steps, clamped to the device's range when applied.
     */
    private int exposureIndex;
    /**
     * Device orientation snapped to 0, 90, 180 or 270; it feeds the picture rotation, the video
     * orientation hint and the collage cell ratio.
     */
    private int deviceOrientation;
    /**
     * The camera stays open only while resumed and shown are both true.
     */
    private boolean resumed;
    private boolean shown;
    /**
     * The delayed capture of a running countdown; non-null means the timer is running.
     */
    private Runnable pendingShot;
    private PhotoStickerCanvasEditEmojiView emojiCanvasView;
    private MediaRecorder recorder;
    private File recordFile;
    private boolean recordingMotion;
    private boolean paused;
    /**
     * Whether the finger is on the motion button; this decides whether a motion clip is kept.
     */
    private boolean motionInside;
    /**
     * Elapsed recording time leaves out pauses: pausedTotal adds up finished pauses, and pausedAt
     * marks the start of the current one.
     */
    private long recordStart;
    private long pausedAt;
    private long pausedTotal;
    /**
     * Runs on the main handler while a recorder exists. A motion clip is ticked every 100 ms with
     * progress as a percent of 5 s, so 2500 ms shows 50; a video is ticked every second with its
     * elapsed time. The ticker stops reposting once the recorder is gone.
     */
    private final Runnable recordTicker = new Runnable() {
        @Override
        public void run() {
            if (recorder == null) {
                return;
            }
            long elapsed = recordedMillis();
            if (recordingMotion) {
                fragment.updateRecordProgress((int) Math.min(100, elapsed * 100 / MOTION_MAX_MS));
                if (elapsed >= MOTION_MAX_MS) {
                    // At the cap the clip is finished and kept only if the finger is still on the
                    // button; no further tick is posted.
                    finishRecording(motionInside);
                    return;
                }
                handler.postDelayed(this, 100L);
            } else {
                fragment.updateRecordTime(elapsed);
                handler.postDelayed(this, 1000L);
            }
        }
    };

    /**
     * A saved state overrides initialMode and restores the facing; the camera is not opened here.
     */
    public CameraController(CameraFragment fragment, Bundle savedState, ViewGroup previewContainer, int initialMode) {
        this.fragment = fragment;
        this.activity = fragment.getActivity();
        this.previewContainer = previewContainer;
        this.mode = initialMode;
        this.collageManager = new CollageManager(activity);
        if (savedState != null) {
            mode = savedState.getInt("camera_mode", initialMode);
            front = savedState.getBoolean("camera_front", false);
        }
    }

    /** Puts the preview view in its container; calls nothing back on the page. */
    public void initialize() {
        // Must run before any render, tap or setter that touches previewView.
        previewView = new CameraPreviewView(activity, this);
        previewContainer.addView(previewView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    // ---- lifecycle ----

    public void onStart() {
    }

    public void onStop() {
        // A pending countdown must not fire after the page stops.
        cancelTimer();
    }

    public void onResume() {
        resumed = true;
        // the camera settings screen may have changed touch-to-shoot or HDR meanwhile
        fragment.updateTouchButton();
        fragment.updateHdrButton(false);
        // Opens only if the page is also shown; onShow covers the opposite order of these two
        // calls.
        if (shown) {
            openCamera();
        }
    }

    public void onPause() {
        resumed = false;
        if (recorder != null) {
            // A running video is kept and a running motion clip is dropped before the camera is
            // released.
            finishRecording(!recordingMotion);
        }
        closeCamera();
    }

    public void onShow() {
        shown = true;
        if (resumed) {
            openCamera();
        }
    }

    public void onHide() {
        shown = false;
        cancelTimer();
        closeCamera();
    }

    public void onDestroy() {
        closeCamera();
        // shutdown still runs saves already queued but accepts no new work.
        worker.shutdown();
    }

    /** The page stays in portrait: nothing changes. */
    public void onConfigurationChanged() {
    }

    public void saveInstanceState(Bundle bundle) {
        bundle.putInt("camera_mode", mode);
        bundle.putBoolean("camera_front", front);
    }

    /** The preview's focus ring takes the theme's emphasis colour. */
    public void applyTheme() {
        if (activity instanceof CustomThemeActivity) {
            previewView.setRingColor(((CustomThemeActivity) activity).getEmphasisColor());
        }
    }

    // ---- the device ----

    private void openCamera() {
        // Opening twice does nothing, so onResume and onShow may both call this.
        if (camera != null) {
            return;
        }
        int cameraId = chooseCamera();
        try {
            // Camera.open throws when the camera is busy or absent; that case, like a device with
            // no camera, asks the page for its exit dialog.
            camera = cameraId < 0 ? null : Camera.open(cameraId);
        } catch (RuntimeException e) {
            DebugLog.error("CameraController", "open", e);
            camera = null;
        }
        if (camera == null) {
            fragment.showExitDialog();
            return;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        front = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
        sensorOrientation = info.orientation;
        Camera.Parameters params = camera.getParameters();
        Camera.Size best = null;
        // Picks the supported preview size with the most pixels, so 1920x1080 wins over 1280x720.
        // The same size later serves frame-based photos and video.
        for (Camera.Size size : params.getSupportedPreviewSizes()) {
            if (best == null || size.width * size.height > best.width * best.height) {
                best = size;
            }
        }
        if (best != null) {
            params.setPreviewSize(best.width, best.height);
        }
        // The size is set on its own first; applyParameters then reads the parameters back and
        // sets the rest.
        camera.setParameters(params);
        applyParameters();
        // The working size is read back from the device, which also covers the case where best
        // stayed null.
        Camera.Size size = camera.getParameters().getPreviewSize();
        previewWidth = size.width;
        previewHeight = size.height;
        try {
            if (surfaceTexture == null) {
                // The preview needs a target to run, but this texture's image is never drawn;
                // frames are shown from the preview callback instead.
                surfaceTexture = new SurfaceTexture(0);
            }
            camera.setPreviewTexture(surfaceTexture);
        } catch (IOException e) {
            DebugLog.error("CameraController", "preview", e);
        }
        camera.setDisplayOrientation(displayRotation());
        // Every frame now reaches onPreviewFrame, which stores and renders it.
        camera.setPreviewCallback(this);
        camera.startPreview();
        // With the preview running, the view aspect, the collage ratio and the page layout follow
        // the new frame size.
        updatePreview();
        fragment.refreshUi();
        fragment.updatePreviewLayout();
        fragment.fadeOutMask();
    }

    /** The wanted camera (back, front or external); -1 when the device has none. */
    private int chooseCamera() {
        int count = Camera.getNumberOfCameras();
        int wanted = front ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        // External means camera id 2 when more than two cameras exist. Otherwise the wanted facing
        // is matched, and with no match the first camera is used: three cameras with external set
        // give 2, and a single back camera asked for front gives 0.
        if (external && count > 2) {
            return 2;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < count; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == wanted) {
                return i;
            }
        }
        return count > 0 ? 0 : -1;
    }

    private void closeCamera() {
        if (camera != null) {
            // The callback is cleared first so that no frame arrives for a released camera.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        lastFrame = null;
    }

    private void reopenCamera() {
        // Reopens only an open camera, so a facing change made while the page is hidden takes
        // effect on the next open.
        if (camera != null) {
            closeCamera();
            openCamera();
        }
    }

    /**
     * Pushes the stored flash, white balance, ISO, exposure and zoom onto the device, skipping
     * flash and white-balance values the device does not list. It runs after each setter and on
     * every open, so the settings survive reopening.
     */
    private void applyParameters() {
        if (camera == null) {
            return;
        }
        Camera.Parameters params = camera.getParameters();
        List<String> flashModes = params.getSupportedFlashModes();
        if (flashModes != null && flashModes.contains(CAMERA_FLASH_MODES[flashIndex])) {
            params.setFlashMode(CAMERA_FLASH_MODES[flashIndex]);
        }
        if (whiteBalance != null && params.getSupportedWhiteBalance() != null
                && params.getSupportedWhiteBalance().contains(whiteBalance)) {
            params.setWhiteBalance(whiteBalance);
        }
        if (iso != null) {
            // ISO goes out under the raw iso key without any supported-list check; setIso has
            // already matched the device's naming where it could.
            params.set("iso", iso);
        }
        // Clamped to the device range: index 5 on a device with -3..3 becomes 3.
        params.setExposureCompensation(Math.max(params.getMinExposureCompensation(),
                Math.min(params.getMaxExposureCompensation(), exposureIndex)));
        if (params.isZoomSupported()) {
            // Zoom 0.5 on a device whose largest zoom step is 30 gives step 15.
            params.setZoom(Math.round(zoom * params.getMaxZoom()));
        }
        try {
            // A rejected set is only logged.
            camera.setParameters(params);
        } catch (RuntimeException e) {
            DebugLog.error("CameraController", "parameters", e);
        }
    }

    private boolean hardwareZoom() {
        return camera != null && camera.getParameters().isZoomSupported();
    }

    /** How far the frames are turned to show upright on the portrait screen. */
    private int displayRotation() {
        // Back camera: the sensor orientation itself, for example 90. Front camera: mirrored, so
        // 270 gives 90 and 90 gives 270.
        return front ? (360 - sensorOrientation) % 360 : sensorOrientation;
    }

    /** How far a picture is turned to be upright as the device is held. */
    private int pictureRotation() {
        // Back camera with sensor 90 held at 90 gives 180; front camera with sensor 270 held at 90
        // gives (270 - 90 + 360) % 360 = 180.
        return front ? (sensorOrientation - deviceOrientation + 360) % 360 : (sensorOrientation + deviceOrientation) % 360;
    }

    /**
     * NV21 needs width*height luma bytes plus half as many chroma bytes, so a 640x480 frame needs
     * 460800 bytes; shorter buffers, or frames before a size is known, are ignored.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        if (data == null || previewWidth == 0 || data.length < previewWidth * previewHeight * 3 / 2) {
            return;
        }
        lastFrame = data;
        renderPreview();
    }

    private void renderPreview() {
        if (lastFrame == null) {
            return;
        }
        // The frame is sampled down, turned upright, digitally zoomed when the lens cannot zoom,
        // and filtered without the picture-only HDR step.
        int step = Math.max(1, previewWidth / PREVIEW_WIDTH);
        Bitmap frame = frameToBitmap(lastFrame, previewWidth, previewHeight, step, displayRotation(), front);
        frame = digitalZoom(frame, digitalZoomValue(), false);
        previewView.setFrame(buildFilter(false).apply(frame));
    }

    // ---- pixels ----

    /** The NV21 frame as an ARGB bitmap, every step-th pixel, turned by rotation and mirrored if asked. */
    public static Bitmap frameToBitmap(byte[] nv21, int width, int height, int step, int rotation, boolean mirror) {
        int w = width / step;
        int h = height / step;
        // A quarter turn swaps the output sides, so 320x240 samples become a 240x320 bitmap.
        boolean swap = rotation == 90 || rotation == 270;
        int ow = swap ? h : w;
        int oh = swap ? w : h;
        int[] out = new int[w * h];
        int frameSize = width * height;
        for (int y = 0; y < h; y++) {
            int sy = y * step;
            for (int x = 0; x < w; x++) {
                int sx = x * step;
                int luma = nv21[sy * width + sx] & 0xff;
                // Each 2x2 pixel block shares one chroma pair stored after the luma plane, V
                // first; row sy/2 and the even column select it.
                int uv = frameSize + (sy >> 1) * width + (sx & ~1);
                int v = (nv21[uv] & 0xff) - 128;
                int u = (nv21[uv + 1] & 0xff) - 128;
                // The usual YUV-to-RGB factors, with each channel clamped to 0..255.
                int r = clamp(luma + 1.402f * v);
                int g = clamp(luma - 0.344f * u - 0.714f * v);
                int b = clamp(luma + 1.772f * u);
                int tx;
                int ty;
                // Places sample (x, y) where a clockwise turn puts it; at 90 the first row becomes
                // the last column.
                if (rotation == 90) {
                    tx = h - 1 - y;
                    ty = x;
                } else if (rotation == 180) {
                    tx = w - 1 - x;
                    ty = h - 1 - y;
                } else if (rotation == 270) {
                    tx = y;
                    ty = w - 1 - x;
                } else {
                    tx = x;
                    ty = y;
                }
                // Mirroring flips columns after the turn, matching the front camera's mirrored
                // view.
                if (mirror) {
                    tx = ow - 1 - tx;
                }
                out[ty * ow + tx] = 0xff000000 | (r << 16) | (g << 8) | b;
            }
        }
        // The copy makes the bitmap mutable, so a Canvas can later draw stickers onto it.
        return Bitmap.createBitmap(out, ow, oh, Bitmap.Config.ARGB_8888).copy(Bitmap.Config.ARGB_8888, true);
    }

    private static int clamp(float value) {
        return value < 0 ? 0 : value > 255 ? 255 : (int) value;
    }

    /** The zoom left to the pixels: all of it without a zooming lens, else none. */
    private float digitalZoomValue() {
        return hardwareZoom() ? 0f : zoom;
    }

    /** Digital zoom: crops the middle of the picture (scaled back to its size for a photo). */
    private static Bitmap digitalZoom(Bitmap bitmap, float zoom, boolean keepSize) {
        if (zoom <= 0f) {
            return bitmap;
        }
        // Zoom 0..1 maps to a factor of 1..4: zoom 0.5 gives 2.5, so a 320x240 bitmap is cut to
        // its middle 128x96.
        float factor = 1f + 3f * zoom;
        int w = Math.max(1, Math.round(bitmap.getWidth() / factor));
        int h = Math.max(1, Math.round(bitmap.getHeight() / factor));
        Bitmap cropped = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - w) / 2, (bitmap.getHeight() - h) / 2, w, h);
        // The preview keeps the small crop, while a photo is scaled back up so that zoom never
        // shrinks the saved size.
        return keepSize ? Bitmap.createScaledBitmap(cropped, bitmap.getWidth(), bitmap.getHeight(), true) : cropped;
    }

    /** The live filter, beauty and, for photos, the picture effects, in that order. */
    private GPUImageFilter buildFilter(boolean picture) {
        // A new group is built on every call, so any switch change shows on the next render.
        GPUImageFilterGroup group = new GPUImageFilterGroup();
        if (liveFilter != null) {
            group.addFilter(liveFilter);
        }
        if (beauty && mode == MODE_PHOTO) {
            group.addFilter(new GPUImageBeautyFilter());
        }
        // Beauty depends only on photo mode; HDR, tilt-shift and vignette also need
        // ImageEffectManager enabled, and HDR is added only for the saved picture, never the
        // preview.
        if (mode == MODE_PHOTO && ImageEffectManager.getInstance().isEnabled()) {
            if (isHdrEnabled() && picture) {
                group.addFilter(new GPUImageHDRFilter());
            }
            if (tiltShift != 0) {
                GPUImageTiltShiftFilter filter = new GPUImageTiltShiftFilter(tiltShift);
                filter.setFocus(tiltX, tiltY);
                filter.setFocusSize(tiltSize);
                group.addFilter(filter);
            }
            if (vignette) {
                group.addFilter(new GPUImageVignetteFilter());
            }
        }
        return group;
    }

    /** Crops the middle of the picture to the width / height ratio. */
    private static Bitmap cropToRatio(Bitmap bitmap, float ratio) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // A picture too wide for the ratio loses width, otherwise height: 400x300 at ratio 1 keeps
        // a centred 300x300.
        if ((float) w / h > ratio) {
            w = Math.max(1, Math.round(h * ratio));
        } else {
            h = Math.max(1, Math.round(w / ratio));
        }
        return Bitmap.createBitmap(bitmap, (bitmap.getWidth() - w) / 2, (bitmap.getHeight() - h) / 2, w, h);
    }

    /** Width / height of the whole picture: the frame's, or the chosen square or 3:4 ratio. */
    private float pictureRatio() {
        // A quarter-turned frame is measured with its sides swapped, so a 1920x1080 frame turned
        // 90 gives 0.5625.
        boolean swap = displayRotation() % 180 != 0;
        float frameRatio = previewWidth == 0 ? 0.75f
                : swap ? (float) previewHeight / previewWidth : (float) previewWidth / previewHeight;
        if (CameraSettings.isSquareRatio()) {
            return 1f;
        } else if (CameraSettings.isThreeFourRatio()) {
            // 3:4 follows the frame's orientation: portrait frames give 0.75 and landscape frames
            // 4/3.
            return frameRatio < 1f ? 0.75f : 4f / 3f;
        }
        return frameRatio;
    }

    // ---- photos ----

    /** What a shot needs, taken on the main thread when the shutter fires. */
    private static class Shot {
        /**
         * Two possible sources: jpeg stays null unless the device delivered bytes, and frame is
         * the fallback.
         */
        byte[] frame;
        byte[] jpeg;
        int width;
        int height;
        int rotation;
        boolean mirror;
        float zoom;
        GPUImageFilter filter;
        Bitmap stickers;
        /**
         * 0 means no crop.
         */
        float cropRatio;
        boolean collage;
        Location location;
    }

    /** Photo: shoots (after the timer); video: starts or stops recording; motion: starts a clip. */
    public void takePicture(boolean motion) {
        if (motion) {
            // Motion clips start here, but the touch release or the 5 s cap finishes them.
            if (isMotionMode()) {
                startRecording(true);
            }
        } else if (isVideoMode()) {
            // In video mode the shutter toggles recording.
            if (recorder != null) {
                finishRecording(true);
            } else {
                startRecording(false);
            }
        } else if (!isMotionMode() && !isTimerRunning()) {
            // The timer setting is seconds held as text; 0 shoots at once.
            int seconds = Integer.parseInt(CameraSettings.getTimerValue());
            if (seconds > 0) {
                startTimer(seconds);
            } else {
                capture(false);
            }
        }
    }

    /** A long press on the shutter shoots at once, without the timer. */
    public boolean onShutterLongClick() {
        if (mode != MODE_PHOTO) {
            return false;
        }
        // Drops any countdown first so that the timed shot does not fire as a second picture.
        cancelTimer();
        capture(false);
        return true;
    }

    /** A photo while a video records, from the latest frame. */
    public void takeSnapshot() {
        // Only during a video, not a motion clip; a snapshot skips the device shutter, the
        // collage, the ratio crop and the stickers.
        if (recorder != null && !recordingMotion) {
            capture(true);
        }
    }

    /** A touch-to-shoot tap. */
    public void requestCapture() {
        takePicture(false);
    }

    private void startTimer(int seconds) {
        pendingShot = new Runnable() {
            @Override
            public void run() {
                pendingShot = null;
                capture(false);
            }
        };
        // The shot is posted on this controller's handler, while the page's handler receives only
        // the first tick, with the seconds in arg1.
        handler.postDelayed(pendingShot, seconds * 1000L);
        fragment.getUiHandler().sendMessage(fragment.getUiHandler().obtainMessage(MSG_COUNTDOWN_TICK, seconds, 0));
    }

    public boolean isTimerRunning() {
        return pendingShot != null;
    }

    public void cancelTimer() {
        if (pendingShot != null) {
            handler.removeCallbacks(pendingShot);
            pendingShot = null;
            // Removes queued ticks and resets the displayed countdown to 0, but only when a timer
            // was set.
            fragment.getUiHandler().removeMessages(MSG_COUNTDOWN_TICK);
            fragment.updateCountdown(0);
        }
    }

    /**
     * Every setting is read here on the main thread into a Shot, so later changes to filter, zoom
     * or facing cannot alter a picture already taken.
     */
    private void capture(boolean snapshot) {
        // Without a frame there is nothing to fall back on, so the shot is skipped silently.
        if (camera == null || lastFrame == null) {
            return;
        }
        final Shot shot = new Shot();
        shot.frame = lastFrame;
        shot.width = previewWidth;
        shot.height = previewHeight;
        shot.rotation = pictureRotation();
        shot.mirror = front;
        shot.zoom = digitalZoomValue();
        shot.filter = buildFilter(true);
        shot.collage = !snapshot && collageManager.isCollageMode();
        // The collage manager gets the current picture ratio before its cell ratio is asked for.
        collageManager.setPictureRatio(pictureRatio());
        // Crop ratio: the collage cell's in a collage, else the chosen square or 3:4 ratio, else 0
        // for none; snapshots are never cropped.
        shot.cropRatio = shot.collage ? collageManager.getAspectRatio(deviceOrientation)
                : !snapshot && (CameraSettings.isSquareRatio() || CameraSettings.isThreeFourRatio()) ? pictureRatio() : 0f;
        shot.location = CameraSettings.isPositionEnabled() ? fragment.getLastLocation() : null;
        // Stickers are drawn only from a visible, laid-out canvas view that holds at least one
        // item, at that view's size.
        if (!snapshot && emojiCanvasView != null && emojiCanvasView.getVisibility() == View.VISIBLE
                && !emojiCanvasView.getBeans().isEmpty() && emojiCanvasView.getWidth() > 0) {
            shot.stickers = Bitmap.createBitmap(emojiCanvasView.getWidth(), emojiCanvasView.getHeight(), Bitmap.Config.ARGB_8888);
            emojiCanvasView.drawInto(new Canvas(shot.stickers), emojiCanvasView.getWidth(), emojiCanvasView.getHeight());
        }
        if (snapshot) {
            process(shot);
            return;
        }
        try {
            // Only the JPEG callback is given; the preview is restarted inside it because
            // takePicture stops the preview.
            camera.takePicture(null, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera cam) {
                    if (data != null && data.length > 0) {
                        shot.jpeg = data;
                    }
                    cam.startPreview();
                    process(shot);
                }
            });
        } catch (RuntimeException e) {
            // If the device refuses to shoot, the picture is built from the last frame instead.
            process(shot);
        }
    }

    /** Computes the picture on the worker thread, then hands it to the main thread. */
    private void process(final Shot shot) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap picture = null;
                // The device JPEG is turned and, for the front camera, mirrored, so it matches
                // what the frame path produces.
                if (shot.jpeg != null) {
                    Bitmap decoded = BitmapFactory.decodeByteArray(shot.jpeg, 0, shot.jpeg.length);
                    if (decoded != null) {
                        Matrix m = new Matrix();
                        m.postRotate(shot.rotation);
                        if (shot.mirror) {
                            m.postScale(-1, 1);
                        }
                        picture = Bitmap.createBitmap(decoded, 0, 0, decoded.getWidth(), decoded.getHeight(), m, true);
                    }
                }
                // Fallback: the full-resolution frame (step 1) when there was no JPEG or it did
                // not decode.
                if (picture == null) {
                    picture = frameToBitmap(shot.frame, shot.width, shot.height, 1, shot.rotation, shot.mirror);
                }
                // Order: zoom, filters, stickers stretched over the whole picture, then the ratio
                // crop, so stickers are placed on the uncropped picture.
                picture = shot.filter.apply(digitalZoom(picture, shot.zoom, true));
                if (shot.stickers != null) {
                    new Canvas(picture).drawBitmap(shot.stickers, null, new Rect(0, 0, picture.getWidth(), picture.getHeight()), null);
                }
                if (shot.cropRatio > 0f) {
                    picture = cropToRatio(picture, shot.cropRatio);
                }
                final Bitmap result = picture;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onPictureReady(shot, result);
                    }
                });
            }
        });
    }

    private void onPictureReady(final Shot shot, Bitmap picture) {
        // A collage cell goes to the collage manager; only a non-null joined picture is saved,
        // otherwise the next cell is set up.
        if (shot.collage) {
            Bitmap joined = collageManager.addShot(picture);
            fragment.updateCollage();
            if (joined == null) {
                scheduleNextCollageShot();
                return;
            }
            picture = joined;
        }
        final Bitmap result = picture;
        // For an image-capture request the caller's EXTRA_OUTPUT Uri is read here on the main
        // thread; null means the picture goes to the save folder.
        final Uri output = fragment.isImageCaptureIntent()
                ? (Uri) activity.getIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT) : null;
        worker.execute(new Runnable() {
            @Override
            public void run() {
                final Uri saved = save(result, output, shot.location);
                // A failed save gives no thumbnail, broadcast or result; the error is already
                // logged.
                if (saved == null) {
                    return;
                }
                // A one-eighth thumbnail, at least 1 pixel per side: 4000x3000 gives 500x375.
                final Bitmap thumb = Bitmap.createScaledBitmap(result, Math.max(1, result.getWidth() / 8),
                        Math.max(1, result.getHeight() / 8), true);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onSaved(saved, thumb, false);
                    }
                });
            }
        });
    }

    /** After a collage cell: the next cell after the set delay, with the other camera if switching is on. */
    private void scheduleNextCollageShot() {
        if (PrefUtils.isCollageSwitchOn()) {
            switchCamera();
        }
        // With no delay set, the next cell waits for a shutter press.
        int delay = PrefUtils.getCollageDelay();
        if (delay > 0 && !isTimerRunning()) {
            startTimer(delay);
        }
    }

    /** Writes the JPEG (to the caller's output Uri, else the save folder); returns its Uri, or null. */
    private Uri save(Bitmap picture, Uri output, Location location) {
        try {
            if (output != null) {
                // Quality 95 either way; a picture written to the caller's Uri gets no location
                // tag and no media scan.
                try (OutputStream out = activity.getContentResolver().openOutputStream(output)) {
                    picture.compress(Bitmap.CompressFormat.JPEG, 95, out);
                }
                return output;
            }
            File file = newMediaFile("IMG_", ".jpg");
            try (OutputStream out = new FileOutputStream(file)) {
                picture.compress(Bitmap.CompressFormat.JPEG, 95, out);
            }
            if (location != null) {
                geoTag(file, location);
            }
            // The scan adds the new file to the media store so gallery apps can list it.
            MediaScannerConnection.scanFile(activity, new String[]{file.getAbsolutePath()}, new String[]{"image/jpeg"}, null);
            return Uri.fromFile(file);
        } catch (IOException | RuntimeException e) {
            DebugLog.error("CameraController", "save", e);
            return null;
        }
    }

    private static File newMediaFile(String prefix, String suffix) {
        File dir = new File(CameraSettings.getSavePath());
        dir.mkdirs();
        // Names are the prefix plus the time to the second; a clash appends _1, _2 and so on, so
        // two shots in the same second both survive.
        String name = prefix + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        File file = new File(dir, name + suffix);
        for (int i = 1; file.exists(); i++) {
            file = new File(dir, name + "_" + i + suffix);
        }
        return file;
    }

    private static void geoTag(File file, Location location) throws IOException {
        ExifInterface exif = new ExifInterface(file.getAbsolutePath());
        // Only latitude, longitude and their hemisphere letters are written.
        exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, dms(location.getLatitude()));
        exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, location.getLatitude() >= 0 ? "N" : "S");
        exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, dms(location.getLongitude()));
        exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, location.getLongitude() >= 0 ? "E" : "W");
        exif.saveAttributes();
    }

    private static String dms(double value) {
        // The sign is carried by the hemisphere letter, so the value is made positive: 12.5 gives
        // 12/1,30/1,0/1000, with seconds stored as thousandths.
        value = Math.abs(value);
        int degrees = (int) value;
        int minutes = (int) ((value - degrees) * 60);
        long seconds = Math.round((value - degrees - minutes / 60.0) * 3600 * 1000);
        return degrees + "/1," + minutes + "/1," + seconds + "/1000";
    }

    /** A picture or clip was saved: the thumbnail, the gallery refresh, and the caller's result. */
    private void onSaved(Uri uri, Bitmap thumb, boolean video) {
        if (thumb != null) {
            fragment.setGalleryBitmapRotated(thumb, 0);
        }
        // The broadcast is limited to this package, so only the app's own receivers hear it.
        activity.sendBroadcast(new Intent(ACTION_UPDATE_GALLERY_ICON).setPackage(activity.getPackageName()));
        // Photos in the share, edit or edit-publish flows go to the editor with their Uri; a plain
        // edit sets no action.
        if (!video && (fragment.isShareCapture() || fragment.isEditCapture() || fragment.isEditPublishCapture())) {
            Intent edit = new Intent().setClassName(activity, EDITOR).setData(uri)
                    .putExtra("degree", 0).putExtra("isPrivate", false)
                    .putExtra("com.jb.zcamera.extra.FUNCTION_ID", fragment.getFunctionId())
                    .putExtra("com.jb.zcamera.extra.TOPIC_ID", fragment.getTopicId());
            if (fragment.isShareCapture()) {
                edit.setAction("com.talsabex.camera.action.IAMGE_EDIT_AND_SHARE");
            } else if (fragment.isEditPublishCapture()) {
                edit.setAction("com.talsabex.camera.action.IAMGE_EDIT_AND_PUBLISH");
            }
            fragment.startActivityForResult(edit, RC_EDIT_REQUEST);
        } else if (fragment.isAnyCaptureIntent()) {
            activity.sendBroadcast(new Intent(ACTION_ACTIVITY_RESULT).setPackage(activity.getPackageName())
                    .putExtra("data", uri));
        }
    }

    // ---- video and motion ----

    private void startRecording(boolean motion) {
        if (camera == null || recorder != null) {
            return;
        }
        recordFile = newMediaFile(motion ? "MOT_" : "VID_", ".mp4");
        recorder = new MediaRecorder();
        try {
            // The camera is unlocked for the recorder here and locked again in releaseRecorder;
            // the calls keep MediaRecorder's required order of sources, format, encoders, then
            // size and output.
            camera.unlock();
            recorder.setCamera(camera);
            // Motion clips are silent; a video records sound only when the microphone permission
            // is granted.
            boolean audio = !motion && activity.checkSelfPermission(Manifest.permission.RECORD_AUDIO)
                    == PackageManager.PERMISSION_GRANTED;
            if (audio) {
                recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            }
            recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            if (audio) {
                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            }
            // The video uses the preview size chosen in openCamera.
            recorder.setVideoSize(previewWidth, previewHeight);
            recorder.setOrientationHint(pictureRotation());
            recorder.setOutputFile(recordFile.getAbsolutePath());
            recorder.prepare();
            recorder.start();
        } catch (IOException | RuntimeException e) {
            DebugLog.error("CameraController", "record", e);
            // On failure the recorder is released and the camera relocked, and the page never
            // enters the recording UI.
            releaseRecorder();
            return;
        }
        // State is set only after start succeeds, so elapsed time counts from this point.
        recordingMotion = motion;
        paused = false;
        pausedTotal = 0;
        recordStart = SystemClock.elapsedRealtime();
        fragment.setRecordingUi(true);
        if (motion) {
            fragment.updateRecordProgress(0);
            fragment.scheduleRecordingHint();
        } else {
            fragment.updateRecordTime(0);
        }
        // The first tick comes one period later, after the 0 just shown.
        handler.postDelayed(recordTicker, motion ? 100L : 1000L);
    }

    private long recordedMillis() {
        // While paused the clock stops at pausedAt: started at 0, paused from 2000 to 5000, now at
        // 8000 gives 8000 - 0 - 3000 = 5000.
        long end = paused ? pausedAt : SystemClock.elapsedRealtime();
        return end - recordStart - pausedTotal;
    }

    /** Stops recording; keeps the file when asked and the recorder wrote one, else deletes it. */
    private void finishRecording(boolean keep) {
        if (recorder == null) {
            return;
        }
        handler.removeCallbacks(recordTicker);
        try {
            // stop throws when no valid data was recorded, for example right after start; that
            // recording is then dropped.
            recorder.stop();
        } catch (RuntimeException e) {
            keep = false;
        }
        boolean motion = recordingMotion;
        releaseRecorder();
        fragment.setRecordingUi(false);
        File file = recordFile;
        // An empty file is deleted even when keep is true.
        if (keep && file.length() > 0) {
            MediaScannerConnection.scanFile(activity, new String[]{file.getAbsolutePath()}, new String[]{"video/mp4"}, null);
            onSaved(Uri.fromFile(file), null, true);
        } else {
            file.delete();
        }
        if (motion) {
            fragment.updateRecordProgress(0);
        }
    }

    private void releaseRecorder() {
        if (recorder != null) {
            // reset and release free the recorder, and the lock hands the camera back for preview
            // and pictures.
            recorder.reset();
            recorder.release();
            recorder = null;
        }
        paused = false;
        if (camera != null) {
            camera.lock();
        }
    }

    public void togglePause() {
        // Motion clips cannot be paused.
        if (recorder == null || recordingMotion) {
            return;
        }
        // Resuming adds the pause length to pausedTotal: paused at 4000 and resumed at 6500 adds
        // 2500.
        if (paused) {
            recorder.resume();
            pausedTotal += SystemClock.elapsedRealtime() - pausedAt;
            paused = false;
        } else {
            recorder.pause();
            pausedAt = SystemClock.elapsedRealtime();
            paused = true;
        }
        fragment.updatePauseButton(paused);
    }

    public boolean isRecording() {
        // A paused video counts as paused, not as recording.
        return recorder != null && !paused;
    }

    public boolean isRecordingPaused() {
        return recorder != null && paused;
    }

    public boolean isMotionTouchInside() {
        return motionInside;
    }

    public void onMotionTouchEnter() {
        motionInside = true;
    }

    public void onMotionTouchExit() {
        motionInside = false;
    }

    /** The finger left the motion button: the clip is saved if it lifted inside, else dropped. */
    public void onMotionTouchRelease() {
        if (recorder != null && recordingMotion) {
            finishRecording(motionInside);
        }
        // Cleared afterwards, so the next clip counts as outside until onMotionTouchEnter.
        motionInside = false;
    }

    // ---- modes ----

    public void switchToVideoMode() {
        setMode(MODE_VIDEO, false);
    }

    public void switchToPhotoMode() {
        setMode(MODE_PHOTO, false);
    }

    public void switchToMotionMode() {
        setMode(MODE_MOTION, false);
    }

    public void switchToBeautyMode() {
        setMode(MODE_PHOTO, true);
    }

    private void setMode(int newMode, boolean beautyOn) {
        // Before the mode changes, a running video is kept, a running motion clip is dropped and
        // any countdown ends.
        if (recorder != null) {
            finishRecording(!recordingMotion);
        }
        cancelTimer();
        mode = newMode;
        // Only switchToBeautyMode turns beauty on; every other mode switch turns it off.
        beauty = beautyOn;
        if (mode == MODE_PHOTO) {
            fragment.enableImageEffect();
        } else {
            fragment.disableImageEffect();
        }
        fragment.updateBeautyButton();
        fragment.updatePreviewLayout();
        fragment.fadeOutMask();
        // Re-renders the last frame at once, so the new mode's filter chain shows without waiting
        // for the next frame.
        renderPreview();
    }

    public int getMode() {
        return mode;
    }

    public boolean isVideoMode() {
        return mode == MODE_VIDEO;
    }

    public boolean isMotionMode() {
        return mode == MODE_MOTION;
    }

    public boolean isVideoOrMotionMode() {
        return mode == MODE_VIDEO || mode == MODE_MOTION;
    }

    public boolean isBeautyMode() {
        return beauty;
    }

    // ---- camera choice and flash ----

    public void switchCamera() {
        // Ignored while recording, since the recorder holds the camera.
        if (recorder != null) {
            return;
        }
        front = !front;
        external = false;
        // If the camera is closed, the new facing applies on the next open.
        reopenCamera();
    }

    public void useFrontFacing() {
        front = true;
        external = false;
        reopenCamera();
    }

    public void useExternalFacing() {
        // front is left as it is, so chooseCamera falls back to that facing when there is no third
        // camera.
        external = true;
        reopenCamera();
    }

    /** The next flash mode the device has: off, on, auto, torch. */
    public void switchFlashMode() {
        List<String> supported = camera != null ? camera.getParameters().getSupportedFlashModes() : null;
        // Tries the following indexes in turn and takes the first the device lists, with off
        // always accepted. From off, on a device listing only off and torch, on and auto are
        // skipped and torch is chosen; with no camera the list is null and the cycle lands on off.
        for (int i = 1; i <= FLASH_MODES.length; i++) {
            int next = (flashIndex + i) % FLASH_MODES.length;
            if (next == 0 || (supported != null && supported.contains(CAMERA_FLASH_MODES[next]))) {
                flashIndex = next;
                break;
            }
        }
        applyParameters();
        fragment.showFlashMessage(getFlashMode(), true);
    }

    public String getFlashMode() {
        return FLASH_MODES[flashIndex];
    }

    /** The front camera has no flash: its light is the screen. */
    public boolean isScreenLightMode() {
        return front;
    }

    // ---- effects ----

    public boolean isHdrEnabled() {
        // HDR is stored in CameraSettings, so enabled and selected read the same value.
        return CameraSettings.isHdrOn();
    }

    public boolean isHdrSelected() {
        return CameraSettings.isHdrOn();
    }

    /** HDR is computed on the picture's pixels, so every device has it. */
    public boolean isHdrSupported() {
        return true;
    }

    public void setHdr(boolean on) {
        CameraSettings.setHdrOn(on);
    }

    public boolean isGridOn() {
        return grid;
    }

    public void setGridEnabled(boolean on) {
        grid = on;
        // Only the view shows the grid; capture never draws it into the picture.
        previewView.setGridVisible(on);
    }

    public boolean isVignetteOn() {
        return vignette;
    }

    public void toggleVignette() {
        vignette = !vignette;
        fragment.updateVignetteButton(true);
        renderPreview();
    }

    public boolean isTiltShiftRadial() {
        return tiltShift == GPUImageTiltShiftFilter.RADIAL;
    }

    public boolean isTiltShiftLinear() {
        return tiltShift == GPUImageTiltShiftFilter.LINEAR;
    }

    /** Off, round, band, off. The first time it turns on, the page shows the tip. */
    public void toggleTiltShift() {
        // Cycles 0, 1, 2 and back to 0; the tip is checked only when the new value equals RADIAL.
        tiltShift = (tiltShift + 1) % 3;
        fragment.updateTiltShiftButton(true);
        if (tiltShift == GPUImageTiltShiftFilter.RADIAL && TiltShiftHelper.isTipEnabled()) {
            fragment.showTiltShiftTip();
        }
        renderPreview();
    }

    /** The tip only explains; tilt-shift is already on. */
    public void onTiltShiftTipDismissed() {
    }

    public boolean isFilterOn() {
        return filterOn;
    }

    /** The index-th filter after "Original" (-1: none). */
    public void setFilter(int realFilterIndex) {
        // Each choice creates a new filter instance; any negative index clears it.
        liveFilter = realFilterIndex >= 0 ? FilterPresets.newFilter(activity, realFilterIndex) : null;
        filterOn = liveFilter != null;
        renderPreview();
    }

    /** A swipe is about to change the filter: a countdown for the old one stops. */
    public void prepareFilterSwitch() {
        cancelTimer();
    }

    public void setEmojiCanvasView(PhotoStickerCanvasEditEmojiView emojiCanvasView) {
        this.emojiCanvasView = emojiCanvasView;
    }

    // ---- keys, focus, zoom ----

    public void onFocusKey(boolean down) {
        if (down && camera != null) {
            // A hardware focus key focuses on the middle of the preview.
            focus(previewView.getWidth() / 2f, previewView.getHeight() / 2f);
        }
    }

    /**
     * In photo mode a tap moves the tilt-shift focus when tilt-shift is on, else shoots when
     * touch-to-shoot is set; otherwise it focuses. A tap at 540,960 on a 1080x1920 preview sets
     * the tilt focus to 0.5,0.5.
     */
    @Override
    public void onPreviewTap(float x, float y) {
        if (tiltShift != 0 && mode == MODE_PHOTO) {
            tiltX = x / Math.max(1, previewView.getWidth());
            tiltY = y / Math.max(1, previewView.getHeight());
            renderPreview();
        } else if (CameraSettings.isTouchCapture() && mode == MODE_PHOTO) {
            fragment.onCaptureRequested();
        } else {
            focus(x, y);
        }
    }

    @Override
    public void onPreviewScale(float factor) {
        if (tiltShift != 0 && mode == MODE_PHOTO) {
            // A pinch scales the tilt band within 0.05..0.6, so 0.2 pinched by 1.5 becomes 0.3.
            tiltSize = Math.max(0.05f, Math.min(0.6f, tiltSize * factor));
            renderPreview();
        } else {
            // Otherwise the pinch factor minus 1 is added to zoom, so a factor of 1.2 adds 0.2.
            setZoom(zoom + (factor - 1f));
        }
    }

    /** Focuses on the tapped point of the preview. */
    private void focus(float x, float y) {
        if (camera == null) {
            return;
        }
        previewView.showFocus(x, y);
        Camera.Parameters params = camera.getParameters();
        // toView maps the driver's focus space, -1000..1000 on each axis, to view pixels: mirror
        // for the front camera, turn by the display rotation, scale 2000 units to the view size,
        // then shift to the view centre. Its inverse takes the tap back into that space.
        if (params.getMaxNumFocusAreas() > 0 && previewView.getWidth() > 0) {
            Matrix toView = new Matrix();
            toView.setScale(front ? -1 : 1, 1);
            toView.postRotate(displayRotation());
            toView.postScale(previewView.getWidth() / 2000f, previewView.getHeight() / 2000f);
            toView.postTranslate(previewView.getWidth() / 2f, previewView.getHeight() / 2f);
            Matrix toSensor = new Matrix();
            toView.invert(toSensor);
            float[] point = {x, y};
            toSensor.mapPoints(point);
            // The centre is clamped to ±900 so the 200-unit square stays within ±1000; a tap at
            // the view centre gives a square from -100 to 100.
            int cx = Math.max(-900, Math.min(900, (int) point[0]));
            int cy = Math.max(-900, Math.min(900, (int) point[1]));
            params.setFocusAreas(new ArrayList<>(Arrays.asList(new Camera.Area(new Rect(cx - 100, cy - 100, cx + 100, cy + 100), 1000))));
            try {
                camera.setParameters(params);
            } catch (RuntimeException e) {
                DebugLog.error("CameraController", "focus area", e);
            }
        }
        // Autofocus runs even without focus areas, using the device's default area, and no
        // callback is given.
        camera.cancelAutoFocus();
        camera.autoFocus(null);
    }

    public void zoomIn() {
        setZoom(zoom + 0.1f);
    }

    public void zoomOut() {
        setZoom(zoom - 0.1f);
    }

    /** 0 = no zoom, 1 = the largest: the lens's zoom, or a crop of the picture without one. */
    public void setZoom(float value) {
        // Clamped to 0..1, so zoomIn at 0.95 gives 1.
        zoom = Math.max(0f, Math.min(1f, value));
        applyParameters();
        fragment.updateZoomBar(zoom);
        // The page's handler is told to show its zoom bar.
        fragment.getUiHandler().sendEmptyMessage(MSG_SHOW_ZOOM);
        renderPreview();
    }

    // ---- orientation ----

    /** The device's orientation in degrees, snapped to a quarter turn. */
    public void setOrientation(int degrees) {
        // Rounds to the nearest quarter turn: 44 gives 0, 46 gives 90, and 350 gives 360, which
        // wraps to 0.
        deviceOrientation = ((degrees + 45) / 90 * 90) % 360;
    }

    /** The preview is not turned with the buttons. */
    public void setUiRotation(int degrees) {
    }

    /** The orientation comes from setOrientation; the raw sensor values are not needed. */
    public void onAccelerometerChanged(SensorEvent event) {
    }

    public void onMagneticFieldChanged(SensorEvent event) {
    }

    // ---- collage and preview ----

    public CollageManager getCollageManager() {
        return collageManager;
    }

    public void selectCollage(int id) {
        // A pending countdown is dropped so it does not shoot into the new layout.
        cancelTimer();
        collageManager.select(id);
        fragment.updateCollage();
    }

    /** Fits the preview view to the frames and the collage cells to the picture's ratio. */
    public void updatePreview() {
        if (previewWidth > 0) {
            // With a quarter turn the value is previewWidth / previewHeight, so 1920x1080 gives
            // about 1.78; without one, it is the inverse.
            previewView.setAspect(displayRotation() % 180 != 0 ? (float) previewWidth / previewHeight
                    : (float) previewHeight / previewWidth);
        }
        collageManager.setPictureRatio(pictureRatio());
    }

    public PreviewSize getPreviewSize() {
        // Null until the view has been laid out.
        return previewView.getWidth() > 0 ? new PreviewSize(previewView.getWidth(), previewView.getHeight()) : null;
    }

    public View getPreviewView() {
        return previewView;
    }

    /** The frames' longer side over the shorter (0 before the camera opened). */
    public double getPreviewAspectRatio() {
        // 1920x1080 gives about 1.78 whatever the orientation.
        return previewWidth == 0 ? 0.0 : (double) Math.max(previewWidth, previewHeight) / Math.min(previewWidth, previewHeight);
    }

    public void onRatioChanged() {
        fragment.updatePreviewLayout();
    }

    // ---- parameters ----

    public List<String> getSupportedWhiteBalance() {
        return camera != null ? camera.getParameters().getSupportedWhiteBalance() : null;
    }

    public String getWhiteBalance() {
        return camera != null ? camera.getParameters().getWhiteBalance() : whiteBalance;
    }

    public void setWhiteBalance(String value) {
        whiteBalance = value;
        applyParameters();
    }

    /** The device's ISO values ("iso-values"), or null. */
    public List<String> getSupportedIso() {
        String values = camera != null ? camera.getParameters().get("iso-values") : null;
        // The device gives its values as one comma-separated string.
        return values == null ? null : Arrays.asList(values.split(","));
    }

    public String getIso() {
        // With the camera open, the device's current value is returned, else the stored one.
        return camera != null ? camera.getParameters().get("iso") : iso;
    }

    /** label: "auto" or a number; the device may name its values "ISO100". */
    public void setIso(String label) {
        List<String> values = getSupportedIso();
        // Label 100 becomes ISO100 when the device lists that value and stays 100 otherwise.
        iso = values != null && values.contains("ISO" + label) ? "ISO" + label : label;
        applyParameters();
    }

    /** The exposure steps as labels ("-2.0" .. "+2.0"), or null. */
    public List<String> getSupportedExposure() {
        if (camera == null) {
            return null;
        }
        Camera.Parameters params = camera.getParameters();
        List<String> labels = new ArrayList<>();
        // One label per device step: a range of -4..4 with step 0.5 gives -2.0 to +2.0 in halves.
        for (int i = params.getMinExposureCompensation(); i <= params.getMaxExposureCompensation(); i++) {
            labels.add(exposureLabel(i * params.getExposureCompensationStep()));
        }
        // A device with a single step, or none, offers no exposure choice.
        return labels.size() < 2 ? null : labels;
    }

    private static String exposureLabel(float value) {
        // Zero is written without a sign; every other value carries one, such as +0.5.
        return value == 0f ? "0.0" : String.format(Locale.US, "%+.1f", value);
    }

    public String getExposure() {
        // With no camera the step is 0, so the label is 0.0 whatever the index.
        float step = camera != null ? camera.getParameters().getExposureCompensationStep() : 0f;
        return exposureLabel(exposureIndex * step);
    }

    public void setExposure(String label) {
        if (camera == null) {
            return;
        }
        float step = camera.getParameters().getExposureCompensationStep();
        // The label is turned back into steps, so +1.0 with step 0.5 gives index 2; a step of 0
        // gives index 0.
        exposureIndex = step > 0 ? Math.round(Float.parseFloat(label) / step) : 0;
        applyParameters();
    }

    // ---- screens ----

    public void openSettings() {
        fragment.openSettings();
    }
}
