/*
 * Feeds a fragment pager with pages from a caller-supplied list, in list order, by position. The
 * list is kept by reference, so later changes to it show up in the next count or lookup.
 */
package com.ixretec.dreamtime.viewtool;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * Fragment适配器
 * 
 *
 */
public class BuyViewPageAdapter extends FragmentPagerAdapter {

    FragmentManager  fm;
    ArrayList<Fragment> viewpager_list;
    public BuyViewPageAdapter(FragmentManager fm,ArrayList<Fragment> viewpager_list){
        super(fm);
        this.fm=fm;
        this.viewpager_list=viewpager_list;
    }
    
    @Override
    public Fragment getItem(int position) {
        // Position must lie within the list; an out-of-range position makes ArrayList.get throw.
        return viewpager_list.get(position);
    }
    @Override
    public int getCount() {
        return viewpager_list.size();
    }
}
