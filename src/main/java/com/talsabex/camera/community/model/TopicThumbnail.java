/*
 * Serializable holder of a topic picture's URL, so it can travel in an Intent extra.
 */
package com.talsabex.camera.community.model;

import java.io.Serializable;

/**
 * A topic's picture, handed to the publish screen in place of a local file.
 */
public class TopicThumbnail implements Serializable {
    private String imageUrl;

    public String getImageUrl() {
        return imageUrl;
    }
}
