/*
 * Gives every RecyclerView item the same fixed pixel gap on all four sides, so two neighbouring
 * items end up twice the gap apart.
 */
package com.normevik.modulebase.widget;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A space (px) around each item.
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    private final int mSpace;

    public SpaceItemDecoration(int space) {
        mSpace = space;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // Applied to each item without checking its position, so the first and last items also get
        // the gap against the list's edges.
        outRect.set(mSpace, mSpace, mSpace, mSpace);
    }
}
