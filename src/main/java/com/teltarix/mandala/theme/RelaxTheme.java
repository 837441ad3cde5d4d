/*
 * Defines the Relax mandala theme, the only one in these files marked free, along with its page
 * lists. The constructor fills the inherited metadata. loadPages returns 29 pages for each of
 * levels 1, 2 and 3, always with the same keys in the same order. Level 1 differs from the others
 * only in three drawables, which use a _low variant. Levels 2 and 3 produce identical lists.
 */
package com.teltarix.mandala.theme;

import com.teltarix.mandala.lite.R;

import java.util.ArrayList;

/**
 * Package-private; the catalog in the same package is where it is constructed.
 */
class RelaxTheme extends Theme {

    /**
     * Sets title, icon, category, store id and free flag; defaultLevel is left at the base value.
     */
    public RelaxTheme() {
        // loadPages passes this category into every page it creates, so it must be set here first.
        this.category = "cat_mandala_relax";
        this.storeId = "coloring_books.relax_mandala";
        this.title = "Relax Mandala";
        this.iconRes = R.drawable.ico_tema_mandala_relax_a4hd;
        // true marks this theme as free, while the Celtic and Magic themes set false.
        this.free = true;
    }

    /**
     * Each call allocates a new list filled in the order of the add calls. Levels other than 1, 2
     * or 3 reach no case and produce an empty list, never null.
     */
    @Override
    public ArrayList<BookItem> loadPages(int level) {
        ArrayList<BookItem> pages = new ArrayList<>();
        switch (level) {
            // Level 1 has 29 pages. Keys run from 100Mand to 133Mand with 102, 103, 109, 111 and
            // 131 absent, and the same gaps hold at every level.
            case 1: //low
                // The key's last two digits match the drawable's trailing number: 100Mand pairs
                // with mod_man_low1 and 133Mand with mod_man_low33. The last argument is 0 on
                // every page.
                pages.add(new BookItem (category, "100Mand", R.drawable.mod_man_low1, 0));
                pages.add(new BookItem (category, "101Mand", R.drawable.mod_man_low2, 0));
                pages.add(new BookItem (category, "104Mand", R.drawable.mod_man_low4, 0));
                pages.add(new BookItem (category, "105Mand", R.drawable.mod_man_low5, 0));
                pages.add(new BookItem (category, "106Mand", R.drawable.mod_man_low6, 0));
                pages.add(new BookItem (category, "107Mand", R.drawable.mod_man_low7, 0));
                pages.add(new BookItem (category, "108Mand", R.drawable.mod_man_low8, 0));
                pages.add(new BookItem (category, "110Mand", R.drawable.mod_man_low10, 0));
                pages.add(new BookItem (category, "112Mand", R.drawable.mod_man_low12, 0));
                // The first of the three level 1 entries that use a _low drawable variant; 132Mand
                // and 133Mand below are the others.
                pages.add(new BookItem (category, "113Mand", R.drawable.mod_man_low13_low, 0));
                pages.add(new BookItem (category, "114Mand", R.drawable.mod_man_low14, 0));
                pages.add(new BookItem (category, "115Mand", R.drawable.mod_man_low15, 0));
                pages.add(new BookItem (category, "116Mand", R.drawable.mod_man_low16, 0));
                pages.add(new BookItem (category, "117Mand", R.drawable.mod_man_low17, 0));
                pages.add(new BookItem (category, "118Mand", R.drawable.mod_man_low18, 0));
                pages.add(new BookItem (category, "119Mand", R.drawable.mod_man_low19, 0));
                pages.add(new BookItem (category, "120Mand", R.drawable.mod_man_low20, 0));
                pages.add(new BookItem (category, "121Mand", R.drawable.mod_man_low21, 0));
                pages.add(new BookItem (category, "122Mand", R.drawable.mod_man_low22, 0));
                pages.add(new BookItem (category, "123Mand", R.drawable.mod_man_low23, 0));
                pages.add(new BookItem (category, "124Mand", R.drawable.mod_man_low24, 0));
                pages.add(new BookItem (category, "125Mand", R.drawable.mod_man_low25, 0));
                pages.add(new BookItem (category, "126Mand", R.drawable.mod_man_low26, 0));
                pages.add(new BookItem (category, "127Mand", R.drawable.mod_man_low27, 0));
                pages.add(new BookItem (category, "128Mand", R.drawable.mod_man_low28, 0));
                pages.add(new BookItem (category, "129Mand", R.drawable.mod_man_low29, 0));
                pages.add(new BookItem (category, "130Mand", R.drawable.mod_man_low30, 0));
                // Level 2 and level 3 use mod_man_low32 for this key instead.
                pages.add(new BookItem (category, "132Mand", R.drawable.mod_man_low32_low, 0));
                pages.add(new BookItem (category, "133Mand", R.drawable.mod_man_low33_low, 0));
                break;
            // Level 2 has the same 29 keys as level 1. Only 113Mand, 132Mand and 133Mand change
            // drawable, to the variants without the _low suffix.
            case 2: //med
                pages.add(new BookItem (category, "100Mand", R.drawable.mod_man_low1, 0));
                pages.add(new BookItem (category, "101Mand", R.drawable.mod_man_low2, 0));
                pages.add(new BookItem (category, "104Mand", R.drawable.mod_man_low4, 0));
                pages.add(new BookItem (category, "105Mand", R.drawable.mod_man_low5, 0));
                pages.add(new BookItem (category, "106Mand", R.drawable.mod_man_low6, 0));
                pages.add(new BookItem (category, "107Mand", R.drawable.mod_man_low7, 0));
                pages.add(new BookItem (category, "108Mand", R.drawable.mod_man_low8, 0));
                pages.add(new BookItem (category, "110Mand", R.drawable.mod_man_low10, 0));
                pages.add(new BookItem (category, "112Mand", R.drawable.mod_man_low12, 0));
                // Here 113Mand uses mod_man_low13 rather than the mod_man_low13_low chosen at
                // level 1.
                pages.add(new BookItem (category, "113Mand", R.drawable.mod_man_low13, 0));
                pages.add(new BookItem (category, "114Mand", R.drawable.mod_man_low14, 0));
                pages.add(new BookItem (category, "115Mand", R.drawable.mod_man_low15, 0));
                pages.add(new BookItem (category, "116Mand", R.drawable.mod_man_low16, 0));
                pages.add(new BookItem (category, "117Mand", R.drawable.mod_man_low17, 0));
                pages.add(new BookItem (category, "118Mand", R.drawable.mod_man_low18, 0));
                pages.add(new BookItem (category, "119Mand", R.drawable.mod_man_low19, 0));
                pages.add(new BookItem (category, "120Mand", R.drawable.mod_man_low20, 0));
                pages.add(new BookItem (category, "121Mand", R.drawable.mod_man_low21, 0));
                pages.add(new BookItem (category, "122Mand", R.drawable.mod_man_low22, 0));
                pages.add(new BookItem (category, "123Mand", R.drawable.mod_man_low23, 0));
                pages.add(new BookItem (category, "124Mand", R.drawable.mod_man_low24, 0));
                pages.add(new BookItem (category, "125Mand", R.drawable.mod_man_low25, 0));
                pages.add(new BookItem (category, "126Mand", R.drawable.mod_man_low26, 0));
                pages.add(new BookItem (category, "127Mand", R.drawable.mod_man_low27, 0));
                pages.add(new BookItem (category, "128Mand", R.drawable.mod_man_low28, 0));
                pages.add(new BookItem (category, "129Mand", R.drawable.mod_man_low29, 0));
                pages.add(new BookItem (category, "130Mand", R.drawable.mod_man_low30, 0));
                // Both this entry and the next drop the _low suffix, matching level 3.
                pages.add(new BookItem (category, "132Mand", R.drawable.mod_man_low32, 0));
                pages.add(new BookItem (category, "133Mand", R.drawable.mod_man_low33, 0));
                break;
            // Level 3 repeats the level 2 list entry for entry, so changing a page at one of these
            // levels needs the same change at the other to keep them equal.
            case 3: //hi
                pages.add(new BookItem (category, "100Mand", R.drawable.mod_man_low1, 0));
                pages.add(new BookItem (category, "101Mand", R.drawable.mod_man_low2, 0));
                pages.add(new BookItem (category, "104Mand", R.drawable.mod_man_low4, 0));
                pages.add(new BookItem (category, "105Mand", R.drawable.mod_man_low5, 0));
                pages.add(new BookItem (category, "106Mand", R.drawable.mod_man_low6, 0));
                pages.add(new BookItem (category, "107Mand", R.drawable.mod_man_low7, 0));
                pages.add(new BookItem (category, "108Mand", R.drawable.mod_man_low8, 0));
                pages.add(new BookItem (category, "110Mand", R.drawable.mod_man_low10, 0));
                pages.add(new BookItem (category, "112Mand", R.drawable.mod_man_low12, 0));
                pages.add(new BookItem (category, "113Mand", R.drawable.mod_man_low13, 0));
                pages.add(new BookItem (category, "114Mand", R.drawable.mod_man_low14, 0));
                pages.add(new BookItem (category, "115Mand", R.drawable.mod_man_low15, 0));
                pages.add(new BookItem (category, "116Mand", R.drawable.mod_man_low16, 0));
                pages.add(new BookItem (category, "117Mand", R.drawable.mod_man_low17, 0));
                pages.add(new BookItem (category, "118Mand", R.drawable.mod_man_low18, 0));
                pages.add(new BookItem (category, "119Mand", R.drawable.mod_man_low19, 0));
                pages.add(new BookItem (category, "120Mand", R.drawable.mod_man_low20, 0));
                pages.add(new BookItem (category, "121Mand", R.drawable.mod_man_low21, 0));
                pages.add(new BookItem (category, "122Mand", R.drawable.mod_man_low22, 0));
                pages.add(new BookItem (category, "123Mand", R.drawable.mod_man_low23, 0));
                pages.add(new BookItem (category, "124Mand", R.drawable.mod_man_low24, 0));
                pages.add(new BookItem (category, "125Mand", R.drawable.mod_man_low25, 0));
                pages.add(new BookItem (category, "126Mand", R.drawable.mod_man_low26, 0));
                pages.add(new BookItem (category, "127Mand", R.drawable.mod_man_low27, 0));
                pages.add(new BookItem (category, "128Mand", R.drawable.mod_man_low28, 0));
                pages.add(new BookItem (category, "129Mand", R.drawable.mod_man_low29, 0));
                pages.add(new BookItem (category, "130Mand", R.drawable.mod_man_low30, 0));
                pages.add(new BookItem (category, "132Mand", R.drawable.mod_man_low32, 0));
                pages.add(new BookItem (category, "133Mand", R.drawable.mod_man_low33, 0));
                break;
        }
        // Returned empty if the level matched none of the cases.
        return pages;
    }
}
