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

    // Un idioma es el mismo que otro con su nombre: AudioActivity lo busca así con indexOf
    @Override
    public boolean equals(Object other) {
        return other instanceof Languages && languageName.equals(((Languages) other).languageName);
    }

    @Override
    public int hashCode() {
        return languageName.hashCode();
    }
}
