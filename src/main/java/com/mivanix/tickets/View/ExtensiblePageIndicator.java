package com.mivanix.tickets.View;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.mivanix.tickets.indicator.CirclePageIndicator;

/**
 * A page indicator whose current dot stretches towards the next page while the pager slides
 * (up to half way), then lets go of the page it leaves; colours are set by the screen.
 */
public class ExtensiblePageIndicator extends CirclePageIndicator {

    public ExtensiblePageIndicator(Context context) {
        super(context);
    }

    public ExtensiblePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIndicatorActiveColor(int color) {
        activePaint.setColor(color);
        invalidate();
    }

    public void setIndicatorInActiveColor(int color) {
        inactivePaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerY = getHeight() / 2f;
        for (int i = 0; i < getPageCount(); i++)
            canvas.drawCircle(dotX(i), centerY, radius, inactivePaint);
        // With no pages there is nothing to highlight, so only the empty row (nothing) is drawn.
        if (getPageCount() == 0)
            return;
        // The left edge stays on the current dot for the first half of the slide, then catches up.
        // At an offset of 0.75 it sits at currentPage + 0.5.
        float left = dotX(currentPage + Math.max(0, pageOffset * 2 - 1)) - radius;
        // The right edge reaches the next dot by half way. At an offset of 0.25 it sits at
        // currentPage + 0.5; from 0.5 on it stays at currentPage + 1.
        float right = dotX(currentPage + Math.min(1, pageOffset * 2)) + radius;
        canvas.drawRoundRect(left, centerY - radius, right, centerY + radius, radius, radius, activePaint);
    }
}
