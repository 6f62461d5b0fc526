/*
 * Clears its adapter whenever it leaves its window, and otherwise behaves exactly like a
 * RecyclerView, using the same three constructors.
 */
package com.garrevik.app.horse.wallpapers;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class DetachingRecyclerView extends RecyclerView {
    public DetachingRecyclerView(Context context) {
        super(context);
    }

    public DetachingRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DetachingRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // A null adapter with true recycles the current item views, so they are not kept once the
        // view is detached.
        swapAdapter(null, true);
    }
}
