/*
 * Shows either a list of device folders that hold media or the items of one of them, depending on
 * mode. Each refresh calls loadItems, which rebuilds the folder list and, in mode 1, lists the
 * folder at index currentFolder. showItems then shows whichever of the two lists matches. Tapping
 * a folder sets mode 1 and back returns to mode 0; each is followed by a reload and a UI change in
 * the gallery.
 */
package com.talsabex.camera.gallery.other;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.talsabex.camera.gallery.common.GalleryActivity;
import com.talsabex.camera.gallery.common.GalleryTab;
import com.talsabex.camera.gallery.common.SelectionController;
import com.talsabex.camera.gallery.common.TabListener;
import com.talsabex.camera.gallery.common.ThumbnailBean;
import com.talsabex.camera.gallery.util.SelectionListener;
import com.talsabex.camera.storage.FileStorage;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.TreeSet;

/**
 * Other albums: the device's other folders with pictures or videos (mode 0, a list of folders),
 * and the items of one folder (mode 1). The folders come from the media store, or, where it
 * knows none, from the camera and pictures folders.
 */
public class OtherGalleryTab extends GalleryTab {
    /**
     * Scrolls the list that is shown; safe before the tab's view exists.
     */
    public final Scroller scroller = new Scroller();
    /**
     * Kept parallel to folderAdapter: adapter row i is the label of folders.get(i), and
     * currentFolder indexes both.
     */
    private final ArrayList<File> folders = new ArrayList<>();
    private ListView folderList;
    private ArrayAdapter<String> folderAdapter;
    private int mode;
    private int currentFolder;

    public class Scroller {
        public void scrollTo(int position, int offset) {
            // Chooses the list by mode at call time; a list that does not exist yet is skipped.
            ListView list = mode == 0 ? folderList : listView;
            if (list != null) {
                list.setSelection(position);
            }
        }
    }

    public OtherGalleryTab(SelectionListener selectionListener, TabListener tabListener) {
        super(selectionListener, tabListener, GalleryActivity.TYPE_FRAGMENT_OTHER_GALLERY);
    }

    @Override
    protected SelectionController createSelectionController(Runnable onChanged) {
        return new OtherSelectionController(selectionListener, onChanged);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        folderList = new ListView(inflater.getContext());
        folderAdapter = new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1);
        folderList.setAdapter(folderAdapter);
        folderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openFolder(position);
            }
        });
        // Index 0 places the folder list first among root's children, beneath the views added
        // later.
        root.addView(folderList, 0);
        return view;
    }

    public int getMode() {
        return mode;
    }

    public CharSequence getTitle(int position) {
        // Returns empty for an index past the list, which can occur after the folders are
        // reloaded.
        return position < folders.size() ? folders.get(position).getName() : "";
    }

    public int getCurrentTitleId() {
        // An index into folders, not a resource id.
        return currentFolder;
    }

    private void openFolder(int position) {
        mode = 1;
        currentFolder = position;
        refreshData();
        gallery().changeUIForMode(1, position);
    }

    @Override
    public boolean onBackClick(View view) {
        // If the base class takes the back press, the open folder stays open.
        if (super.onBackClick(view)) {
            return true;
        }
        if (mode == 1) {
            mode = 0;
            refreshData();
            gallery().changeUIForMode(0, 0);
            return true;
        }
        return false;
    }

    public void setMoveMode(boolean moveMode) {
        // Only sets needRefresh from the base class.
        needRefresh = moveMode;
    }

    public void clearChecked() {
        selectionController.setActive(false);
    }

    /**
     * Ends a long-press preview before the checked items are acted on; the checks stay.
     */
    public void cancelSelection() {
        endPreview();
    }

    public void selectAll(boolean selectAll) {
        selectionController.selectAll(selectAll);
    }

    @Override
    protected ArrayList<ThumbnailBean> loadItems() {
        loadFolders();
        // If a reload leaves the index past the end, the tab falls back to the folder list.
        if (mode == 1 && currentFolder < folders.size()) {
            return listFolder(folders.get(currentFolder));
        }
        mode = 0;
        return new ArrayList<>();
    }

    @Override
    protected void showItems(ArrayList<ThumbnailBean> list) {
        super.showItems(list);
        folderList.setVisibility(mode == 0 ? View.VISIBLE : View.GONE);
        listView.setVisibility(mode == 1 ? View.VISIBLE : View.GONE);
        if (mode == 0) {
            // In mode 1 only the base showItems decides on the empty view.
            emptyView.setVisibility(folders.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    private void loadFolders() {
        // The TreeSet orders folders by path and keeps each one once, however many files share it.
        TreeSet<File> found = new TreeSet<>();
        Cursor cursor = null;
        try {
            cursor = getActivity().getContentResolver().query(MediaStore.Files.getContentUri("external"),
                    new String[]{MediaStore.MediaColumns.DATA}, MediaStore.Files.FileColumns.MEDIA_TYPE + " IN (?,?)",
                    new String[]{String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE),
                            String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO)}, null);
        } catch (RuntimeException e) {
            // no media store
        }
        // The query may throw or return null when no media store answers; either way found stays
        // empty.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                File parent = new File(cursor.getString(0)).getParentFile();
                if (parent != null) {
                    found.add(parent);
                }
            }
            cursor.close();
        }
        // Fallback: the public DCIM and Pictures folders themselves and every entry directly
        // inside them; entries with nothing to list are dropped below.
        if (found.isEmpty()) {
            for (String type : new String[]{Environment.DIRECTORY_DCIM, Environment.DIRECTORY_PICTURES}) {
                File dir = Environment.getExternalStoragePublicDirectory(type);
                found.add(dir);
                File[] children = dir.listFiles();
                if (children != null) {
                    Collections.addAll(found, children);
                }
            }
        }
        // The app's own save folder is left out, but only when the path matches exactly.
        found.remove(new File(FileStorage.getSaveDirectory()));
        folders.clear();
        folderAdapter.clear();
        for (File folder : found) {
            // Every candidate is listed in full just to count it, and a count of 0 gets no row,
            // which keeps folders and the adapter aligned. For example, a folder DCIM/Camera with
            // 12 items becomes the row "Camera (12)".
            int count = listFolder(folder).size();
            if (count > 0) {
                folders.add(folder);
                folderAdapter.add(folder.getName() + " (" + count + ")");
            }
        }
    }
}
