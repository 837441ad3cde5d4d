/*
 * Each call builds a new list of five theme objects in fixed order, so callers may change their
 * copy freely.
 */
package com.teltarix.mandala.theme;

import java.util.ArrayList;

public class ThemeCatalog {

    public static ArrayList<Theme> getAll() {
        ArrayList<Theme> themes = new ArrayList<>();
        themes.add(new RelaxTheme());
        themes.add(new CelticTheme());
        themes.add(new MagicTheme());
        themes.add(new GeometricCategory());
        themes.add(new FlowerCategory());
        return themes;
    }
}
