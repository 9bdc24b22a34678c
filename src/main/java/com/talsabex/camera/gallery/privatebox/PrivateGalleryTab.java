/*
 * Shows the list of box items only when isLocked is false; that depends on the cached password
 * record, on mode and on the shared PrivateBoxLock.locked flag. Otherwise a full-size lock panel
 * covers the list. The panel and onShow lead to a confirm screen, whose result returns to this
 * fragment, or to a set-password screen started on the activity. Picking, previewing and sharing
 * go through the gallery's decryptImage so that later steps get plain files, except in the editor
 * modes.
 */
package com.talsabex.camera.gallery.privatebox;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jb.zcamera.image.shareimage.DecryptCallback;
import com.mini.ygy.photo.four.R;
import com.talsabex.camera.gallery.common.GalleryActivity;
import com.talsabex.camera.gallery.common.GalleryTab;
import com.talsabex.camera.gallery.common.TabListener;
import com.talsabex.camera.gallery.common.ThumbnailBean;
import com.talsabex.camera.gallery.encrypt.EncryptedImageSaver;
import com.talsabex.camera.gallery.encrypt.GalleryEncryptManager;
import com.talsabex.camera.gallery.encrypt.PasswordStore;
import com.talsabex.camera.gallery.util.SelectionListener;
import com.talsabex.camera.gallery.view.ConfirmPasswordActivity;
import com.talsabex.camera.gallery.view.PrivateBoxLock;
import com.talsabex.camera.gallery.view.SetPasswordActivity;
import com.talsabex.camera.image.folder.FolderUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * The private box: its encrypted items, shown only while the box is open. Without a password
 * it asks for one to be set; while locked it asks for the password (each time the tab is shown,
 * and on a tap on its locked panel).
 */
public class PrivateGalleryTab extends GalleryTab {
    /**
     * Used with the fragment's own startActivityForResult, so the result comes to this tab's
     * onActivityResult.
     */
    private static final int REQUEST_CONFIRM = 1;
    private final StateHolder stateHolder = new StateHolder();
    /**
     * The cached record; null makes getPasswordRecord read the store again.
     */
    private PasswordRecord record;
    private int mode;
    private TextView lockPanel;
    /**
     * The first visible row, saved by saveState and restored each time the open list is shown.
     */
    private int savedPosition;

    /**
     * What the locked panel offers: with request 3 (a reset that was left) it asks for a new
     * password again instead of the old one.
     */
    public class StateHolder {
        private int state;
        /**
         * Read by unlock and showItems; setMode(0) clears it.
         */
        private int request;

        public void setState(int state, int request) {
            this.state = state;
            this.request = request;
            // Each change reloads, so the panel text and the lock update at once.
            refreshData();
        }
    }

