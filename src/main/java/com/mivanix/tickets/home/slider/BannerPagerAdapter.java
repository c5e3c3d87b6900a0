package com.mivanix.tickets.home.slider;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.h;
import androidx.fragment.app.k;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragments are held in insertion order; the pager shows them in that order.
 */
public class BannerPagerAdapter extends k {

    private final List<Fragment> fragments = new ArrayList<>();

    public BannerPagerAdapter(h fm) {
        super(fm);
    }

    @Override
    public int a() {
        return fragments.size();
    }

    @Override
    public Fragment b(int position) {
        // Positions outside the added range throw IndexOutOfBoundsException.
        return fragments.get(position);
    }

    public void addFragment (Fragment fragment) {
        fragments.add(fragment);
    }
}
