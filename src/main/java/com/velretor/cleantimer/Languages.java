package com.velretor.cleantimer;

// Idioma de texto a voz, mostrado por su nombre en el Spinner
public class Languages {
    private String languageName;

    public Languages(String languageName) {
        this.languageName = languageName;
    }

    public String getLanguageName() {
        return languageName;
    }

    @Override
    public String toString() {
        return this.languageName;
    }
}
