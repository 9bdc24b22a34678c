/*
 * Base fragment for one gallery page. A subclass supplies loadItems. refreshData filters those
 * items for pick mode in forPick; showItems then stores them, gives the same list to the
 * SelectionController, and asks the gallery to split it into rows. RowAdapter draws those rows as
 * date headers and lines of LINE_COUNT cells. The cell listeners send taps and long presses to
 * onItemClick and onItemLongClick, which choose between select, pick and preview. needRefresh
 * holds a load back until the view and the activity both exist, and delete and move ask other tabs
 * to reload through TabListener.
 */
package com.talsabex.camera.gallery.common;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mini.ygy.photo.four.R;
import com.talsabex.camera.gallery.encrypt.EncryptedImageSaver;
import com.talsabex.camera.gallery.util.AsyncTask;
import com.talsabex.camera.gallery.util.ImageCacheManager;
import com.talsabex.camera.gallery.util.SelectionListener;
import com.talsabex.camera.image.BitmapBean;
import com.talsabex.camera.image.MediaTypes;
import com.talsabex.camera.utils.ViewBounds;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * One page of the gallery: its items grouped by date in rows of four. A tap previews an item,
 * checks it in select mode (entered with a long press), or picks it when the gallery was opened
 * to pick; in pick mode a long press shows the picture large until the finger lifts.
 */
public abstract class GalleryTab extends Fragment {
    /**
     * Cells per grid line; both the row split in showItems and the number of GalleryItem children
     * built in each line use it.
     */
    protected static final int LINE_COUNT = 4;
    /**
     * Extensions are stored lower-case, and mediaType lower-cases the file's extension before
     * looking it up.
     */
    private static final List<String> IMAGE_EXTENSIONS = Arrays.asList("jpg", "jpeg", "png", "gif", "webp", "bmp");
    private static final List<String> VIDEO_EXTENSIONS = Arrays.asList("mp4", "3gp", "mkv", "webm");
    /**
     * Started by class name through ComponentName, so a renamed activity class needs these strings
     * changed too.
     */
    private static final String EDIT_ACTIVITY = "com.talsabex.camera.activity.ImageEditActivity";
    private static final String PICTURE_VIEW_ACTIVITY = "com.talsabex.camera.image.PictureViewActivity";
    protected final SelectionListener selectionListener;
    protected final TabListener tabListener;
    private final int index;
    protected final SelectionController selectionController;
    /**
     * Replaced, not cleared, on each load. The SelectionController holds the same list, so checked
     * flags live on these beans and both sides see them.
     */
    protected ArrayList<ThumbnailBean> items = new ArrayList<>();
    /**
     * Starts true so that the first onActivityCreated loads the items.
     */
    protected boolean needRefresh = true;
    protected FrameLayout root;
    protected ListView listView;
    protected TextView emptyView;
    /**
     * Each element is either a DateHeader or a list of beans for one grid line; RowAdapter tells
     * them apart with instanceof.
     */
    private ArrayList<Object> rows = new ArrayList<>();
    private final RowAdapter adapter = new RowAdapter();
    /**
     * The cell whose picture is shown large after a pick-mode long press, kept so that endPreview
     * can hide it when the finger lifts; null otherwise.
     */
    private GalleryItem previewItem;

