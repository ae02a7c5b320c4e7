/*
 * Supplies the entertainment pager with one EntertainmentItemFragment per sub-tab, passing each
 * tab's id to its page and using the tab title as the page title. The list is held by reference,
 * so the count and titles follow whatever the caller's list holds.
 */
package com.almefen.pipiyuewan.fragment.room;

import android.annotation.SuppressLint;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.almefen.pipiyuewan.bean.room.ThirdTabBean;
import com.almefen.pipiyuewan.util.FP;
import com.almefen.pipiyuewan.widgt.FixedFragmentStatePagerAdapter;

import java.util.List;

class EntertainmentItemAdapter extends FixedFragmentStatePagerAdapter {

    private List<ThirdTabBean> tabList;

    public EntertainmentItemAdapter(FragmentManager fm, List<ThirdTabBean> tabList) {
        super(fm);
        this.tabList = tabList;
    }

    @Override
    @SuppressLint("LongLogTag")
    public Fragment getItem(int arg0) {
        if (!FP.empty(tabList)) {
            return EntertainmentItemFragment.newInstance(tabList.get(arg0).getTabId());
        }
        return new EntertainmentItemFragment();
    }

    @Override
    public int getCount() {
        // Requires a non-null list.
        return tabList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabList.get(position).getTitle();
    }
}
