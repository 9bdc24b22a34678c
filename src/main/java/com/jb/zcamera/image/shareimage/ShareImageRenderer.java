/*
 * Both render overloads feed one compose step. It sizes a white canvas from the picture's width
 * and the number of lines, then draws the picture at the top, the icon at the left of the band and
 * the non-empty lines beside it.
 */
package com.jb.zcamera.image.shareimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;

/**
 * Makes the picture that goes out in a share: the source picture with a band beneath it holding
 * the app's icon and the lines of text.
 */
public class ShareImageRenderer {

    /** The picture with a title, a text, the icon, a caption and a "from" line. */
    public static Bitmap render(Context context, Bitmap src, String title, String text, int iconRes,
                                String caption, String from) {
        return compose(context, src, iconRes, title, text, caption, from);
    }

    /** The picture with a watermark line, the logo, a content line and a link line. */
    public static Bitmap render(Context context, Bitmap src, String watermark, int logoRes,
                                String content, String linkText) {
        return compose(context, src, logoRes, watermark, content, linkText);
    }

    private static Bitmap compose(Context context, Bitmap src, int iconRes, String... lines) {
        int width = Math.max(src.getWidth(), 480);
        float textSize = width / 24f;
        int lineHeight = Math.round(textSize * 1.4f);
        // The band fits every line, or the two-line-high icon if there are fewer lines, plus one
        // spare line: 4 lines at 28 px give 112 + 28 = 140 px.
        int band = Math.max(lines.length * lineHeight, 2 * lineHeight) + lineHeight;
        Bitmap out = Bitmap.createBitmap(width, src.getHeight() + band, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(src, (width - src.getWidth()) / 2f, 0, null);

        int top = src.getHeight() + lineHeight / 2;
        int iconSize = 2 * lineHeight;
        Bitmap icon = BitmapFactory.decodeResource(context.getResources(), iconRes);
        // A resource that does not decode to a bitmap leaves the icon out, and the text keeps its
        // place.
        if (icon != null) {
            canvas.drawBitmap(icon, null, new Rect(lineHeight / 2, top, lineHeight / 2 + iconSize, top + iconSize), null);
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0xFF212121);
        paint.setTextSize(textSize);
        float x = lineHeight + iconSize;
        float y = top + textSize;
        for (String line : lines) {
            // Null or empty lines are skipped without leaving a gap, though the band was sized for
            // them.
            if (!TextUtils.isEmpty(line)) {
                canvas.drawText(line, x, y, paint);
                y += lineHeight;
            }
        }
        return out;
    }
}
