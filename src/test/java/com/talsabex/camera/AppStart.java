/*
 * Runs the app once under Robolectric and saves a PNG of what its first screen draws.
 * StandInServer.start and CameraDevice.install come before the launcher activity is built, so both
 * are in place when it starts. The launcher activity is found through the package manager rather
 * than named. It is then driven through setup and made visible.
 */
package com.talsabex.camera;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.v4.app.FragmentActivity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import com.talsabex.camera.camera.CameraDevice;
import com.talsabex.camera.standin.StandInServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * The app's start here (see README): starts the stand-in server and points the app's server
 * setting at it, gives Robolectric's camera a back and a front camera (and the open one a preview
 * frame), launches the manifest's launcher activity and writes a picture of its window.
 * Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        StandInServer server = StandInServer.start(RuntimeEnvironment.getApplication());
        System.out.println("Stand-in server: " + server.getBaseUrl());
        CameraDevice.install();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // get(0) throws if the manifest declares no launcher activity for this package.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launch, 0).get(0);
        launch.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        Activity activity = Robolectric.buildActivity(
                Class.forName(info.activityInfo.name).asSubclass(Activity.class), launch).setup().visible().get();
        // A frame is delivered only when the activity is a FragmentActivity with an open camera.
        // Other start screens are drawn as they are.
        if (activity instanceof FragmentActivity && CameraDevice.camera((FragmentActivity) activity) != null) {
            CameraDevice.deliverFrame((FragmentActivity) activity);
        }
        // Runs the main looper work that falls due within the next second, so posted layout and
        // drawing steps are done before the picture is taken.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        View window = activity.getWindow().getDecorView();
        // A window that has not been laid out has size 0, and createBitmap rejects 0, hence the
        // minimum of 1.
        Bitmap picture = Bitmap.createBitmap(Math.max(window.getWidth(), 1), Math.max(window.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(picture));
        // The path comes from the start.picture system property; without it the path is
        // target/app-start.png, relative to the working directory.
        File file = new File(System.getProperty("start.picture", "target/app-start.png")).getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("App window picture: " + file);
    }
}