    public PrivateGalleryTab(SelectionListener selectionListener, TabListener tabListener) {
        super(selectionListener, tabListener, GalleryActivity.TYPE_FRAGMENT_PRIVATE_GALLERY);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        lockPanel = new TextView(inflater.getContext());
        lockPanel.setGravity(Gravity.CENTER);
        lockPanel.setTextSize(18);
        lockPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unlock();
            }
        });
        // -1 is MATCH_PARENT on both sides, so the visible panel covers the whole tab.
        root.addView(lockPanel, new FrameLayout.LayoutParams(-1, -1));
        return view;
    }

    public boolean hasPassword() {
        // True for any stored record, even one whose flag says no password is set.
        return getPasswordRecord() != null;
    }

    /**
     * The record given, or else the one stored (a password screen may have just stored it).
     */
    public PasswordRecord getPasswordRecord() {
        // Refills only a null cache; prepare forces a re-read even over a cached record.
        if (record == null) {
            record = PasswordStore.getInstance().getRecord();
        }
        return record;
    }

    public void setPasswordRecord(PasswordRecord record) {
        this.record = record;
    }

    /**
     * 0 after a reset (which ends a reset that was left), 1 with a password set, 2 with a record
     * that has no password.
     */
    public void setMode(int mode) {
        this.mode = mode;
        if (mode == 0) {
            // Mode 0 ends a pending reset: request returns to 0, so the panel asks for the
            // existing password again.
            stateHolder.request = 0;
        }
        refreshData();
    }

    public StateHolder getStateHolder() {
        return stateHolder;
    }

    public void setNeedVerify(boolean needVerify) {
        // PrivateBoxLock.locked is static, so this lock state is shared with every other reader of
        // it.
        PrivateBoxLock.locked = needVerify;
        refreshData();
    }

    /**
     * The person left the password screen for the gallery without the password: the box stays
     * shut.
     */
    public void onPasswordConfirmed() {
        refreshData();
    }

    private boolean isLocked() {
        PasswordRecord current = getPasswordRecord();
        // Locked when there is no record at all; with a record, only when its flag is set, mode is
        // not 2 and the shared flag is on. Example: flag set, mode 1 and locked true give true;
        // the same in mode 2 gives false.
        return current == null || (current.isPasswordSet() && mode != 2 && PrivateBoxLock.locked);
    }

    public void prepare() {
        record = PasswordStore.getInstance().getRecord();
    }

    public void pause() {
        endPreview();
    }

    public void saveState() {
        // Before the list exists there is nothing to save.
        if (listView != null) {
            savedPosition = listView.getFirstVisiblePosition();
        }
    }

    public void showDataList(int mode, ArrayList<ThumbnailBean> data, int position) {
        // The given data is shown only when the view exists and the box is open; otherwise a
        // normal reload runs, and it yields nothing while the box is locked.
        if (getView() != null && !isLocked()) {
            needRefresh = false;
            showItems(data);
        } else {
            refreshData();
        }
    }

    @Override
    public void onShow() {
        refreshData();
        // Checked after the reload, so the password screen opens every time a locked tab is shown.
        if (isLocked()) {
            unlock();
        }
    }

    private void unlock() {
        // With no record, or with a reset left unfinished (request 3), the person sets a password
        // instead of confirming one.
        if (!hasPassword() || stateHolder.request == 3) {
            startResetPassword(GalleryActivity.REQUEST_CODE_RESET_PASSWORD);
        } else {
            Intent intent = new Intent(getActivity(), ConfirmPasswordActivity.class);
            intent.putExtra("is_from_private_box", true);
            startActivityForResult(intent, REQUEST_CONFIRM);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CONFIRM && resultCode == Activity.RESULT_OK) {
            // Only an OK from the confirm screen clears request and reloads; a cancel leaves the
            // lock panel up.
            stateHolder.setState(0, 0);
        }
    }

    /**
     * Sets the first password, or a new one in place of the old.
     */
    public void startResetPassword(int requestCode) {
        Intent intent = new Intent(getActivity(), SetPasswordActivity.class);
        // hasPassword chooses between replacing a password and setting the first one. The activity
        // starts the screen, so the result reaches the activity with requestCode.
        intent.putExtra("mode", hasPassword() ? SetPasswordActivity.MODE_RESET_PASSWORD : SetPasswordActivity.MODE_SETTING_PASSWORD);
        getActivity().startActivityForResult(intent, requestCode);
    }

    public void startPasswordActivity(int requestCode) {
        Intent intent = new Intent(getActivity(), SetPasswordActivity.class);
        intent.putExtra("mode", SetPasswordActivity.MODE_MODIFY_PASSWORD);
        getActivity().startActivityForResult(intent, requestCode);
    }

    /**
     * A forgotten password can only be replaced while the box is shut by emptying the box first,
     * after the person agrees, which also drops the old password; while the box is open it is
     * replaced at once.
     */
    public void forgetPassword() {
        // While the box is open the password is replaced straight away, and no items are removed.
        if (!isLocked()) {
            startResetPassword(GalleryActivity.REQUEST_CODE_RESET_PASSWORD);
            return;
        }
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.gal_forget_password)
                .setMessage(R.string.gal_forget_password_message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Order matters: the items go first, then the stored record and the cached
                        // one, so hasPassword is false and startResetPassword opens in
                        // first-password mode. The key file is left in place.
                        FolderUtils.cleanFolder(EncryptedImageSaver.tempDirPath);
                        PasswordStore.getInstance().clear();
                        record = null;
                        startResetPassword(GalleryActivity.REQUEST_CODE_RESET_PASSWORD);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    @Override
    protected boolean isPrivate() {
        return true;
    }

    @Override
    protected ArrayList<ThumbnailBean> loadItems() {
        ArrayList<ThumbnailBean> list = new ArrayList<>();
        File[] files = new File(EncryptedImageSaver.tempDirPath).listFiles();
        // A locked box or a missing folder gives an empty list.
        if (isLocked() || files == null) {
            return list;
        }
        for (File file : files) {
            GalleryEncryptManager.Entry entry = GalleryEncryptManager.getInstance().readEntry(file);
            // Files that readEntry cannot read, such as foreign files or items made under another
            // key, are skipped.
            if (entry != null) {
                list.add(new ThumbnailBean(file.getPath(), entry.date, false, Uri.fromFile(file), entry.degree, entry.type));
            }
        }
        // Sorted by the date in each header.
        sortNewestFirst(list);
        return list;
    }

    @Override
    protected void showItems(ArrayList<ThumbnailBean> list) {
        super.showItems(list);
        boolean locked = isLocked();
        // The panel offers unlocking only when a record exists and no reset is pending.
        lockPanel.setText(hasPassword() && stateHolder.request != 3 ? R.string.gal_unlock_box : R.string.gal_set_box_password);
        lockPanel.setVisibility(locked ? View.VISIBLE : View.GONE);
        if (locked) {
            // While locked, only the panel shows and the empty view stays hidden.
            emptyView.setVisibility(View.GONE);
        } else {
            listView.setSelection(savedPosition);
        }
    }

    /**
     * Items leave the box decrypted: for the collage, the calling app or the collage's picture
     * change; the editor opens them encrypted.
     */
    @Override
    protected void pick(final ThumbnailBean bean) {
        GalleryActivity activity = gallery();
        // In these editor modes the encrypted item goes to the base pick unchanged.
        boolean toEditor = activity.isPickToEditMode() || activity.isPickToEditModeAndShare() || activity.isPickToEditAndPublishMode()
                || activity.isPickToAddSticker() || activity.isPickToFunctionEdit() || activity.isPickToPipEditMode();
        if (toEditor) {
            super.pick(bean);
            return;
        }
        activity.decryptImage(bean.getUri(), new DecryptCallback() {
            @Override
            public void onDecrypted(File file) {
                // Decryption finishes later; the result is dropped if no file came back or the tab
                // has left its activity.
                if (file != null && getActivity() != null) {
                    // The new bean points at the plain copy but keeps the item's date, degree and
                    // type.
                    PrivateGalleryTab.super.pick(new ThumbnailBean(file.getPath(), bean.getDate(), false, Uri.fromFile(file), bean.getDegree(), bean.getType()));
                }
            }
        }, true);
    }

    /**
     * The viewer is given the item decrypted.
     */
    @Override
    public void previewImage(final ThumbnailBean bean, final int requestCode) {
        // The viewer gets a plain copy, built the same way as in pick.
        gallery().decryptImage(bean.getUri(), new DecryptCallback() {
            @Override
            public void onDecrypted(File file) {
                if (file != null && getActivity() != null) {
                    PrivateGalleryTab.super.previewImage(new ThumbnailBean(file.getPath(), bean.getDate(), false, Uri.fromFile(file), bean.getDegree(), bean.getType()), requestCode);
                }
            }
        }, false);
    }

    @Override
    public void onShareClick(View view) {
        // Taken before doCancel acts on the controller, so the checked items are kept.
        ArrayList<ThumbnailBean> checked = selectionController.getChecked();
        gallery().doCancel(selectionController);
        // Only a single checked item is decrypted and shared; with more than one, nothing is
        // shared.
        if (checked.size() == 1) {
            gallery().decryptImage(checked.get(0).getUri(), new DecryptCallback() {
                @Override
                public void onDecrypted(File file) {
                    if (file != null && getActivity() != null) {
                        shareFiles(Collections.singletonList(file));
                    }
                }
            }, false);
        }
    }
}
