/*
 * Displays an auto-advancing banner slider. setup stores the items, fragment manager and activity,
 * then populate builds one BannerFragment per item into a ViewPager with a page indicator. With
 * two or more items, a Timer advances the page every five seconds and posts each change to the UI
 * thread through the activity. The timer is cancelled when the view leaves the window and
 * restarted when it returns, and currentPage carries the position across restarts.
 */
package com.mivanix.tickets.home.slider;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.mivanix.tickets.R;
import com.mivanix.tickets.home.slide.SlideItem;
import com.mivanix.tickets.indicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SliderView extends RelativeLayout {
    private ViewPager viewPager;
    private CirclePageIndicator indicator;
    private RelativeLayout container;
    Activity activity;
    List<SlideItem> items = new ArrayList<>();
    FragmentManager fragmentManager;
    private int currentPage = 0;
    private Timer timer;

    public SliderView(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.pbe_slidershow, this, true);
        findViews();
    }

    private void populate() {
        List<String> images = new ArrayList<>();

        try {
            for (SlideItem p : items) {
                images.add(p.getImage());
            }

            BannerPagerAdapter adapter = new BannerPagerAdapter(fragmentManager);
            for (SlideItem p : items) {
                adapter.addFragment(BannerFragment.newInstance(p.getTitle(), p.getImage(), p.getValue(), p.getAction(), R.layout.fragment_main_slider));
            }
            viewPager.setAdapter(adapter);
            indicator.setViewPager(viewPager);

            // A single item needs no indicator or scrolling. With no items the whole slider area
            // is hidden below, and any exception while building hides it too.
            if (items.size() < 2) {
                indicator.setVisibility(View.INVISIBLE);
            } else {
                startAutoScroll(5);
            }

            if (items.size() == 0) {
                container.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            container.setVisibility(View.GONE);
        }
    }

    public void setup(List<SlideItem> items, FragmentManager fragmentManager, Activity activity) {
        // activity is assigned before populate because startAutoScroll runs its first tick
        // immediately, and that tick calls activity.runOnUiThread.
        this.activity = activity;
        this.items = items;
        this.fragmentManager = fragmentManager;
        populate();

        DisplayMetrics displaymetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        // Keeps the banner at a 2:1 ratio: on a display 1080 pixels wide, the container height
        // becomes 540.
        container.getLayoutParams().height = displaymetrics.widthPixels / 2;
    }

    private void findViews() {
        viewPager = (ViewPager) findViewById(R.id.pbe_slidershow_pager);
        indicator = (CirclePageIndicator) findViewById(R.id.pbe_slidershow_indicator);
        container = (RelativeLayout) findViewById(R.id.pbe_slidershow__rl_pager);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The timer restarts only if setup has run with at least two items and no timer is active.
        // This avoids a second timer when setup has already started one.
        if (timer == null && activity != null && items != null && items.size() >= 2) {
            startAutoScroll(5);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.onDetachedFromWindow();
    }

    private void startAutoScroll(int interval) {
        // Any earlier timer is cancelled, so two tasks never advance the same pager.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        // The interval is in seconds, so 5 becomes a period of 5000 milliseconds.
        timer.schedule(new AutoScrollTask(), 0, interval * 1000); // 0 - start
    }

    private class AutoScrollTask extends TimerTask {

        @Override
        public void run() {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    // Each tick shows currentPage and then increments it. With three items it
                    // shows pages 0, 1 and 2, then calls setCurrentItem(3). On the next tick
                    // currentPage is 4, which exceeds 3, so it is reset to 0 without moving the
                    // pager.
                    if (currentPage > items.size())
                        currentPage = 0;
                    else
                        viewPager.setCurrentItem(currentPage++);
                }
            });
        }
    }
}
