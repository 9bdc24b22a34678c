/*
 * Builds an ACTION_SEND intent for an image, asks the package manager which activities accept it,
 * and lists them in a panel docked at the bottom of a caller-given root view. Choosing a row
 * starts that activity with the intent pinned to it, removes the panel and calls the callback.
 * Only one panel exists at a time, because show first dismisses any open one. handleBack lets the
 * screen close the panel on back.
 */
package com.talsabex.camera.common;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mini.ygy.photo.four.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The share panel: a list, over the bottom of the screen, of the apps that can take a picture.
 * Choosing one sends the picture to it.
 */
public class ImageShareHelper {
    private final Activity activity;
    private ViewGroup root;
    private View panel;

    public ImageShareHelper(Activity activity) {
        this.activity = activity;
    }

    public void share(View root, Uri image, ShareCallback callback) {
        show(root, image, callback);
    }

    public void show(View root, Uri image, final ShareCallback callback) {
        // Closes any earlier panel so two panels never stack in the root.
        dismiss();
        // The read-URI permission lets the receiving app open a content URI that it could not read
        // otherwise.
        final Intent send = new Intent(Intent.ACTION_SEND).setType("image/*")
                .putExtra(Intent.EXTRA_STREAM, image).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        PackageManager pm = activity.getPackageManager();
        final List<ResolveInfo> targets = pm.queryIntentActivities(send, 0);
        // When no app takes images, a tappable note that closes itself takes the list's place.
        if (targets.isEmpty()) {
            TextView none = new TextView(activity);
            none.setText(R.string.sv_share_none);
            none.setPadding(48, 48, 48, 48);
            none.setOnClickListener(v -> dismiss());
            panel = none;
        } else {
            List<CharSequence> labels = new ArrayList<CharSequence>();
            for (ResolveInfo target : targets) {
                labels.add(target.loadLabel(pm));
            }
            ListView list = new ListView(activity);
            list.setAdapter(new ArrayAdapter<CharSequence>(activity, android.R.layout.simple_list_item_1, labels));
            list.setOnItemClickListener((parent, view, position, id) -> {
                // Rows were built in the order of targets, so the row position indexes the same
                // ResolveInfo.
                ActivityInfo info = targets.get(position).activityInfo;
                // Copying the intent and setting its component sends it straight to the chosen
                // activity instead of through a system chooser.
                activity.startActivity(new Intent(send).setComponent(new ComponentName(info.packageName, info.name)));
                dismiss();
                if (callback != null) {
                    callback.onShareDone();
                }
            });
            panel = list;
        }
        panel.setBackgroundColor(0xFFFFFFFF);
        // The root must be a ViewGroup, or this cast throws. FrameLayout params with bottom
        // gravity dock the panel to the bottom edge.
        this.root = (ViewGroup) root;
        this.root.addView(panel, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    public void dismiss() {
        if (panel != null) {
            // Removes the panel from the root that show last stored. Clearing panel makes a second
            // dismiss do nothing.
            root.removeView(panel);
            panel = null;
        }
    }

    /** @return true if the panel was open and is now closed */
    public boolean handleBack() {
        boolean showing = panel != null;
        dismiss();
        return showing;
    }
}
