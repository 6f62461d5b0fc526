/*
 * Turns a dp spacing into whole pixels once and sets it on all four sides of each cell.
 */
package com.garrevik.app.horse.wallpapers;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

/**
 * Puts the given spacing, in dp, around each cell of a grid.
 */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    private final int spacing;

    public GridSpacingDecoration(Context context, float dp) {
        // The cast truncates: 3 dp at density 1.5 gives 4.5, so 4 px.
        spacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Neighbouring cells each add it, so inner gaps are twice the edge gap.
        outRect.set(spacing, spacing, spacing, spacing);
    }
}
