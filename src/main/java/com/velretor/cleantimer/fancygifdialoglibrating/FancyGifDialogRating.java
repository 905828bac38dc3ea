package com.velretor.cleantimer.fancygifdialoglibrating;

import android.app.Activity;

import com.velretor.cleantimer.fancygifdialoglib.FancyGifDialog;

// Diálogo para pedir la calificación de la aplicación: el mismo FancyGifDialog
public class FancyGifDialogRating {

    public static class Builder extends FancyGifDialog.Builder {
        public Builder(Activity activity) {
            super(activity);
        }
    }
}
