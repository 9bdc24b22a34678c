/*
 * Lists the ways a filtered picture can fit; centre-inside is the only one.
 */
package com.jb.zcamera.imagefilter.core;

/**
 * How a filtered picture fits its view.
 */
public enum ScaleType {
    CENTER_INSIDE
}
