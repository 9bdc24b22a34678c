/*
 * Lets the user confirm a captured image, GIF or video, publish it to a community topic, and then
 * optionally hand it to one chosen share target. onCreate reads the intent extras, shows one of
 * three preview views by file type, and wires the publish button. That button may first save the
 * file to the gallery on a new thread; the media-scan callback then posts publish() back through
 * publishHandler. publish() checks login and uploads through CommunityApi.upload: video is
 * uploaded twice (the file, then a thumbnail carrying the video URL), and ActivationTasks.publish
 * reports the outcome to publishHandler. On success finishAfterPublish posts an EventBus event and
 * runs the selected share target; the Facebook route continues in onActivityResult after login.
 * imagePath, shareType and publishedUrl carry state across all of these steps, and imagePath is
 * rewritten by showImage, the image loader and the save step.
 */
package com.talsabex.camera.community.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.jb.gosms.gif.GifUtils;
import com.jb.zcamera.image.shareimage.ShareImageTools;
import com.retipuj.R;
import com.talsabex.camera.background.account.LoginChecker;
import com.talsabex.camera.background.pro.EventTracker;
import com.talsabex.camera.community.bean.MessageEvent;
import com.talsabex.camera.community.bean.Picture;
import com.talsabex.camera.community.model.TopicThumbnail;
import com.talsabex.camera.community.utils.CommunityApi;
import com.talsabex.camera.community.utils.CommunityUtils;
import com.talsabex.camera.community.utils.ShareDialogManager;
import com.talsabex.camera.community.view.TextureVideoView;
import com.talsabex.camera.storage.FileStorage;
import com.talsabex.camera.facebooksdk.FacebookHelper;
import com.talsabex.camera.facebooksdk.FacebookShareCallback;
import com.talsabex.camera.filterstore.imageloade.BitmapSaver;
import com.talsabex.camera.filterstore.utils.ActivationTasks;
import com.talsabex.camera.gallery.util.AsyncTask;
import com.talsabex.camera.gallery.util.PathUtils;
import com.talsabex.camera.config.ConfigManager;
import com.talsabex.camera.image.BitmapBean;
import com.talsabex.camera.image.ImageUtils;

import java.io.File;

import de.greenrobot.event.EventBus;
import pl.droidsonroids.gif.GifImageView;

