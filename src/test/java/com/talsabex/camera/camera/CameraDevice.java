/*
 * Gives tests a fake camera device and reflective access to the camera page's internals. install
 * registers two cameras with the Robolectric shadow before an activity starts. controller and
 * camera then reach the fragment's private controller and the camera it holds. deliverFrame feeds
 * a grey NV21 frame, sized to that camera's preview, into the camera's preview callback.
 * awaitBroadcasts and sent let tests wait for work finished off the main thread by counting the
 * broadcasts the application sent.
 */
package com.talsabex.camera.camera;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.talsabex.camera.camera.fragment.CameraFragment;

import java.lang.reflect.Field;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

/**
 * The device side of the camera under Robolectric: a back and a front camera, and preview frames
 * handed to whichever camera the camera page opened.
 */
public class CameraDevice {
    /**
     * These ids are the indexes passed to ShadowCamera.addCameraInfo in install, and tests compare
     * them with ShadowCamera.getLastOpenedCameraId.
     */
    public static final int BACK = 0;
    public static final int FRONT = 1;

    /** Adds a back (id 0) and a front (id 1) camera, both with upright sensors. */
    public static void install() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(BACK, back);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(FRONT, front);
    }

    /** The camera page's controller. */
    public static CameraController controller(FragmentActivity activity) throws Exception {
        // If no fragment carries the tag "camera", this yields null, and the reflective get below
        // then fails.
        CameraFragment fragment = (CameraFragment) activity.getSupportFragmentManager().findFragmentByTag("camera");
        return (CameraController) field(CameraFragment.class, "cameraController").get(fragment);
    }

    /** The camera the page's controller holds, or null. */
    public static Camera camera(FragmentActivity activity) throws Exception {
        return (Camera) field(CameraController.class, "camera").get(controller(activity));
    }

    static Field field(Class<?> type, String name) throws Exception {
        // getDeclaredField sees only fields declared on type itself, not inherited ones, and
        // throws NoSuchFieldException for an unknown name; setAccessible lets private fields be
        // read.
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /** A preview frame of the camera's preview size: left half grey (Y 128), right half white, no colour. */
    public static byte[] frame(Camera camera) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // NV21 is a full Y plane followed by interleaved chroma at quarter resolution, so a
        // 640×480 preview needs 307200 + 153600 = 460800 bytes.
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                // Columns left of width / 2 get luma 128 and the rest 235; at a width of 640, x 0
                // to 319 are grey.
                nv21[y * size.width + x] = (byte) (x < size.width / 2 ? 128 : 235);
            }
        }
        // Every chroma byte is 128, the neutral value, so the frame converts to greys with equal
        // red, green and blue.
        for (int i = size.width * size.height; i < nv21.length; i++) {
            nv21[i] = (byte) 128;
        }
        return nv21;
    }

    /** Hands a frame to the open camera's preview callback. */
    public static void deliverFrame(FragmentActivity activity) throws Exception {
        Camera camera = camera(activity);
        shadowOf(camera).invokePreviewCallback(frame(camera));
    }

    /** Runs the main looper, waiting for the camera's worker, until count broadcasts of the action were sent. */
    public static void awaitBroadcasts(String action, int count) throws InterruptedException {
        // Runs at most 300 passes with 20 ms of real sleep each, about six seconds, and stops
        // early once enough broadcasts are counted. On timeout it returns quietly, so the caller's
        // assertions fail instead.
        for (int i = 0; i < 300 && sent(action) < count; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // One more drain after the loop runs anything the last broadcast's sender posted to the
        // main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static int sent(String action) {
        int n = 0;
        // Counts every recorded broadcast with the given action, so earlier sends in the same test
        // add to the total.
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            n += action.equals(intent.getAction()) ? 1 : 0;
        }
        return n;
    }
}
