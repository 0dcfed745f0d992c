// Stand-in for the gustavofao MaterialTabs library: a FragmentPagerAdapter with an icon and toolbar title per page.
package com.gustavofao.materialtabs;

import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public abstract class SlidingFragmentPagerAdapter extends FragmentPagerAdapter {

    public SlidingFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public abstract Drawable getPageDrawable(int position);

    public abstract String getToolbarTitle(int position);
}
