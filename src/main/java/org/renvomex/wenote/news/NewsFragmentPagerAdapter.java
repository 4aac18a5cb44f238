/*
 * Adds nothing to the audio package's FragmentPagerAdapter: the fragment manager and the list of
 * category fragments go to it unchanged.
 */
package org.renvomex.wenote.news;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.ArrayList;

import org.renvomex.wenote.audios.FragmentPagerAdapter;

/** The news category pages: the same pager adapter as the audio categories'. */
public class NewsFragmentPagerAdapter extends FragmentPagerAdapter {
    public NewsFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
        super(fm, fragments);
    }
}
