// Stand-in for AppIntro (not served by any registry here): page transformers for the intro's ViewPager.
package com.github.appintro;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

public abstract class AppIntroPageTransformerType implements ViewPager.PageTransformer {

    /** Moves each child of the page at its own speed (later children move faster) while it scrolls. */
    public static class Parallax extends AppIntroPageTransformerType {
        public Parallax() {
        }

        @Override
        public void transformPage(View page, float position) {
            if (!(page instanceof ViewGroup)) {
                return;
            }
            ViewGroup group = (ViewGroup) page;
            float clamped = Math.max(-1f, Math.min(1f, position));
            for (int i = 0; i < group.getChildCount(); i++) {
                group.getChildAt(i).setTranslationX(clamped * page.getWidth() * 0.25f * (i + 1));
            }
        }
    }
}
