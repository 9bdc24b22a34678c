package com.talsabex.camera.activity;

import android.app.Activity;

/**
 * The screen the edit-and-share flow opens when the editor is left without saving.
 */
public class ChristmasActivity extends Activity {
}
