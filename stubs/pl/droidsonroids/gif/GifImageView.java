package pl.droidsonroids.gif;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Stand-in for android-gif-drawable's GifImageView, whose decoder is a native library with no build
 * for this host: an ImageView that shows a GIF's first frame.
 */
public class GifImageView extends ImageView {
    public GifImageView(Context context) {
        super(context);
    }

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setImageURI(Uri uri) {
        // Only file URIs are decoded; the library animates GIFs from any URI.
        Bitmap firstFrame = uri != null && "file".equals(uri.getScheme()) ? BitmapFactory.decodeFile(uri.getPath()) : null;
        if (firstFrame != null) {
            setImageBitmap(firstFrame);
        } else {
            super.setImageURI(uri);
        }
    }
}
