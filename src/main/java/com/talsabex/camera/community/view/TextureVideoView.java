/*
 * Plays a video file on a TextureView's surface, looping. Playback starts from whichever happens
 * second: setVideoPath when the surface is already available, or onSurfaceTextureAvailable when a
 * path was already set. Each start releases the previous player, and the player is released when
 * the surface is destroyed.
 */
package com.talsabex.camera.community.view;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

/**
 * Plays a video file in a TextureView, looping, once its surface is there.
 */
public class TextureVideoView extends TextureView implements TextureView.SurfaceTextureListener {
    private String path;
    private MediaPlayer player;

    public TextureVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    public void setVideoPath(String path) {
        this.path = path;
        if (isAvailable()) {
            play(getSurfaceTexture());
        }
    }

    private void play(SurfaceTexture texture) {
        // Releases any old player first, so a new path never plays alongside the old one.
        release();
        player = new MediaPlayer();
        try {
            player.setDataSource(path);
            player.setSurface(new Surface(texture));
            player.setLooping(true);
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                }
            });
            // Prepares asynchronously, and playback starts in onPrepared.
            player.prepareAsync();
        } catch (Exception e) {
            // A bad path or surface leaves no player behind, and the view stays blank.
            release();
        }
    }

    private void release() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        if (path != null) {
            play(texture);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        release();
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }
}
