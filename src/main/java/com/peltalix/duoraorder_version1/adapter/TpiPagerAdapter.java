/*
 * Supplies the pages of a view pager from a fragment list, taking each page's title by index from
 * a list of category children.
 */
package com.peltalix.duoraorder_version1.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.peltalix.duoraorder_version1.gson.Gson_Category_all;

import java.util.List;

public class TpiPagerAdapter extends FragmentStatePagerAdapter {

    private List<Fragment> fragmentList;
    private List<Gson_Category_all.ResultEntity.ChildrenEntity> title_list;

    /**
     * Leaves both lists null, yet getItem, getCount and getPageTitle all read them.
     */
    public TpiPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public TpiPagerAdapter(FragmentManager fm, List<Fragment> fragmentList) {
        this(fm, fragmentList, null);
    }

    public TpiPagerAdapter(FragmentManager fm, List<Fragment> fragmentList, List<Gson_Category_all.ResultEntity.ChildrenEntity> title_list) {
        super(fm);
        this.fragmentList = fragmentList;
        this.title_list = title_list;
    }

    @Override
    public Fragment getItem(int position) {
        return fragmentList.get(position);
    }

    @Override
    public int getCount() {
        return fragmentList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles need a title list at least as long as the fragment list; the two-argument
        // constructor passes null, so a pager built that way must not ask for titles.
        return title_list.get(position).getName();
    }
}
