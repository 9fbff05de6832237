/*
 * Pager adapter that serves fragments from a public list filled through addFragment. The page
 * count and every lookup read that list directly, so a position outside it throws
 * IndexOutOfBoundsException. Changes made after the pager is attached are seen only once
 * notifyDataSetChanged is called.
 */
package com.meltatec.android.utlis;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import java.util.ArrayList;
import java.util.List;

public class FragmentListAdapter extends FragmentPagerAdapter {
    public List<Fragment> fragments = new ArrayList<>();


    public FragmentListAdapter(FragmentManager fm) {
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

    public void addFragment(Fragment fragment) {
        fragments.add(fragment);
    }

    /** The tab fragment held at [position] (0 Message, 1 Home, 2 Mine). */
    public Fragment getFragment(int position) {
        // Same lookup as getItem; it neither creates nor attaches a fragment.
        return fragments.get(position);
    }


}
