/*
 * Serves the given fragments as pages, with page i being element i of the list and the page count
 * being the list size. The list is kept by reference and never copied. FragmentPagerAdapter reuses
 * a fragment once it has been created, so replacing a list element later does not replace a page
 * that is already built.
 */
package com.app.widget;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * One page per fragment, in the order given.
 */
public class OrderPagerAdapter extends FragmentPagerAdapter {
    private List<Fragment> fragments;

    public OrderPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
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
