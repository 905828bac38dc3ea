/*
 * Puts the stopwatch and timer pages in a ViewPager tied to a TabLayout, then jumps to the page
 * index stored as a string.
 */
package com.velretor.cleantimer.activities;

import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.velretor.cleantimer.MyPagerAdapter;
import com.velretor.cleantimer.R;

/**
 * Cronómetro y temporizador internos (no flotantes), en dos pestañas. Abre en la pestaña guardada
 * en "last_tab".
 */
public class TransformationActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transformation);

        ViewPager viewPager = findViewById(R.id.viewpager);
        viewPager.setAdapter(new MyPagerAdapter(this, getSupportFragmentManager()));
        TabLayout tabLayout = findViewById(R.id.tabs);
        // setupWithViewPager builds its tabs from the adapter's page titles, so it has to come
        // after setAdapter.
        tabLayout.setupWithViewPager(viewPager);

        String lastTab = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("last_tab", "0");
        // The index is stored as a string, so "1" opens the timer and a missing key opens page 0.
        // A non-numeric value makes parseInt throw, and ViewPager clamps numbers outside 0..1 to
        // the nearest page.
        viewPager.setCurrentItem(Integer.parseInt(lastTab));
    }
}