    protected GalleryTab(SelectionListener selectionListener, TabListener tabListener, int index) {
        this.selectionListener = selectionListener;
        this.tabListener = tabListener;
        this.index = index;
        // The adapter field's initializer runs before this body, so the callback can reach it.
        // Redrawing every row picks up the checked flags from the beans.
        selectionController = createSelectionController(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Called from the constructor, so an override runs before the subclass's own field
     * initializers.
     */
    protected SelectionController createSelectionController(Runnable onChanged) {
        return new SelectionController(selectionListener, onChanged);
    }

    /**
     * Throws ClassCastException when the hosting activity is not a GalleryActivity, and returns
     * null while the fragment is detached.
     */
    protected GalleryActivity gallery() {
        return (GalleryActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are built in code. The empty text sits over the list at match-parent size (-1),
        // and showItems switches its visibility.
        root = new FrameLayout(inflater.getContext());
        listView = new ListView(inflater.getContext());
        // No divider, so lines of cells sit flush against each other.
        listView.setDivider(null);
        listView.setAdapter(adapter);
        root.addView(listView);
        emptyView = new TextView(inflater.getContext());
        emptyView.setGravity(Gravity.CENTER);
        emptyView.setText(R.string.gal_empty);
        root.addView(emptyView, new FrameLayout.LayoutParams(-1, -1));
        return root;
    }

    /**
     * Tells the gallery that this tab is up; the gallery then shows it if it is the start tab.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The view exists by now, so refreshData can load instead of deferring; a tab whose
        // needRefresh is already false skips this.
        if (needRefresh) {
            refreshData();
        }
        tabListener.onTabChange(index);
    }

    public int getTabIndex() {
        return index;
    }

    public void setNeedRefresh(boolean needRefresh) {
        this.needRefresh = needRefresh;
    }

    public SelectionController getSelectionController() {
        return selectionController;
    }

    public int getCount() {
        return items.size();
    }

    /**
     * Consumes the back key only in select mode, handing the cancel to the gallery; otherwise back
     * is left to the activity.
     */
    public boolean onBackClick(View view) {
        if (selectionController.isActive()) {
            gallery().doCancel(selectionController);
            return true;
        }
        return false;
    }

    public void onCancelClick(View view) {
        gallery().doCancel(selectionController);
    }

    public void onShareClick(View view) {
        // The checked files are gathered before doCancel runs, so that call cannot change what is
        // shared.
        shareFiles(filesOf(selectionController.getChecked()));
        gallery().doCancel(selectionController);
    }

    public void onMoveClick(View view) {
        moveChecked();
    }

    public void onDeleteClick(View view) {
        deleteChecked();
    }

    /**
     * The tab's items, newest first; called on the UI thread.
     */
    protected abstract ArrayList<ThumbnailBean> loadItems();

    /**
     * Reloads the items now if the tab's view is up, otherwise when it comes up.
     */
    public void refreshData() {
        // Before onCreateView, or after the view is torn down, there is nowhere to show the items,
        // so the flag stays set for onActivityCreated or onShow to load later.
        if (getView() == null || getActivity() == null) {
            needRefresh = true;
            return;
        }
        needRefresh = false;
        // Loads synchronously on the calling thread.
        showItems(forPick(loadItems()));
    }

    /**
     * When picking, only the kind asked for: videos for a video type, any kind for another app
     * that names no type, pictures otherwise.
     */
    private ArrayList<ThumbnailBean> forPick(ArrayList<ThumbnailBean> list) {
        GalleryActivity activity = gallery();
        if (!activity.isPickMode()) {
            return list;
        }
        String params = activity.getPickParams();
        // params is compared with equals, so getPickParams must not return null.
        boolean anyKind = params.equals("0") && (activity.getIntentType() == GalleryActivity.INTENT_ACTION_GET_CONTENT
                || activity.getIntentType() == GalleryActivity.INTENT_ACTION_PICK);
        ArrayList<ThumbnailBean> kept = new ArrayList<>();
        for (ThumbnailBean bean : list) {
            // A bean is kept when its being a video matches params being "2": with "2" only videos
            // pass, and with any other value only non-videos pass, unless anyKind keeps
            // everything.
            if (anyKind || (bean.getType() == MediaTypes.VIDEO) == params.equals("2")) {
                kept.add(bean);
            }
        }
        return kept;
    }

    protected void showItems(ArrayList<ThumbnailBean> list) {
        items = list;
        selectionController.setItems(items);
        // Rows are rebuilt from scratch on each load, with a fresh map and a DateGroup anchored at
        // the current time, split into lines of LINE_COUNT.
        rows = gallery().uniformData(items, new HashMap<String, Integer>(), new DateGroup(System.currentTimeMillis()), LINE_COUNT);
        adapter.notifyDataSetChanged();
        // The empty text shows whenever nothing passed forPick, so in pick mode it can appear even
        // though the tab has files of another kind.
        emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
    }

    public void onShow() {
        // Loads only when a load was deferred or requested through setNeedRefresh; otherwise the
        // tab keeps its current list.
        if (needRefresh) {
            refreshData();
        }
    }

    /**
     * Opens the picture viewer on the item; its result comes back through the gallery.
     */
    public void previewImage(ThumbnailBean bean, int requestCode) {
        Intent intent = new Intent().setComponent(new ComponentName(getActivity(), PICTURE_VIEW_ACTIVITY));
        intent.setData(bean.getUri());
        // Started from the activity, not the fragment, so the request code is not tagged for this
        // fragment, and onActivityResult here sees it only if the activity passes it on.
        getActivity().startActivityForResult(intent, requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any preview result reloads the tab, whatever the result code.
        if (requestCode == GalleryActivity.REQUEST_CODE_PREVIEW) {
            refreshData();
        }
    }

    public boolean onKeyEvent(int keyCode, KeyEvent event) {
        // onBackClick ignores its view argument, so null is passed.
        return keyCode == KeyEvent.KEYCODE_BACK && onBackClick(null);
    }

    /**
     * A subclass returning true reverses the move direction, keeps deletes away from the media
     * store and sets the editor's isPrivate extra.
     */
    protected boolean isPrivate() {
        return false;
    }

    /**
     * Takes away a long-press preview that is still up.
     */
    protected void endPreview() {
        // Does nothing when no preview is up, so every finger lift can call it.
        if (previewItem != null) {
            gallery().hideImageView(previewItem);
            previewItem = null;
        }
    }

    private void onItemClick(ThumbnailBean bean) {
        // Select mode takes precedence over pick mode, and pick mode over preview: while select
        // mode is active a tap only toggles the item.
        if (selectionController.isActive()) {
            selectionController.toggle(bean);
        } else if (gallery().isPickMode()) {
            pick(bean);
        } else {
            gallery().startImagePreviewActivity(bean);
        }
    }

    private void onItemLongClick(GalleryItem view, ThumbnailBean bean) {
        if (gallery().isPickMode()) {
            // Both rects come from ViewBounds.getRect. Subtracting root's top-left corner moves
            // the cell's rect into root's coordinates, so a cell at (300, 500) under a root at (0,
            // 200) becomes (300, 300).
            RectF rect = ViewBounds.getRect(view);
            RectF origin = ViewBounds.getRect(root);
            rect.offset(-origin.left, -origin.top);
            // Null when the cell's drawable is not a BitmapDrawable; the preview is requested
            // anyway.
            Bitmap bitmap = view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap() : null;
            previewItem = view;
            gallery().showImageView(root, view, bean, rect, bitmap);
        } else if (!selectionController.isActive()) {
            selectionController.setActive(true);
            selectionController.toggle(bean);
        }
    }

    /**
     * Hands a picked item on as the gallery's intent asks: into the collage strip, back to the
     * calling app, back to the collage, or on to the editor.
     */
    protected void pick(ThumbnailBean bean) {
        GalleryActivity activity = gallery();
        // Checked in this order, so collage and lock-background picks go to the strip even when
        // the intent is GET_CONTENT or PICK.
        if (activity.isPickToCollageMode() || activity.isPickScreenLockBg()) {
            activity.addCollageBitmap(bean, true);
        } else if (activity.getIntentType() == GalleryActivity.INTENT_ACTION_GET_CONTENT
                || activity.getIntentType() == GalleryActivity.INTENT_ACTION_PICK) {
            // The authority is the package name plus ".fileprovider". The read grant below lets
            // the calling app open the Uri.
            Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", new File(bean.getPath()));
            Intent result = new Intent().setDataAndType(uri, activity.getContentResolver().getType(uri));
            result.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.setResult(Activity.RESULT_OK, result);
            activity.finish();
        } else if (activity.isChangeToCollageMode()) {
            // The calling collage gets a BitmapBean copy under the "images" extra instead of a
            // Uri.
            activity.setResult(Activity.RESULT_OK, new Intent().putExtra("images", toBitmapBean(bean)));
            activity.finish();
        } else {
            startEditor(activity, bean);
        }
    }

    private void startEditor(GalleryActivity activity, ThumbnailBean bean) {
        Intent intent = new Intent().setComponent(new ComponentName(activity, EDIT_ACTIVITY));
        intent.setData(bean.getUri());
        intent.putExtra("degree", bean.getDegree());
        intent.putExtra("isPrivate", isPrivate());
        // At most one action is set and the first match wins; when no pick-to-edit mode applies,
        // the editor gets an intent with only the data and the extras.
        if (activity.isPickToEditMode()) {
            intent.setAction("com.talsabex.camera.action.PICK_TO_EDIT");
        } else if (activity.isPickToEditModeAndShare()) {
            intent.setAction("com.talsabex.camera.action.IAMGE_EDIT_AND_SHARE");
        } else if (activity.isPickToEditAndPublishMode()) {
            intent.setAction("com.talsabex.camera.action.IAMGE_EDIT_AND_PUBLISH");
            intent.putExtra("com.jb.zcamera.extra.TOPIC_ID", activity.getTopicIdFromIntent());
        } else if (activity.isPickToAddSticker()) {
            intent.setAction("com.talsabex.camera.action.PICK_TO_ADD_STICKER_EDIT");
            intent.putExtra("com.jb.zcamera.extra.PACKAGE_NAME", activity.getStickerPkgName());
        } else if (activity.isPickToFunctionEdit() || activity.isPickToPipEditMode()) {
            // the editor's picture-in-picture tool is function 22
            intent.setAction("com.talsabex.camera.action.PICK_TO_FUNCTION_EDIT");
            intent.putExtra("com.jb.zcamera.extra.FUNCTION_ID", activity.isPickToPipEditMode() ? 22 : activity.getEditFunctionId());
        }
        activity.setIsStartActivity();
        activity.startActivityForResult(intent, GalleryActivity.REQUEST_CODE_PICK_TO_EDIT);
    }

    /**
     * Copies every field except the checked flag.
     */
    protected static BitmapBean toBitmapBean(ThumbnailBean bean) {
        BitmapBean bitmapBean = new BitmapBean();
        bitmapBean.mUri = bean.getUri();
        bitmapBean.mPath = bean.getPath();
        bitmapBean.mDate = bean.getDate();
        bitmapBean.mType = bean.getType();
        bitmapBean.mDegree = bean.getDegree();
        return bitmapBean;
    }

    /**
     * The pictures and videos in a folder, newest first.
     */
    public static ArrayList<ThumbnailBean> listFolder(File dir) {
        ArrayList<ThumbnailBean> list = new ArrayList<>();
        // listFiles returns null when dir is missing or unreadable, and then the list stays empty.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                int type = mediaType(file);
                // Files of unknown type are skipped, and so are directories with media-like names.
                // Only images get an EXIF rotation; videos get 0.
                if (type != 0 && file.isFile()) {
                    list.add(new ThumbnailBean(file.getPath(), file.lastModified(), false, Uri.fromFile(file),
                            type == MediaTypes.IMAGE ? degreeOf(file) : 0, type));
                }
            }
        }
        sortNewestFirst(list);
        return list;
    }

    protected static void sortNewestFirst(ArrayList<ThumbnailBean> list) {
        Collections.sort(list, new Comparator<ThumbnailBean>() {
            @Override
            public int compare(ThumbnailBean a, ThumbnailBean b) {
                // The arguments are reversed for descending order. Collections.sort is stable, so
                // items with equal dates keep their listing order.
                return Long.compare(b.getDate(), a.getDate());
            }
        });
    }

    /**
     * MediaTypes.IMAGE or VIDEO by the file's extension, 0 for anything else.
     */
    public static int mediaType(File file) {
        String name = file.getName();
        // With no dot, lastIndexOf gives -1 and the whole name is taken as the extension.
        // "IMG.JPG" gives "jpg", "a.tar.mp4" gives "mp4", and a trailing dot gives an empty
        // string, hence 0.
        String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.US);
        return IMAGE_EXTENSIONS.contains(extension) ? MediaTypes.IMAGE : VIDEO_EXTENSIONS.contains(extension) ? MediaTypes.VIDEO : 0;
    }

    private static int degreeOf(File file) {
        try {
            int orientation = new ExifInterface(file.getPath()).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            // Only the three plain rotations map to degrees; mirrored orientations and a missing
            // tag give 0, and so does any read failure below.
            return orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
                    : orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                    : orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Sends plain files to an app the person chooses.
     */
    protected void shareFiles(List<File> files) {
        // No chooser is shown for an empty selection.
        if (files.isEmpty()) {
            return;
        }
        ArrayList<Uri> uris = new ArrayList<>();
        for (File file : files) {
            uris.add(FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".fileprovider", file));
        }
        Intent intent;
        // One file goes as a single stream with ACTION_SEND; two or more go as a list with
        // ACTION_SEND_MULTIPLE.
        if (uris.size() == 1) {
            intent = new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, uris.get(0));
        } else {
            intent = new Intent(Intent.ACTION_SEND_MULTIPLE).putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        }
        intent.setType(mediaType(files.get(0)) == MediaTypes.VIDEO ? "video/*" : "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        gallery().setIsStartActivity();
        startActivity(Intent.createChooser(intent, getString(R.string.gal_share)));
    }

    protected static ArrayList<File> filesOf(List<ThumbnailBean> beans) {
        ArrayList<File> files = new ArrayList<>();
        for (ThumbnailBean bean : beans) {
            files.add(new File(bean.getPath()));
        }
        return files;
    }

    /**
     * Deletes the checked items' files, leaves select mode and reloads the albums.
     */
    protected void deleteChecked() {
        for (ThumbnailBean bean : selectionController.getChecked()) {
            File file = new File(bean.getPath());
            // A failed delete is skipped without notice. When isPrivate is true, no media store
            // entry is touched.
            if (file.delete() && !isPrivate()) {
                EncryptedImageSaver.forgetMedia(getActivity(), file);
            }
        }
        gallery().doCancel(selectionController);
        // This tab reloads itself, and the two gallery tabs are reloaded through the listener as
        // well.
        refreshData();
        tabListener.onTabRefresh(GalleryActivity.TYPE_FRAGMENT_GALLERY);
        tabListener.onTabRefresh(GalleryActivity.TYPE_FRAGMENT_OTHER_GALLERY);
    }

    /**
     * Moves the checked items into the private box (or out of it, from the private tab) on a
     * worker thread, then reloads every tab and says how many moved.
     */
    protected void moveChecked() {
        // The checked list is read and the direction fixed before doCancel, because the worker
        // uses both after that call has run.
        final ArrayList<ThumbnailBean> checked = selectionController.getChecked();
        final boolean toPrivate = !isPrivate();
        gallery().doCancel(selectionController);
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... params) {
                // Counts items whose encrypt or decrypt returned a file; a failure only leaves
                // that item out of the count.
                int moved = 0;
                for (ThumbnailBean bean : checked) {
                    File file = new File(bean.getPath());
                    File result = toPrivate ? EncryptedImageSaver.encryptFile(getContext(), file, bean.getDate(), bean.getType(), bean.getDegree())
                            : EncryptedImageSaver.decryptFile(getContext(), file);
                    if (result != null) {
                        moved++;
                    }
                }
                return moved;
            }

            @Override
            protected void onPostExecute(Integer moved) {
                // The fragment may have been detached while the worker ran; in that case nothing
                // is refreshed or shown.
                if (getActivity() == null) {
                    return;
                }
                refreshData();
                // Tabs 0 to 2 are all reloaded, because a move changes both the tab it came from
                // and the tab it goes to.
                for (int i = 0; i < 3; i++) {
                    tabListener.onTabRefresh(i);
                }
                // The moved count fills the string's format argument, and the string chosen names
                // the direction.
                Toast.makeText(getActivity(), getString(toPrivate ? R.string.gal_moved_in : R.string.gal_moved_out, moved), Toast.LENGTH_SHORT).show();
            }
        }.executeOnExecutor(AsyncTask.executor);
    }