public class ConfirmReleaseActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageView facebookIcon;
    private ImageView instagramIcon;
    private ImageView wechatIcon;
    private TextureVideoView videoView;
    /**
     * Path of the file that publish uploads and that the share targets read. It stays empty until
     * a preview branch, the loader task or the save step sets it, and publish does nothing while
     * it is empty.
     */
    private String imagePath = "";
    private int topicId;
    private Activity activity;
    /**
     * Set from msg.obj on a successful publish; the Facebook link share fails with a toast while
     * it is still empty.
     */
    private String publishedUrl = "";
    /**
     * Chosen in onCreate from the file; it stays TYPE_IMAGE when only the topicThumbnailBO extra
     * supplies the picture.
     */
    private int shareType = Picture.TYPE_IMAGE;
    private FacebookHelper facebookHelper;
    /**
     * At most one of these three flags is true at a time, because selectShareTarget clears the
     * other two on every tap.
     */
    private boolean facebookSelected = false;
    private boolean instagramSelected = false;
    private boolean wechatSelected = false;

    private TextView facebookLabel;
    private TextView instagramLabel;
    private TextView wechatLabel;

    /**
     * Replaced in onCreate by a config value. Its last character picks the load and publish route
     * through isOnlineSource, and the whole value is appended to every tracked event name.
     */
    private String source = "d";
    /**
     * True when the starter passed needSave false. It is also set to true before the first save,
     * so a second tap publishes without saving again.
     */
    private boolean skipSave;
    /**
     * With uploadDone, this makes repeated success callbacks for one upload continue the publish
     * only once. Each is reset when its upload starts.
     */
    private boolean videoUploadDone = false;
    private boolean uploadDone = false;
    private CallbackManager callbackManager;

    /**
     * Bound to the looper of the thread that builds the activity. It receives the result of
     * ActivationTasks.publish, where what == 1 means success with the published URL in obj. It
     * also runs publish() posted from the save callbacks.
     */
    private Handler publishHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The progress dialog is dismissed on both success and failure.
            ShareDialogManager.getInstance().dismiss();
            if (msg.what == 1) {
                EventTracker.track("commu_publish_success_" + source);
                EventTracker.track("commu_p_s_tid" + topicId + "_" + source);
                Toast.makeText(ConfirmReleaseActivity.this, getResources().getString(com.mini.ygy.photo.four.R.string.community_publish_success), Toast.LENGTH_LONG).show();
                publishedUrl = (String) msg.obj;
                finishAfterPublish();
            } else {
                EventTracker.track("commu_publish_failure_" + source);
                EventTracker.track("commu_p_f_tid" + topicId + "_" + source);
                // An arg1 of 10009 shows the login dialog in place of the failure toast.
                if (msg.arg1 == 10009) {
                    ShareDialogManager.getInstance().showLoginDialog(activity);
                } else {
                    Toast.makeText(ConfirmReleaseActivity.this, getResources().getString(com.mini.ygy.photo.four.R.string.community_publish_failed), Toast.LENGTH_LONG).show();
                }
            }
        }
    };

    /**
     * This starter sets no topicThumbnailBO extra. needSave becomes the inverse of skipSave in
     * onCreate.
     */
    public static void startConfirmReleaseActivity(Activity activity, String imagePath, int topicId, boolean needSave) {
        Intent intent = new Intent(activity, ConfirmReleaseActivity.class);
        intent.putExtra("imageUrl", imagePath);
        intent.putExtra("topicId", topicId);
        intent.putExtra("needSave", needSave);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.mini.ygy.photo.four.R.layout.b7);
        activity = this;

        CommunityUtils.initTitleBar(this, findViewById(com.mini.ygy.photo.four.R.id.k5), getResources().getString(com.mini.ygy.photo.four.R.string.community_publish_title));
        facebookHelper = new FacebookHelper(this);
        // Kept so onActivityResult can pass results on to the Facebook SDK, which completes the
        // login started by loginFacebook.
        callbackManager = facebookHelper.getCallbackManager();

        facebookIcon = findViewById(com.mini.ygy.photo.four.R.id.lx);
        instagramIcon = findViewById(com.mini.ygy.photo.four.R.id.lz);
        wechatIcon = findViewById(com.mini.ygy.photo.four.R.id.m1);
        facebookLabel = findViewById(com.mini.ygy.photo.four.R.id.ly);
        instagramLabel = findViewById(com.mini.ygy.photo.four.R.id.m0);
        wechatLabel = findViewById(com.mini.ygy.photo.four.R.id.m2);

        facebookIcon.setOnClickListener(this);
        instagramIcon.setOnClickListener(this);
        wechatIcon.setOnClickListener(this);
        final ImageView imageView = findViewById(com.mini.ygy.photo.four.R.id.lq);
        final GifImageView gifView = findViewById(com.mini.ygy.photo.four.R.id.lr);
        videoView = findViewById(com.mini.ygy.photo.four.R.id.lp);

        Intent intent = getIntent();
        source = ConfigManager.getString("commu_photograph_default");
        // needSave defaults to true, so skipSave is false when the extra is absent.
        skipSave = !intent.getBooleanExtra("needSave", true);
        topicId = intent.getIntExtra("topicId", 0);
        final String imageUrl = intent.getStringExtra("imageUrl");
        TopicThumbnail thumbnail = (TopicThumbnail) intent.getSerializableExtra("topicThumbnailBO");

        EventTracker.track("commu_publish_main_" + source);
        if (!TextUtils.isEmpty(imageUrl)) {
            // The type is picked by a case-sensitive ".mp4" suffix, then by GifUtils, and
            // everything else is an image; for example, "a.MP4" goes on to the GIF check.
            if (imageUrl.endsWith(".mp4")) {
                videoView.setVisibility(View.VISIBLE);
                imageView.setVisibility(View.GONE);
                gifView.setVisibility(View.GONE);
                shareType = Picture.TYPE_VIDEO;
                // For video and GIF the given path is published as is. For images, showImage or
                // its loader task sets imagePath.
                imagePath = imageUrl;
                videoView.setVideoPath(imageUrl);
            } else if (GifUtils.isGifFile(imageUrl)) {
                gifView.setVisibility(View.VISIBLE);
                imageView.setVisibility(View.GONE);
                videoView.setVisibility(View.GONE);
                shareType = Picture.TYPE_GIF;
                imagePath = imageUrl;
                gifView.setImageURI(Uri.fromFile(new File(imageUrl)));
            } else {
                shareType = Picture.TYPE_IMAGE;
                imageView.setVisibility(View.VISIBLE);
                gifView.setVisibility(View.GONE);
                videoView.setVisibility(View.GONE);
                showImage(imageView, imageUrl);
            }
        } else if (thumbnail != null) {
            showImage(imageView, thumbnail.getImageUrl());
        }
        findViewById(com.mini.ygy.photo.four.R.id.m3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On this route no gallery save happens; publish shows the progress dialog itself.
                if (isOnlineSource()) {
                    publish();
                } else {
                    ShareDialogManager.getInstance().showProgress(activity);
                    // images and videos are saved to the gallery once before publishing
                    if (!skipSave && (shareType == Picture.TYPE_IMAGE || shareType == Picture.TYPE_VIDEO)) {
                        // Set before the save thread starts, so a tap during the save does not
                        // start a second save.
                        skipSave = true;
                        // Publishing continues from the media-scan callback inside
                        // SaveImageRunnable rather than here.
                        saveImageAsync(imageUrl);
                    } else {
                        publish();
                    }
                }
            }
        });
    }

    /**
     * Requires a login first. The refusal is wrapped in runOnUiThread so the dialog and toast are
     * touched on the UI thread whichever thread calls publish.
     */
    private void publish() {
        if (!LoginChecker.isLoggedIn(activity)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (ShareDialogManager.getInstance().isShowing()) {
                        ShareDialogManager.getInstance().dismiss();
                    }
                    Toast.makeText(activity, getResources().getString(com.mini.ygy.photo.four.R.string.community_login_first), Toast.LENGTH_LONG).show();
                }
            });
            return;
        }
        // With no path set, publish returns without uploading or tracking.
        if (!TextUtils.isEmpty(imagePath)) {
            // The click handler may already have shown the dialog, so it is only shown when none
            // is up.
            if (!ShareDialogManager.getInstance().isShowing()) {
                ShareDialogManager.getInstance().showProgress(activity);
            }
            EventTracker.track("commu_publish_click_" + source);
            EventTracker.track("commu_p_c_tid" + topicId + "_" + source);
            // Video goes through two uploads: the video file first, then a thumbnail image that
            // carries the video URL. Other types upload once, with an empty video URL.
            if (shareType == Picture.TYPE_VIDEO) {
                uploadVideo(shareType, imagePath, topicId);
            } else {
                publishToCommunity(shareType, imagePath, "", topicId);
            }
        }
    }

    private void saveImageAsync(String imageUrl) {
        new Thread(new SaveImageRunnable(imageUrl)).start();
    }

    /**
     * Reads the activity's shareType when it runs, so for any other type it does nothing. GIFs
     * never reach it, because the click handler saves only images and videos.
     */
    private class SaveImageRunnable implements Runnable {

        private String sourcePath;

        public SaveImageRunnable(String sourcePath) {
            this.sourcePath = sourcePath;
        }

        @Override
        public void run() {
            if (shareType == Picture.TYPE_IMAGE) {

                // Decodes the full-size bitmap and re-encodes it at quality 100 into FileStorage's
                // save directory, under a name built from the current time.
                Bitmap bitmap = BitmapFactory.decodeFile(sourcePath);
                String saveDir = FileStorage.getSaveDir();
                String fileName = "zcamera-" + ImageUtils.formatTime(System.currentTimeMillis()) + ".jpg";
                ImageUtils.saveImage(activity, bitmap, 100, saveDir, fileName, new FileStorage.MediaScanCallback() {
                    @Override
                    public void onScanCompleted(String path, Uri uri, int status) {
                        // The upload then uses the saved gallery copy rather than the original
                        // path.
                        imagePath = path;
                        // Posted so that publish runs on the handler's looper, not on whatever
                        // thread delivers the scan callback.
                        publishHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                publish();
                            }
                        });
                    }
                });
            } else if (shareType == Picture.TYPE_VIDEO) {
                ImageUtils.saveVideo(activity, new File(sourcePath), new FileStorage.MediaScanCallback() {
                    @Override
                    public void onScanCompleted(String path, Uri uri, int status) {
                        imagePath = path;
                        publishHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                publish();
                            }
                        });
                    }
                });
            }
        }
    }

    /**
     * Started only by showImage when isOnlineSource is true. It decodes the file, re-saves it
     * through BitmapSaver, and points imagePath at the saved copy.
     */
    private class ImageLoadTask extends AsyncTask<String, Integer, Bitmap> {

        private ImageView imageView;

        private ImageLoadTask(ImageView imageView) {
            this.imageView = imageView;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            Bitmap bitmap = null;
            try {
                // Repeats the isOnlineSource test. When it fails, the task returns null and the
                // preview is set to no bitmap.
                if (source.endsWith("s")) {
                    bitmap = ImageUtils.loadBitmap(ImageUtils.resolveImage(activity, Uri.fromFile(new File(params[0]))), true);
                    imagePath = BitmapSaver.saveBitmap(bitmap);
                }
            } catch (Exception e) {
                // On any exception the bitmap may be null and imagePath keeps its previous value.
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            try {
                imageView.setImageBitmap(result);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * True when source ends with "s". For example, the field's initial "d" gives false, though
     * onCreate replaces it from config before any call.
     */
    private boolean isOnlineSource() {
        return source.endsWith("s");
    }

    /**
     * Two routes: the loader task decodes off the calling thread and sets imagePath to a re-saved
     * copy; otherwise the file is decoded here at full size and its own path is used.
     */
    private void showImage(ImageView imageView, String imgPath) {
        if (isOnlineSource()) {
            new ImageLoadTask(imageView).execute(imgPath);
        } else {
            Bitmap bitmap = BitmapFactory.decodeFile(imgPath);
            imageView.setImageBitmap(bitmap);
            imagePath = imgPath;
        }
    }

    /**
     * First stage for video. After the video uploads, a thumbnail is taken from the returned path,
     * saved, and published as an image with the video URL attached. videoUploadDone is reset on
     * each call.
     */
    private void uploadVideo(int shareType, final String path, final int topicId) {
        videoUploadDone = false;
        CommunityApi.upload(shareType, path, new UploadCallback() {
            @Override
            public void onUploadSuccess(int photoType, String path, final String videoUrl) {
                // only the first success callback continues the publish
                if (!videoUploadDone) {
                    // Builds a MINI_KIND thumbnail from the path the callback reports and saves it
                    // as a bitmap file. This second upload goes out as TYPE_IMAGE with the video
                    // URL attached.
                    String filePath = BitmapSaver.saveBitmap(PathUtils.getVideoThumbnail(path, MediaStore.Video.Thumbnails.MINI_KIND));
                    publishToCommunity(Picture.TYPE_IMAGE, filePath, videoUrl, topicId);
                    // Set after publishToCommunity returns, so the guard covers success callbacks
                    // that arrive after this one.
                    videoUploadDone = true;
                }
            }

            @Override
            public void onUploadFailed() {
                // Shows a toast and dismisses the dialog, with no failure event tracked, unlike
                // the second stage.
                Toast.makeText(activity, activity.getResources().getString(com.mini.ygy.photo.four.R.string.community_publish_failed), Toast.LENGTH_LONG).show();
                ShareDialogManager.getInstance().dismiss();
            }
        });
    }

    /**
     * The shareType parameter goes only to the upload. ActivationTasks.publish receives the
     * activity's own shareType field (TYPE_VIDEO for a video), the uploaded path from the
     * callback, and the videoUrl given here.
     */
    private void publishToCommunity(int shareType, final String path, final String videoUrl, final int topicId) {
        uploadDone = false;
        CommunityApi.upload(shareType, path, new UploadCallback() {
            @Override
            public void onUploadSuccess(int photoType, String path, final String uploadedUrl) {
                // only the first success callback continues the publish
                if (!uploadDone) {
                    // The result comes back to publishHandler, which either finishes through
                    // finishAfterPublish or reports the failure.
                    ActivationTasks.publish(publishHandler, topicId, ConfirmReleaseActivity.this.shareType, path, videoUrl);
                    uploadDone = true;
                }
            }

            @Override
            public void onUploadFailed() {
                Toast.makeText(activity, activity.getResources().getString(com.mini.ygy.photo.four.R.string.community_publish_failed), Toast.LENGTH_LONG).show();
                EventTracker.track("commu_publish_failure_" + source);
                EventTracker.track("commu_p_f_tid" + topicId + "_" + source);
                ShareDialogManager.getInstance().dismiss();
            }
        });

    }

    /**
     * Posts a type-2005 MessageEvent on the default EventBus, then runs at most one share target.
     * The activity finishes at once only when no target is selected; otherwise it finishes after
     * the share starts or succeeds.
     */
    private void finishAfterPublish() {
        MessageEvent messageEvent = new MessageEvent();
        messageEvent.setType(2005);
        EventBus.getDefault().post(messageEvent);
        if (facebookSelected) {
            loginFacebook();
        } else if (instagramSelected) {
            shareToInstagram();
        } else if (wechatSelected) {
            shareToWechat();
        } else {
            finish();
        }
    }

    /**
     * Maps the three share icons to targets 1, 2 and 3 for selectShareTarget.
     */
    @Override
    public void onClick(View v) {
        if (com.mini.ygy.photo.four.R.id.lx == v.getId()) {
            selectShareTarget(1);
        } else if (com.mini.ygy.photo.four.R.id.lz == v.getId()) {
            selectShareTarget(2);
        } else if (com.mini.ygy.photo.four.R.id.m1 == v.getId()) {
            selectShareTarget(3);
        }
    }

    /**
     * A tap toggles the tapped target and always clears the other two. For example, with Facebook
     * selected, tapping Instagram leaves only Instagram selected; tapping Instagram again leaves
     * none selected.
     */
    private void selectShareTarget(int target) {
        if (target == 1) {
            if (facebookSelected) {
                deselectFacebook();
            } else {
                selectFacebook();
            }
            deselectInstagram();
            deselectWechat();
        } else if (target == 2) {
            if (instagramSelected) {
                deselectInstagram();
            } else {
                selectInstagram();
            }
            deselectFacebook();
            deselectWechat();
        } else if (target == 3) {
            if (wechatSelected) {
                deselectWechat();
            } else {
                selectWechat();
            }
            deselectFacebook();
            deselectInstagram();
        }
    }

    private void selectFacebook() {
        facebookSelected = true;
        facebookIcon.setImageResource(com.mini.ygy.photo.four.R.drawable.share_icon_facebook);
        facebookLabel.setTextColor(getResources().getColor(com.mini.ygy.photo.four.R.color.community_share_text));
    }

    private void deselectFacebook() {
        facebookSelected = false;
        facebookIcon.setImageResource(com.mini.ygy.photo.four.R.drawable.community_share_fb_normal);
        facebookLabel.setTextColor(getResources().getColor(com.mini.ygy.photo.four.R.color.community_topic_top));
    }

    private void selectInstagram() {
        instagramSelected = true;
        instagramIcon.setImageResource(com.mini.ygy.photo.four.R.drawable.share_icon_instagram);
        instagramLabel.setTextColor(getResources().getColor(com.mini.ygy.photo.four.R.color.community_share_text));
    }

    private void deselectInstagram() {
        instagramSelected = false;
        instagramIcon.setImageResource(com.mini.ygy.photo.four.R.drawable.community_share_instagram_normal);
        instagramLabel.setTextColor(getResources().getColor(com.mini.ygy.photo.four.R.color.community_topic_top));
    }

    private void selectWechat() {
        wechatSelected = true;
        wechatIcon.setImageResource(com.mini.ygy.photo.four.R.drawable.community_share_wechat_selected);
        wechatLabel.setTextColor(getResources().getColor(com.mini.ygy.photo.four.R.color.community_share_text));
    }

    private void deselectWechat() {
        wechatSelected = false;
        wechatIcon.setImageResource(com.mini.ygy.photo.four.R.drawable.community_share_wechat_normal);
        wechatLabel.setTextColor(getResources().getColor(com.mini.ygy.photo.four.R.color.community_topic_top));
    }

    /**
     * Results go to callbackManager first so the SDK can finish the login. After that, any
     * RESULT_OK, whatever the requestCode, triggers shareToFacebook.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            shareToFacebook();
        }
    }


    /**
     * If the file at imagePath is missing, nothing is shown and the activity stays open.
     */
    private void shareToWechat() {
        File file = new File(imagePath);
        if (file.exists()) {
            Uri uri = Uri.fromFile(file);
            BitmapBean bitmapBean = new BitmapBean();
            bitmapBean.mType = 2;
            bitmapBean.mUri = uri;

            if (!ShareImageTools.startShareActivity(activity, "com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI", bitmapBean)) {
                Toast.makeText(activity, com.mini.ygy.photo.four.R.string.community_share_failed, Toast.LENGTH_LONG).show();
            } else {
                finish();
            }
        }
    }

    /**
     * As with WeChat, a missing file does nothing, a failed launch shows a toast, and a successful
     * launch finishes the activity.
     */
    private void shareToInstagram() {
        File file = new File(imagePath);
        if (file.exists()) {
            Uri uri = Uri.fromFile(file);
            if (!ShareImageTools.startInstagramShareActivity(activity, "com.instagram.android", "com.instagram.android.activity.ShareHandlerActivity", uri, true)) {
                Toast.makeText(activity, com.mini.ygy.photo.four.R.string.community_share_failed, Toast.LENGTH_LONG).show();
            } else {
                finish();
            }
        }
    }


    private void loginFacebook() {
        FacebookSdk.sdkInitialize(this);
        facebookHelper.login(this);
    }

    /**
     * A video is shared as the local file at imagePath; every other type is shared as a link to
     * publishedUrl.
     */
    private void shareToFacebook() {
        String text = getResources().getString(com.mini.ygy.photo.four.R.string.community_share_caption);
        FacebookShareListener listener = new FacebookShareListener();

        if (shareType == Picture.TYPE_VIDEO) {
            facebookHelper.shareVideo(imagePath, text, listener);
        } else {
            if (TextUtils.isEmpty(publishedUrl)) {
                Toast.makeText(activity, com.mini.ygy.photo.four.R.string.community_share_failed, Toast.LENGTH_LONG).show();
            } else {
                facebookHelper.shareLink(publishedUrl, "http://share.example/#fb_filter", text, listener);
            }
        }
    }

    /**
     * Closes the activity only on success; on failure it shows a toast and the activity stays
     * open.
     */
    private class FacebookShareListener implements FacebookShareCallback {
        @Override
        public void onSuccess() {
            finish();
        }

        @Override
        public void onFailure() {
            Toast.makeText(activity, com.mini.ygy.photo.four.R.string.community_share_failed, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Result of CommunityApi.upload. uploadedUrl in onUploadSuccess is the URL the upload
     * produced.
     */
    public interface UploadCallback {
        /**
         * Both callers forward the reported path, not the original one, to their next step.
         */
        void onUploadSuccess(int photoType, String path, String uploadedUrl);

        void onUploadFailed();

    }
}
