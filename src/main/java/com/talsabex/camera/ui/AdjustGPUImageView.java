/*
 * Displays a bitmap passed through a GPUImageFilter, whose apply call gives the filtered copy.
 * setImage, setFilter and requestRender only drop the cached result and invalidate; onDraw filters
 * again lazily on the next frame and draws the result scaled to fit and centred. getCurrentBitmap
 * runs the filter afresh on every call, so the cache serves drawing only.
 */
package com.talsabex.camera.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.jb.zcamera.imagefilter.core.ScaleType;
import com.jb.zcamera.imagefilter.filter.GPUImageFilter;
import com.jb.zcamera.imagefilter.filter.GPUImageTiltShiftFilter;

/**
 * Shows a picture through a filter. The filter runs on the bitmap's pixels (there is no OpenGL
 * here), so getCurrentBitmap gives exactly the filtered picture that is shown.
 */
public class AdjustGPUImageView extends View {

    /** The picture held for filtering. */
    public class GPUImage {
        /** Drops the picture. */
        public void deleteImage() {
            // Clearing both fields makes onDraw return early, so the view shows nothing.
            image = null;
            rendered = null;
            invalidate();
        }
    }

    private final GPUImage gpuImage = new GPUImage();
    private Bitmap image;
    /**
     * Cache of the filtered picture for onDraw; null means it must be filtered again at the next
     * draw.
     */
    private Bitmap rendered;
    /**
     * Never null: setFilter puts a plain GPUImageFilter in place of null.
     */
    private GPUImageFilter filter = new GPUImageFilter();
    private final Matrix matrix = new Matrix();
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public AdjustGPUImageView(Context context) {
        super(context);
    }

    public AdjustGPUImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The picture is always fitted inside the view, centred. */
    public void setScaleType(ScaleType scaleType) {
    }

    public GPUImage getGPUImage() {
        return gpuImage;
    }

    public void setImage(Bitmap bitmap) {
        image = bitmap;
        requestRender();
    }

    public void setFilter(GPUImageFilter filter) {
        this.filter = filter == null ? new GPUImageFilter() : filter;
        requestRender();
    }

    public GPUImageFilter getFilter() {
        return filter;
    }

    /** Filters the picture again (the filter's settings changed); drawing does the work. */
    public void requestRender() {
        // Clearing the cache instead of filtering here means several setting changes within one
        // frame cost a single filter pass, done in onDraw.
        rendered = null;
        invalidate();
    }

    /** The picture through the current filter, as a new bitmap; null without a picture. */
    public Bitmap getCurrentBitmap() {
        // A recycled picture counts as no picture, as it does in onDraw.
        return image == null || image.isRecycled() ? null : filter.apply(image);
    }

    /** The given picture through the given filter, as a new bitmap. */
    public Bitmap getCurrentBitmap(Bitmap src, GPUImageFilter f) {
        return src == null ? null : (f == null ? new GPUImageFilter() : f).apply(src);
    }

    public boolean isSelectiveBlurEnable() {
        // Radial tilt-shift counts as selective blur and linear as tilt shift; any other filter is
        // neither.
        return filter instanceof GPUImageTiltShiftFilter && ((GPUImageTiltShiftFilter) filter).getType() == GPUImageTiltShiftFilter.RADIAL;
    }

    public boolean isTiltShiftEnable() {
        return filter instanceof GPUImageTiltShiftFilter && ((GPUImageTiltShiftFilter) filter).getType() == GPUImageTiltShiftFilter.LINEAR;
    }

    /** Picture-in-picture takes the screen; there is no GL surface to give up here. */
    public void removeSurfaceView() {
    }

    public void resetSurfaceView() {
        requestRender();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (image == null || image.isRecycled()) {
            return;
        }
        // Filters only after the cache was cleared, so plain redraws reuse the result.
        if (rendered == null) {
            rendered = getCurrentBitmap();
        }
        // Fit-centre: the smaller ratio keeps the whole picture visible. For a 1000x500 view and a
        // 400x400 picture, scale = min(2.5, 1.25) = 1.25, the drawing is 500x500, shifted 250
        // right and 0 down.
        float scale = Math.min(getWidth() / (float) rendered.getWidth(), getHeight() / (float) rendered.getHeight());
        matrix.setScale(scale, scale);
        matrix.postTranslate((getWidth() - rendered.getWidth() * scale) / 2, (getHeight() - rendered.getHeight() * scale) / 2);
        canvas.drawBitmap(rendered, matrix, paint);
    }
}
