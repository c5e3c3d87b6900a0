/*
 * Serves a list of fragments to a ViewPager in the order they were added. SliderView adds every
 * fragment before it hands the adapter to its pager.
 */
package com.mivanix.tickets.home.slider;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class BannerPagerAdapter extends FragmentPagerAdapter {

    private final List<Fragment> fragments = new ArrayList<>();

    public BannerPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    public void addFragment (Fragment fragment) {
        fragments.add(fragment);
    }
}