    private class RowAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return rows.size();
        }

        @Override
        public Object getItem(int position) {
            return rows.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return rows.get(position) instanceof DateHeader ? 0 : 1;
        }

        @Override
        public boolean isEnabled(int position) {
            // Rows take no clicks themselves; each cell has its own listeners.
            return false;
        }

        @SuppressWarnings("unchecked")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Object row = rows.get(position);
            if (row instanceof DateHeader) {
                TextView header = convertView != null ? (TextView) convertView : new TextView(parent.getContext());
                header.setPadding(24, 16, 24, 8);
                header.setText(((DateHeader) row).getLabel());
                return header;
            }
            // A recycled line already has LINE_COUNT cells with listeners, so only a fresh line
            // builds them.
            LinearLayout line = (LinearLayout) convertView;
            if (line == null) {
                line = new LinearLayout(parent.getContext());
                for (int i = 0; i < LINE_COUNT; i++) {
                    GalleryItem item = new GalleryItem(parent.getContext());
                    item.setPadding(2, 2, 2, 2);
                    item.setOnClickListener(cellClick);
                    item.setOnLongClickListener(cellLongClick);
                    item.setOnTouchListener(cellTouch);
                    // Width 0 with weight 1 gives each cell an equal share of the line, and
                    // GalleryItem then makes its height equal to that width.
                    line.addView(item, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
                }
            }
            ArrayList<ThumbnailBean> beans = (ArrayList<ThumbnailBean>) row;
            for (int i = 0; i < LINE_COUNT; i++) {
                GalleryItem item = (GalleryItem) line.getChildAt(i);
                // A short last line of a date group shows its beans and hides the remaining cells.
                if (i < beans.size()) {
                    ThumbnailBean bean = beans.get(i);
                    item.setVisibility(View.VISIBLE);
                    item.setTag(R.id.gal_item_bean, bean);
                    item.setChecked(bean.isChecked());
                    item.setVideo(bean.getType() == MediaTypes.VIDEO);
                    ImageCacheManager.getGalleryLoader().displayThumbnail(bean.getPath(), bean.getDegree(), item, bean.getType() != MediaTypes.VIDEO);
                } else {
                    // INVISIBLE rather than GONE keeps the empty slots' width, so a line with two
                    // beans still uses quarter-width cells. The tag is cleared so no stale bean
                    // stays on the cell.
                    item.setVisibility(View.INVISIBLE);
                    item.setTag(R.id.gal_item_bean, null);
                }
            }
            return line;
        }
    }

    private final View.OnClickListener cellClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onItemClick((ThumbnailBean) v.getTag(R.id.gal_item_bean));
        }
    };

    private final View.OnLongClickListener cellLongClick = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            onItemLongClick((GalleryItem) v, (ThumbnailBean) v.getTag(R.id.gal_item_bean));
            // Returning true consumes the long press, so no click follows when the finger lifts.
            return true;
        }
    };

    private final View.OnTouchListener cellTouch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Lifting or cancelling the touch ends a long-press preview.
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                endPreview();
            }
            // Returning false leaves the event to the view's click and long-click handling.
            return false;
        }
    };
}
