// Stand-in for the Facebook SDK's like button (com.facebook:facebook-android-sdk): a plain
// "Like" label for the page it is given.
package com.facebook.share.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class LikeView extends FrameLayout {
    public LikeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TextView label = new TextView(context);
        label.setText("Like");
        addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    /**
     * These setters ignore their arguments; the SDK's set the liked object and the button's look.
     */
    public void setObjectIdAndType(String objectId, ObjectType type) {
    }

    public void setLikeViewStyle(Style style) {
    }

    public void setAuxiliaryViewPosition(AuxiliaryViewPosition position) {
    }

    public void setHorizontalAlignment(HorizontalAlignment alignment) {
    }

    public enum ObjectType { DEFAULT }

    public enum Style { BOX_COUNT }

    public enum AuxiliaryViewPosition { INLINE }

    public enum HorizontalAlignment { CENTER }
}
