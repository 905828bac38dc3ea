/*
 * Walks the four-slide intro with the forward button, checking each slide's title, description and
 * background; the last press closes the screen, and the skip button closes it at once. The pager
 * is found by a depth-first search by type, and the buttons are picked among the window's
 * touchables by comparing their text with the skip label.
 */
package com.velretor.cleantimer.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.velretor.cleantimer.Host;
import com.velretor.cleantimer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyIntroActivityTest {

    @Test
    public void showsFourSlidesAndDoneClosesIt() {
        MyIntroActivity intro = Robolectric.buildActivity(MyIntroActivity.class).setup().get();
        // The pager is found by its type, not by an id.
        ViewPager pager = find(intro.getWindow().getDecorView(), ViewPager.class);
        assertEquals(4, pager.getAdapter().getCount());
        int[] titles = {R.string.intro_welcom, R.string.how_activate_permissions, R.string.how_use_floating_stopwatch, R.string.how_use_floating_timer};
        // false selects the first button whose text is not the skip label, which is the forward
        // button.
        Button next = button(intro, intro.getString(R.string.intro_skip), false);
        for (int page = 0; page < titles.length; page++) {
            assertEquals(page, pager.getCurrentItem());
            View slide = ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(page).getView();
            // startsWith lets the title carry more text after the string resource.
            assertTrue(((TextView) slide.findViewWithTag("title")).getText().toString().startsWith(intro.getString(titles[page])));
            assertFalse(((TextView) slide.findViewWithTag("description")).getText().toString().isEmpty());
            assertNotNull(slide.getBackground());
            // Each press moves one slide; the fourth press, on the last slide, closes the intro.
            next.performClick();
            Host.settle();
        }
        // By then the forward button reads the finish label.
        assertEquals(intro.getString(R.string.finish), next.getText().toString());
        assertTrue(intro.isFinishing());
    }

    @Test
    public void skipClosesIt() {
        MyIntroActivity intro = Robolectric.buildActivity(MyIntroActivity.class).setup().get();
        button(intro, intro.getString(R.string.intro_skip), true).performClick();
        assertTrue(intro.isFinishing());
    }

    // The skip button, or the other button of the intro's bar
    private static Button button(MyIntroActivity intro, String skipText, boolean skip) {
        // The test equals(skipText) == skip picks the skip button when skip is true and any other
        // Button when it is false; the first match in touchable order wins, and null comes back if
        // none matches.
        for (View view : intro.getWindow().getDecorView().getTouchables()) {
            if (view instanceof Button && ((Button) view).getText().toString().equals(skipText) == skip) {
                return (Button) view;
            }
        }
        return null;
    }

    /**
     * Depth-first, pre-order search that returns the first view of the type, the root included, or
     * null.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
