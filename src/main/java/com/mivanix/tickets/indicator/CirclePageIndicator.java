/*
 * Draws a row of page dots for a ViewPager set with setViewPager, which registers the view as the
 * pager's page-change listener. Each scroll callback stores the page and fraction into shared
 * protected state and redraws, and onDraw places the dots from that state through dotX. Subclasses
 * reuse the paints, radius and state to draw their own active mark.
 */
package com.mivanix.tickets.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * A row of dots under a ViewPager, one per page, centred; a filled dot slides along the row
 * with the pager's scrolling and rests on the current page.
 */
public class CirclePageIndicator extends View implements IndicatorPageListener {

    /**
     * The paints, radius, current page and offset are protected so a subclass drawing its own
     * active mark reads the same state and colours.
     */
    protected final Paint activePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint inactivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected float radius;
    protected ViewPager viewPager;
    protected int currentPage;
    protected float pageOffset;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The radius is four density-independent pixels, converted to pixels for this screen.
        radius = 4 * getResources().getDisplayMetrics().density;
        activePaint.setColor(Color.WHITE);
        inactivePaint.setColor(0x88FFFFFF);
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(this);
        currentPage = viewPager.getCurrentItem();
        pageOffset = 0;
        invalidate();
    }

    protected int getPageCount() {
        if (viewPager == null || viewPager.getAdapter() == null)
            return 0;
        // No pager or no adapter counts as zero pages, so onDraw then draws nothing.
        return viewPager.getAdapter().getCount();
    }

    /**
     * The x of the dot of a page (fractions lie between two dots); dots are three radii apart.
     */
    protected float dotX(float page) {
        float gap = radius * 3;
        // Example: 3 pages, radius 4, width 100 gives gap 12 and dots at 38, 50 and 62; page 0.5
        // lands at 44, half way between the first two.
        return getWidth() / 2f - (getPageCount() - 1) * gap / 2 + page * gap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (int i = 0; i < getPageCount(); i++)
            canvas.drawCircle(dotX(i), getHeight() / 2f, radius, inactivePaint);
        if (getPageCount() > 0)
            canvas.drawCircle(dotX(currentPage + pageOffset), getHeight() / 2f, radius, activePaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Four radii of height fit the dot's diameter plus one radius of space above and below it.
        int height = Math.round(radius * 4) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Position is the page left of the scroll and positionOffset runs from 0 up to 1, so their
        // sum moves the active dot smoothly.
        currentPage = position;
        pageOffset = positionOffset;
        invalidate();
    }

    /**
     * Left empty because onPageScrolled already reports the settled page with offset 0.
     */
    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
