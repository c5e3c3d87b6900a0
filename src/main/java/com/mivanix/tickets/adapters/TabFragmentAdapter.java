/*
 * Serves fragments to a pager in the order they were added; the page count is the number added.
 */
package com.mivanix.tickets.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class TabFragmentAdapter extends FragmentPagerAdapter {
    private List<Fragment> fragments;

    public TabFragmentAdapter(FragmentManager fm) {
        super(fm);
        fragments = new ArrayList<>();
    }

    /**
     * Fragments added after the adapter is attached appear only after notifyDataSetChanged.
     */
    public void addFragment(Fragment fr) {
        fragments.add(fr);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

}
