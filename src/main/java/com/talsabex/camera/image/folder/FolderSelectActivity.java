/*
 * Lets the person browse directories and returns the absolute path of the folder on screen when
 * they press choose. onCreate wires the list and the button, then picks a start folder and calls
 * open. open replaces current and refills the adapter, and both click handlers read current, so
 * current always names the folder shown. The mode extra decides only the start folder and where
 * the chosen path goes.
 */
package com.talsabex.camera.image.folder;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.mini.ygy.photo.four.R;
import com.talsabex.camera.camera.CameraSettings;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Picks a folder: the person walks the folders (".." goes up) and chooses the one shown. Without
 * "extra_mode" the chosen folder becomes the one photos are saved to; mode 2 answers it as the
 * place for a backup ("extra_backup_path"), mode 3 as the backup to restore
 * ("extra_recovery_path").
 */
public class FolderSelectActivity extends AppCompatActivity {
    public static final String EXTRA_MODE = "extra_mode";
    public static final int MODE_BACKUP = 2;
    public static final int MODE_RECOVERY = 3;
    /**
     * The list entry for the parent folder; open adds it only when a parent exists.
     */
    private static final String UP = "..";

    private File current;
    private TextView pathText;
    private ArrayAdapter<String> adapter;

    /**
     * Starts with no extras, so mode is 0 and choosing writes the save path into CameraSettings.
     */
    public static void startFolderSelectActivity(Activity activity) {
        activity.startActivity(new Intent(activity, FolderSelectActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sv_folder_select);
        final int mode = getIntent().getIntExtra(EXTRA_MODE, 0);
        pathText = (TextView) findViewById(R.id.sv_folder_path);
        ListView list = (ListView) findViewById(R.id.sv_folder_list);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> {
            String name = adapter.getItem(position);
            // The entry text is a folder name inside current, except the up entry, which moves to
            // the parent.
            open(UP.equals(name) ? current.getParentFile() : new File(current, name));
        });
        Button choose = (Button) findViewById(R.id.sv_folder_choose);
        choose.setOnClickListener(v -> {
            String path = current.getAbsolutePath();
            if (mode == MODE_BACKUP) {
                setResult(RESULT_OK, new Intent().putExtra("extra_backup_path", path));
            } else if (mode == MODE_RECOVERY) {
                setResult(RESULT_OK, new Intent().putExtra("extra_recovery_path", path));
            } else {
                // Any mode other than 2 or 3, including an unknown one, stores the path as the
                // save folder.
                CameraSettings.setSavePath(path);
                setResult(RESULT_OK);
            }
            finish();
        });
        // Mode 0 starts at the saved folder. If that path no longer exists or is a file, the loop
        // climbs to its nearest existing ancestor, and the external storage root is the last
        // resort.
        File start = mode == 0 ? new File(CameraSettings.getSavePath()) : Environment.getExternalStorageDirectory();
        while (start != null && !start.isDirectory()) {
            start = start.getParentFile();
        }
        open(start != null ? start : Environment.getExternalStorageDirectory());
    }

    private void open(File folder) {
        current = folder;
        pathText.setText(folder.getAbsolutePath());
        ArrayList<String> names = new ArrayList<String>();
        File[] files = folder.listFiles();
        // listFiles gives null for an unreadable folder, so such a folder shows only the up entry.
        for (int i = 0; files != null && i < files.length; i++) {
            if (files[i].isDirectory()) {
                names.add(files[i].getName());
            }
        }
        Collections.sort(names);
        if (folder.getParentFile() != null) {
            // Added after sorting so the up entry stays first.
            names.add(0, UP);
        }
        adapter.clear();
        adapter.addAll(names);
    }
}
