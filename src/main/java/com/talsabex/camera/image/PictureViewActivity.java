/*
 * Displays one picture full-screen on black and can pass it straight to the system share chooser.
 * The static starter puts the picture's uri in the intent data and sets the share extra. onCreate
 * then resolves that uri, or the newest media in the save folder when none is given. It decodes
 * the picture and shows it, or finishes when nothing could be loaded.
 */
package com.talsabex.camera.image;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;

import com.talsabex.camera.storage.FileStorage;
import com.talsabex.camera.theme.CustomThemeActivity;

/**
 * Shows one saved picture: the one given, or else the newest in the save folder (the camera's
 * gallery button). Started to share, it opens the share chooser for the picture at once.
 */
public class PictureViewActivity extends CustomThemeActivity {
    public static final String EXTRA_START_SHARE = "com.talsabex.camera.extra.START_SHARE";
    public static void startPictureViewActivityAndStartShare(Activity activity, boolean isPrivate, Uri uri) {
        Intent intent = new Intent(activity, PictureViewActivity.class);
        intent.setData(uri);
        intent.putExtra(EXTRA_START_SHARE, true);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView view = new ImageView(this);
        view.setBackgroundColor(0xFF000000);
        view.setScaleType(ImageView.ScaleType.FIT_CENTER);
        setContentView(view);
        Uri uri = getIntent().getData();
        BitmapBean bean = uri != null ? ImageUtils.getBitmapBean(this, uri)
                : ImageUtils.getLatestMedia(this, FileStorage.getSaveDirectory());
        Bitmap picture = bean == null ? null : ImageUtils.decodeBitmap(bean);
        if (picture == null) {
            finish();
            return;
        }
        // Taken from the bean because with no intent data the local uri is still null, and the
        // share below needs the picture actually shown.
        uri = bean.mUri;
        view.setImageBitmap(picture);
        // Skipped when the activity is recreated, so a rotation does not open the chooser again.
        if (savedInstanceState == null && getIntent().getBooleanExtra(EXTRA_START_SHARE, false)) {
            Intent send = new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, uri)
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(send, null));
        }
    }
}
