package com.velretor.cleantimer.fancygifdialoglib;

// Acción de un botón del diálogo
public interface FancyGifDialogListener {
    void OnClick();
}
