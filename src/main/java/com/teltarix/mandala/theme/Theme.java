/*
 * Base for the coloring themes: shared metadata fields and a loadPages that subclasses override.
 */
package com.teltarix.mandala.theme;

import java.util.ArrayList;

public class Theme {
    String title;
    int iconRes;
    String category;
    public String storeId;
    public Boolean free;
    int defaultLevel = 5;

    /**
     * The base version returns null, unlike subclass overrides that return an empty list for
     * unknown levels.
     */
    public ArrayList<BookItem> loadPages(int level) {return null;}
}
