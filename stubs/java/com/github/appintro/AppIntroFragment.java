// Stand-in for AppIntro (not served by any registry here): one intro slide built in code, a vertical
// column of title, image and description over a background drawable or colour.
package com.github.appintro;

import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

public class AppIntroFragment extends Fragment {
    private static final String TITLE = "title";
    private static final String DESC = "description";
    private static final String IMAGE = "imageDrawable";
    private static final String BG_COLOR = "bgColor";
    private static final String TITLE_COLOR = "titleColor";
    private static final String DESC_COLOR = "descColor";
    private static final String TITLE_FONT = "titleTypefaceFontRes";
    private static final String DESC_FONT = "descTypefaceFontRes";
    private static final String BG_DRAWABLE = "backgroundDrawable";

    public static AppIntroFragment newInstance(CharSequence title, CharSequence description, int imageDrawable,
                                               int bgColor, int titleColor, int descColor,
                                               int titleTypefaceFontRes, int descTypefaceFontRes,
                                               int backgroundDrawable) {
        Bundle args = new Bundle();
        args.putCharSequence(TITLE, title);
        args.putCharSequence(DESC, description);
        args.putInt(IMAGE, imageDrawable);
        args.putInt(BG_COLOR, bgColor);
        args.putInt(TITLE_COLOR, titleColor);
        args.putInt(DESC_COLOR, descColor);
        args.putInt(TITLE_FONT, titleTypefaceFontRes);
        args.putInt(DESC_FONT, descTypefaceFontRes);
        args.putInt(BG_DRAWABLE, backgroundDrawable);
        AppIntroFragment fragment = new AppIntroFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = requireArguments();
        float density = getResources().getDisplayMetrics().density;
        int pad = Math.round(24 * density);

        LinearLayout layout = new LinearLayout(requireContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        // Extra bottom padding keeps the text clear of the intro's button bar.
        layout.setPadding(pad, pad, pad, Math.round(72 * density));
        if (args.getInt(BG_DRAWABLE) != 0) {
            layout.setBackgroundResource(args.getInt(BG_DRAWABLE));
        } else {
            layout.setBackgroundColor(args.getInt(BG_COLOR));
        }

        TextView title = makeText(args.getCharSequence(TITLE), 24, args.getInt(TITLE_COLOR), args.getInt(TITLE_FONT));
        title.setTag(TITLE);
        layout.addView(title, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        ImageView image = new ImageView(requireContext());
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        image.setAdjustViewBounds(true);
        if (args.getInt(IMAGE) != 0) {
            image.setImageResource(args.getInt(IMAGE));
        }
        LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f);
        imageParams.setMargins(0, pad / 2, 0, pad / 2);
        layout.addView(image, imageParams);

        TextView desc = makeText(args.getCharSequence(DESC), 16, args.getInt(DESC_COLOR), args.getInt(DESC_FONT));
        desc.setTag(DESC);
        layout.addView(desc, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return layout;
    }

    private TextView makeText(CharSequence text, float sizeSp, int color, int fontRes) {
        TextView view = new TextView(requireContext());
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        view.setTextColor(color != 0 ? color : Color.WHITE);
        if (fontRes != 0) {
            view.setTypeface(ResourcesCompat.getFont(requireContext(), fontRes));
        }
        return view;
    }
}
