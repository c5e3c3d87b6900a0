package com.mivanix.tickets.View.HamiViewPager;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A frame that holds one zoomable page as its first child; a pager adapter matches the frame
 * with the page object by that child.
 */
public class ZoomFrame extends FrameLayout {

    /**
     * Both constructors exist so the frame can be built in code or inflated from layout XML.
     */
    public ZoomFrame(Context context) {
        super(context);
    }

    public ZoomFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
