package com.talsabex.camera.image.collage.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import com.jb.zcamera.imagefilter.filter.GPUImageColorMatrixFilter;
import com.jb.zcamera.imagefilter.filter.GPUImageFilter;
import com.jb.zcamera.imagefilter.filter.GPUImageHDRFilter;
import com.jb.zcamera.imagefilter.filter.GPUImageVignetteFilter;
import com.talsabex.camera.gallery.util.AsyncTask;
import com.talsabex.camera.image.collage.CollageActivity;
import com.talsabex.camera.ui.HorizontalListView;

import java.util.Arrays;

/**
 * The filters for one collage cell. Shown with the cell's source picture; a pick computes the
 * filter on the source's pixels in the background and shows the result in the cell (through the
 * collage screen) until the screen confirms (getCurrentBitmap) or cancels.
 */
public class CollageFilterBarView extends FrameLayout {
    static final String[] NAMES = {"Original", "Mono", "Sepia", "Warm", "Cool", "Vivid", "Fade", "HDR", "Vignette"};
    private static final float[][] MATRICES = {
            null,
            {0.3f, 0.59f, 0.11f, 0, 0, 0.3f, 0.59f, 0.11f, 0, 0, 0.3f, 0.59f, 0.11f, 0, 0, 0, 0, 0, 1, 0},
            {0.393f, 0.769f, 0.189f, 0, 0, 0.349f, 0.686f, 0.168f, 0, 0, 0.272f, 0.534f, 0.131f, 0, 0, 0, 0, 0, 1, 0},
            {1.1f, 0, 0, 0, 12, 0, 1, 0, 0, 4, 0, 0, 0.85f, 0, 0, 0, 0, 0, 1, 0},
            {0.9f, 0, 0, 0, 0, 0, 1, 0, 0, 4, 0, 0, 1.15f, 0, 14, 0, 0, 0, 1, 0},
            {1.4f, -0.2f, -0.2f, 0, 0, -0.2f, 1.4f, -0.2f, 0, 0, -0.2f, -0.2f, 1.4f, 0, 0, 0, 0, 0, 1, 0},
            {0.8f, 0, 0, 0, 40, 0, 0.8f, 0, 0, 40, 0, 0, 0.8f, 0, 40, 0, 0, 0, 1, 0},
    };
    private CollageListAdapter adapter;
    private Bitmap source;
    private Bitmap current;
    private AsyncTask<Object, Void, Bitmap> task;

    public CollageFilterBarView(Context context) {
        this(context, null);
    }

    public CollageFilterBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float dp = getResources().getDisplayMetrics().density;
        adapter = new CollageListAdapter(Arrays.asList(NAMES), (int) (64 * dp), new CollageListAdapter.Binder() {
            @Override
            public void bind(CollageItemView view, Object item) {
                view.label = (String) item;
            }
        });
        HorizontalListView list = new HorizontalListView(context);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectFilter(position);
            }
        });
        addView(list, new LayoutParams(LayoutParams.MATCH_PARENT, (int) (64 * dp)));
    }

    static GPUImageFilter newFilter(int index) {
        if (index < MATRICES.length) {
            return new GPUImageColorMatrixFilter(MATRICES[index]);
        }
        return index == MATRICES.length ? new GPUImageHDRFilter() : new GPUImageVignetteFilter();
    }

    /** Shows or hides the bar; shown, it starts from source with no filter. */
    public void setVisibility(int visibility, Bitmap source) {
        setVisibility(visibility);
        if (visibility == VISIBLE) {
            this.source = source;
            current = source;
            adapter.setSelectedIndex(0);
        }
    }

    private void selectFilter(final int index) {
        adapter.setSelectedIndex(index);
        if (task != null) {
            task.cancel(false);
        }
        if (index == 0 || source == null) {
            showResult(source);
            return;
        }
        task = new AsyncTask<Object, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Object... params) {
                return newFilter(index).apply((Bitmap) params[0]);
            }

            @Override
            protected void onPostExecute(Bitmap result) {
                showResult(result);
            }
        };
        task.execute(source);
    }

    private void showResult(Bitmap result) {
        current = result;
        ((CollageActivity) getContext()).setFilterBitmap(result);
    }

    /** The source with the picked filter (the source itself with none). */
    public Bitmap getCurrentBitmap() {
        return current;
    }

    public Bitmap getSourceBitmap() {
        return source;
    }

    /** A filter picked in the filter store (request 1006, extra "extra_name") is applied if listed. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        int index = data == null ? -1 : Arrays.asList(NAMES).indexOf(data.getStringExtra("extra_name"));
        if (index >= 0) {
            selectFilter(index);
        }
    }

    public void destory() {
        if (task != null) {
            task.cancel(false);
        }
        source = null;
        current = null;
    }

    public void doColorUIChange(int primaryColor, int emphasisColor) {
        adapter.setCheckedColor(emphasisColor);
    }

    public void doThemeChanged(int primaryColor, int emphasisColor) {
        doColorUIChange(primaryColor, emphasisColor);
    }
}
