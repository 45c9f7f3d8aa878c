/*
 * Stand-in written for this project for the pdfmyxml library (com.hendrix.pdfmyxml), which no
 * package registry serves. One PDF page: it inflates its layout, lets the subclass fill it in
 * initView(View), and measures and lays the view out at the size PdfDocument renders at.
 * Only the members this project calls are given.
 */
package com.hendrix.pdfmyxml.viewRenderer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

public abstract class AbstractViewRenderer {
    private final Context context;
    private final int layoutResId;
    private boolean reuseBitmap;

    public AbstractViewRenderer(Context context, int layoutResId) {
        this.context = context;
        this.layoutResId = layoutResId;
    }

    /** Fills in the freshly inflated page view. */
    protected abstract void initView(View view);

    /** Kept for the callers; pages are drawn as vectors, so no bitmap is reused either way. */
    public void setReuseBitmap(boolean reuseBitmap) {
        this.reuseBitmap = reuseBitmap;
    }

    public boolean isReuseBitmap() {
        return reuseBitmap;
    }

    public boolean getReuseBitmap() {
        return reuseBitmap;
    }

    /**
     * Inflates the layout, calls initView and lays the view out at width x height pixels.
     * Called by PdfDocument for each page.
     */
    public View render(int width, int height) {
        View view = LayoutInflater.from(context).inflate(layoutResId, null, false);
        initView(view);
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        return view;
    }
}
