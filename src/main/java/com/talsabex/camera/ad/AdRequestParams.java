package com.talsabex.camera.ad;

/** Options of an ad request; the defaults are all the app uses. */
public class AdRequestParams {
}
