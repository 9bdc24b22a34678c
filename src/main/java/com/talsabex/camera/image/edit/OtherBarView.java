/*
 * Holds the editor's tool buttons in its first child and gives them theme colours and one shared
 * click listener. After inflation it reads the preference flags and starts an endless fade on the
 * beauty and magazine buttons while they count as new. stopBeautyAnimation and
 * stopMagazineAnimation end those fades. Every button must be a TextView, because the theme code
 * casts each one.
 */
package com.talsabex.camera.image.edit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import com.mini.ygy.photo.four.R;
import com.talsabex.camera.utils.PrefUtils;

/**
 * The list of tools. Its buttons' clicks go to the listener set on the bar; beauty and magazine
 * blink while they are new.
 */
public class OtherBarView extends HorizontalScrollView {
    public OtherBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private ViewGroup buttons() {
        return (ViewGroup) getChildAt(0);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        AbsMediaEditActivity host = (AbsMediaEditActivity) getContext();
        doThemeChanged(host.getPrimaryColor(), host.getEmphasisColor());
        if (PrefUtils.isBeautyNew()) {
            blink(findViewById(R.id.a86));
        }
        if (PrefUtils.isMagazineNew()) {
            blink(findViewById(R.id.a8c));
        }
    }

    private void blink(View view) {
        // Fades from full to 40% opacity in 600 ms and back again, forever, so one full pulse
        // takes 1.2 s.
        Animation animation = new AlphaAnimation(1f, 0.4f);
        animation.setDuration(600);
        animation.setRepeatMode(Animation.REVERSE);
        animation.setRepeatCount(Animation.INFINITE);
        view.startAnimation(animation);
    }

    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        for (int i = 0; i < buttons().getChildCount(); i++) {
            buttons().getChildAt(i).setOnClickListener(listener);
        }
    }

    public void stopBeautyAnimation() {
        findViewById(R.id.a86).clearAnimation();
    }

    public void stopMagazineAnimation() {
        findViewById(R.id.a8c).clearAnimation();
    }

    public void doThemeChanged(int primaryColor, int emphasisColor) {
        AbsMediaEditActivity host = (AbsMediaEditActivity) getContext();
        setBackgroundDrawable(host.getThemeDrawable(R.drawable.image_edit_sencond_bg, R.drawable.main_bg_color));
        for (int i = 0; i < buttons().getChildCount(); i++) {
            ((TextView) buttons().getChildAt(i)).setTextColor(host.getThemeColor(R.color.image_edit_sencond_text_color));
        }
    }
}
