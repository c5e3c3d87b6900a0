package com.mivanix.tickets.View.HamiViewPager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import java.util.HashMap;

/**
 * A ViewPager with a page-turn effect, which also remembers the object its adapter gave for
 * each position, so that the page view of a position can be found again (setObjectForPosition /
 * findViewFromObject).
 */
public class HamiViewPager extends ViewPager {

    public enum TransitionEffect {
        Tablet
    }

    private final HashMap<Integer, Object> objects = new HashMap<>();

    public HamiViewPager(Context context) {
        super(context);
    }

    public HamiViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Tablet: while sliding, each page turns about its vertical middle line, up to 30 degrees at
     * one page away, like a tablet turned in the hand.
     */
    public void setTransitionEffect(TransitionEffect effect) {
        setPageTransformer(false, new PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                // Turn about the page's centre, not its top-left corner.
                page.setPivotX(page.getWidth() * 0.5f);
                page.setPivotY(page.getHeight() * 0.5f);
                // The position is clamped to -1..1, so pages further off hold at ±30 degrees. A
                // page at position 0.5 turns -15 degrees.
                page.setRotationY(Math.max(-1, Math.min(1, position)) * -30);
            }
        });
    }

    public void setObjectForPosition(Object object, int position) {
        // A later call for the same position replaces the object kept before.
        objects.put(position, object);
    }

    /**
     * The child page view that the adapter matches with the object kept for this position, or
     * null when that page is not attached.
     */
    public View findViewFromObject(int position) {
        // For a position that was never set this is null, and the adapter is asked about null.
        Object object = objects.get(position);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // The pager must have an adapter by now, or this throws.
            if (getAdapter().isViewFromObject(child, object))
                return child;
        }
        return null;
    }
}
