/*
 * Creates and shows a custom Dialog from the values gathered by the nested Builder. The private
 * constructor inflates the fancygifdialog layout and applies each optional colour or image only
 * when its resource id is nonzero. It wires both buttons through setButton, whose click handler
 * runs the button's listener, if one is set, and then dismisses the dialog. The dialog field is
 * shared between the constructor and those click handlers. The returned object has no public
 * methods, so the dialog is already on screen when build() returns.
 */
package com.velretor.cleantimer.fancygifdialoglib;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.velretor.cleantimer.R;

/**
 * Diálogo con una cabecera de color e imagen, un título, un mensaje y dos botones. Los colores se
 * dan como ids de recursos. build() lo muestra.
 */
public class FancyGifDialog {
    private Dialog dialog;

    private FancyGifDialog(Builder builder) {
        Activity activity = builder.activity;
        dialog = new Dialog(activity);
        dialog.setContentView(R.layout.fancygifdialog);
        // With a transparent window background, only the layout's own background is drawn, not the
        // default dialog window frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Builder defaults this to true. With false, neither the back key nor a touch outside
        // closes the dialog.
        dialog.setCancelable(builder.cancel);

        View head = dialog.findViewById(R.id.fancyHead);
        ImageView gifImageView = dialog.findViewById(R.id.fancyGif);
        TextView title = dialog.findViewById(R.id.fancyTitle);
        TextView message = dialog.findViewById(R.id.fancyMessage);
        Button positiveBtn = dialog.findViewById(R.id.fancyPositiveBtn);
        Button negativeBtn = dialog.findViewById(R.id.fancyNegativeBtn);

        // These ints are resource ids, not colour values: 0 means "not set" and leaves the view as
        // inflated, while ContextCompat.getColor turns any other id into a colour int.
        if (builder.headBackground != 0) head.setBackgroundColor(ContextCompat.getColor(activity, builder.headBackground));
        if (builder.gifImageResource != 0) gifImageView.setImageResource(builder.gifImageResource);
        // Title and message are set even when null; TextView shows null as empty text, which
        // replaces the layout's text.
        title.setText(builder.title);
        message.setText(builder.message);
        if (builder.titleTextColor != 0) title.setTextColor(ContextCompat.getColor(activity, builder.titleTextColor));
        if (builder.descriptionTextColor != 0) message.setTextColor(ContextCompat.getColor(activity, builder.descriptionTextColor));
        setButton(activity, positiveBtn, builder.positiveBtnText, builder.positiveBtnBackground, builder.positiveListener);
        setButton(activity, negativeBtn, builder.negativeBtnText, builder.negativeBtnBackground, builder.negativeListener);
        dialog.show();
    }

    private void setButton(Activity activity, Button button, String text, int background, final FancyGifDialogListener listener) {
        // A null text keeps the label the layout gives the button.
        if (text != null) button.setText(text);
        if (background != 0) button.setBackgroundColor(ContextCompat.getColor(activity, background));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before dismiss, so it still sees the dialog showing. With no
                // listener, the button only closes the dialog.
                if (listener != null) listener.OnClick();
                dialog.dismiss();
            }
        });
    }

    /**
     * Chained setters store the settings, and each returns this. Int fields start at 0, which the
     * dialog reads as unset, and cancel starts at true.
     */
    public static class Builder {
        private Activity activity;
        private String title, message, positiveBtnText, negativeBtnText;
        private int titleTextColor, descriptionTextColor, positiveBtnBackground, negativeBtnBackground, headBackground, gifImageResource;
        private FancyGifDialogListener positiveListener, negativeListener;
        private boolean cancel = true;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setPositiveBtnText(String positiveBtnText) {
            this.positiveBtnText = positiveBtnText;
            return this;
        }

        public Builder setNegativeBtnText(String negativeBtnText) {
            this.negativeBtnText = negativeBtnText;
            return this;
        }

        public Builder setTitleTextColor(int titleTextColor) {
            this.titleTextColor = titleTextColor;
            return this;
        }

        public Builder setDescriptionTextColor(int descriptionTextColor) {
            this.descriptionTextColor = descriptionTextColor;
            return this;
        }

        public Builder setPositiveBtnBackground(int positiveBtnBackground) {
            this.positiveBtnBackground = positiveBtnBackground;
            return this;
        }

        public Builder setNegativeBtnBackground(int negativeBtnBackground) {
            this.negativeBtnBackground = negativeBtnBackground;
            return this;
        }

        /**
         * Colour resource for the header view fancyHead.
         */
        public Builder setheadRelativeLayoutBackground(int headBackground) {
            this.headBackground = headBackground;
            return this;
        }

        /**
         * Drawable resource for the image view; 0 leaves the image as inflated.
         */
        public Builder setGifResource(int gifImageResource) {
            this.gifImageResource = gifImageResource;
            return this;
        }

        public Builder isCancellable(boolean cancel) {
            this.cancel = cancel;
            return this;
        }

        public Builder OnPositiveClicked(FancyGifDialogListener positiveListener) {
            this.positiveListener = positiveListener;
            return this;
        }

        public Builder OnNegativeClicked(FancyGifDialogListener negativeListener) {
            this.negativeListener = negativeListener;
            return this;
        }

        /**
         * Every call constructs and shows a new dialog, so calling it twice puts two dialogs on
         * screen.
         */
        public FancyGifDialog build() {
            return new FancyGifDialog(this);
        }
    }
}
