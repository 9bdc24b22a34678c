package com.talsabex.camera.image.collage.util;

/**
 * One choice of a swatch list: a collage background, or a hair or lip colour.
 */
public interface BackgroundOption {
}
