/*
 * Describes the paid geometric mandala theme: category, store id, title and icon, with free false.
 * Its pages are three fixed drawables with star count 0, the same at every detail level.
 */
package com.teltarix.mandala.theme;

import com.teltarix.mandala.lite.R;

import java.util.ArrayList;

class GeometricCategory extends Theme {
    public GeometricCategory() {
        this.category = "cat_mandala_geometric";
        this.storeId = "coloring_books.geometric_mandala";
        this.title = "Geometric Mandala";
        this.iconRes = R.drawable.ico_tema_mandala_geometric_a4hd;
        this.free = false;
    }

    @Override
    public ArrayList<BookItem> loadPages(int level) {
        // A new list and new items are made on each call, so locks set by the provider apply only
        // to the list it keeps.
        ArrayList<BookItem> pages = new ArrayList<>();
        pages.add(new BookItem (category, "001Geo", R.drawable.geo_md_1, 0));
        pages.add(new BookItem (category, "002Geo", R.drawable.geo_md_2, 0));
        pages.add(new BookItem (category, "003Geo", R.drawable.geo_md_3, 0));
        return pages;
    }
}
