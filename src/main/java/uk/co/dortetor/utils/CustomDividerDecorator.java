/*
 * Draws a divider after every list row except the last one. getItemOffsets reserves thickness
 * pixels below each row (VERTICAL) or to the right of it (any other orientation), and onDraw
 * paints a light grey rectangle into that gap. Both methods skip the same positions, so the
 * reserved space and the painted line always match.
 */
package uk.co.dortetor.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A thin divider between the rows of a list, with none after the last row.
 * The orientation is DividerItemDecoration.VERTICAL (lines under rows) or HORIZONTAL (lines
 * right of columns).
 */
public class CustomDividerDecorator extends RecyclerView.ItemDecoration {

    private final Paint paint = new Paint();
    private final int orientation;
    private final int thickness;

    public CustomDividerDecorator(Context context, int orientation) {
        this.orientation = orientation;
        // One density-independent pixel, rounded and never less than 1. For example, density 2.75
        // gives 3, and density 0.4 rounds to 0, which the max lifts back to 1.
        this.thickness = Math.max(1, Math.round(context.getResources().getDisplayMetrics().density));
        paint.setColor(Color.LTGRAY);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // Views that are being removed report NO_POSITION. The last row is found from the state's
        // item count, so the count used is the one of the current layout pass.
        if (position == RecyclerView.NO_POSITION || position == state.getItemCount() - 1) {
            outRect.setEmpty();
        } else if (orientation == DividerItemDecoration.VERTICAL) {
            outRect.set(0, 0, 0, thickness);
        } else {
            // Any orientation other than VERTICAL takes this branch and is treated as horizontal.
            outRect.set(0, 0, thickness, 0);
        }
    }

    @Override
    public void onDraw(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int count = parent.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION || position == state.getItemCount() - 1) {
                continue;
            }
            if (orientation == DividerItemDecoration.VERTICAL) {
                int top = child.getBottom();
                // Spans the width inside the list's padding and starts at the row's bottom edge,
                // so it fills exactly the gap that getItemOffsets reserved.
                canvas.drawRect(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), top + thickness, paint);
            } else {
                int left = child.getRight();
                canvas.drawRect(left, parent.getPaddingTop(), left + thickness, parent.getHeight() - parent.getPaddingBottom(), paint);
            }
        }
    }
}
