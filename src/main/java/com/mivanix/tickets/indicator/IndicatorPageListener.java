package com.mivanix.tickets.indicator;

import androidx.viewpager.widget.ViewPager;

/**
 * Declares no members of its own; everything comes from ViewPager.OnPageChangeListener.
 */
public interface IndicatorPageListener extends ViewPager.OnPageChangeListener {
}
