/*
 * Serves a fixed, caller-owned list of fragments as pager pages, page i being list element i. The
 * fragment manager is kept so clearFragment can remove exactly these fragments in one transaction.
 */
package org.renvomex.wenote.audios;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import java.util.ArrayList;

/**
 * Pager adapter over a fixed list of category pages. clearFragment removes the pages of this
 * adapter from the fragment manager before a new adapter replaces it.
 */
public class FragmentPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {
    private final FragmentManager fm;
    private final ArrayList<Fragment> fragments;

    public FragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
        super(fm);
        this.fm = fm;
        this.fragments = fragments;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    public void clearFragment() {
        FragmentTransaction ft = fm.beginTransaction();
        for (Fragment f : fragments) {
            ft.remove(f);
        }
        // State loss is allowed so the removal also runs after state is saved; executing the
        // pending transactions at once means the fragments are gone before the next adapter adds
        // its own.
        ft.commitAllowingStateLoss();
        fm.executePendingTransactions();
    }
}
