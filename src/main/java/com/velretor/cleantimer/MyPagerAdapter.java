/*
 * Feeds the two pages of the internal screen to a ViewPager. getItem builds a new fragment for the
 * position, getCount fixes the pager at two pages, and getPageTitle reads each tab label from the
 * context's string resources.
 */
package com.velretor.cleantimer;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.velretor.cleantimer.Fragments.ChronometerFragment;
import com.velretor.cleantimer.Fragments.TimerFragment;

// Páginas de la pantalla interna: 0 el cronómetro, 1 el temporizador
public class MyPagerAdapter extends FragmentPagerAdapter {
    private Context mContext;

    public MyPagerAdapter(Context context, FragmentManager fm) {
        // With this behaviour only the visible page is resumed; the other page stays merely
        // started.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        mContext = context;
    }

    @Override
    public Fragment getItem(int position) {
        // Any position other than 0 gets a timer; with getCount at 2, that is only position 1.
        if (position == 0) {
            return new ChronometerFragment();
        }
        return new TimerFragment();
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mContext.getString(position == 0 ? R.string.label_stopwatch : R.string.label_timer);
    }
}
