/*
 * Defines the Magic mandala theme, which is marked not free, and its page lists for three detail
 * levels. The constructor fills the inherited metadata. loadPages appends one entry per page in
 * two groups, each entry holding the theme category, a page key and a drawable. Higher levels keep
 * every key of the level below and add more: 22 pages at level 1, 25 at level 2 and 31 at level 3.
 * The same key maps to a different drawable variant per level, suffixed _low, _med or unsuffixed.
 */
package com.teltarix.mandala.theme;

import com.teltarix.mandala.lite.R;

import java.util.ArrayList;

/**
 * Package-private; built from inside the package, as the catalog does.
 */
class MagicTheme extends Theme {
    /**
     * category must be set before loadPages runs, since every BookItem it creates copies this
     * value.
     */
    public MagicTheme() {
        this.category = "cat_mandala_magic";
        this.storeId = "coloring_books.magic_mandala";
        this.title = "Magic Mandala";
        this.iconRes = R.drawable.ico_tema_mandala_magic_a4hd;
        // false marks this theme as not free.
        this.free = false;
    }

    /**
     * Builds a new list on each call, in the order of the add calls. An unknown level falls
     * through the switch and yields an empty list rather than null.
     */
    @Override
    public ArrayList<BookItem> loadPages(int level) {
        ArrayList<BookItem> pages = new ArrayList<>();
        switch (level) {
            // Level 1 has 10 pages in the first group and 12 in the second, 22 in all.
            case 1: //low
                // The number after Med in a key matches the drawable number, while the leading
                // three digits do not always match it. For example, 031Med32 pairs with
                // mod_man_med32_low, so edit key and drawable together.
                pages.add(new BookItem (category, "000Med0", R.drawable.mod_man_med0_low, 0));
                pages.add(new BookItem (category, "002Med2", R.drawable.mod_man_med2_low, 0));
                pages.add(new BookItem (category, "005Med5", R.drawable.mod_man_med5_low, 0));
                pages.add(new BookItem (category, "008Med8", R.drawable.mod_man_med8_low, 0));
                pages.add(new BookItem (category, "011Med11", R.drawable.mod_man_med11_low, 0));
                pages.add(new BookItem (category, "012Med12", R.drawable.mod_man_med12_low, 0));
                pages.add(new BookItem (category, "014Med14", R.drawable.mod_man_med14_low, 0));
                pages.add(new BookItem (category, "017Med17", R.drawable.mod_man_med17_low, 0));
                pages.add(new BookItem (category, "018Med18", R.drawable.mod_man_med18_low, 0));
                pages.add(new BookItem (category, "019Med19", R.drawable.mod_man_med19_low, 0));

                pages.add(new BookItem (category, "031Med32", R.drawable.mod_man_med32_low, 0));
                // One of two level 1 entries that use the unsuffixed drawable; 044Med25 is the
                // other. Both keep the same drawable at every level.
                pages.add(new BookItem (category, "032Med37", R.drawable.mod_man_med37, 0));
                pages.add(new BookItem (category, "034Med36", R.drawable.mod_man_med36_low, 0));
                pages.add(new BookItem (category, "035Med35", R.drawable.mod_man_med35_low, 0));
                pages.add(new BookItem (category, "036Med34", R.drawable.mod_man_med34_low, 0));
                pages.add(new BookItem (category, "037Med33", R.drawable.mod_man_med33_low, 0));
                pages.add(new BookItem (category, "038Med31", R.drawable.mod_man_med31_low, 0));
                pages.add(new BookItem (category, "039Med30", R.drawable.mod_man_med30_low, 0));
                pages.add(new BookItem (category, "040Med29", R.drawable.mod_man_med29_low, 0));
                pages.add(new BookItem (category, "041Med28", R.drawable.mod_man_med28_low, 0));
                pages.add(new BookItem (category, "042Med27", R.drawable.mod_man_med27_low, 0));
                pages.add(new BookItem (category, "044Med25", R.drawable.mod_man_med25, 0));
                break;
            // Level 2 adds 001Med1, 009Med9 and 043Med26 to the level 1 keys, giving 12 plus 13,
            // or 25 pages.
            case 2: //med

                // At this level most drawables carry the _med suffix, so 000Med0 maps to
                // mod_man_med0_med instead of mod_man_med0_low.
                pages.add(new BookItem (category, "000Med0", R.drawable.mod_man_med0_med, 0));
                pages.add(new BookItem (category, "001Med1", R.drawable.mod_man_med1_med, 0));
                pages.add(new BookItem (category, "002Med2", R.drawable.mod_man_med2_med, 0));
                pages.add(new BookItem (category, "005Med5", R.drawable.mod_man_med5_med, 0));
                pages.add(new BookItem (category, "008Med8", R.drawable.mod_man_med8_med, 0));
                pages.add(new BookItem (category, "009Med9", R.drawable.mod_man_med9_med, 0));
                pages.add(new BookItem (category, "011Med11", R.drawable.mod_man_med11_med, 0));
                pages.add(new BookItem (category, "012Med12", R.drawable.mod_man_med12_med, 0));
                pages.add(new BookItem (category, "014Med14", R.drawable.mod_man_med14_med, 0));
                pages.add(new BookItem (category, "017Med17", R.drawable.mod_man_med17_med, 0));
                pages.add(new BookItem (category, "018Med18", R.drawable.mod_man_med18_med, 0));
                pages.add(new BookItem (category, "019Med19", R.drawable.mod_man_med19_med, 0));

                pages.add(new BookItem (category, "031Med32", R.drawable.mod_man_med32_med, 0));
                // Still unsuffixed at this level, as is 044Med25 at the end of the case.
                pages.add(new BookItem (category, "032Med37", R.drawable.mod_man_med37, 0));
                pages.add(new BookItem (category, "034Med36", R.drawable.mod_man_med36_med, 0));
                pages.add(new BookItem (category, "035Med35", R.drawable.mod_man_med35_med, 0));
                pages.add(new BookItem (category, "036Med34", R.drawable.mod_man_med34_med, 0));
                pages.add(new BookItem (category, "037Med33", R.drawable.mod_man_med33_med, 0));
                pages.add(new BookItem (category, "038Med31", R.drawable.mod_man_med31_med, 0));
                pages.add(new BookItem (category, "039Med30", R.drawable.mod_man_med30_med, 0));
                pages.add(new BookItem (category, "040Med29", R.drawable.mod_man_med29_med, 0));
                pages.add(new BookItem (category, "041Med28", R.drawable.mod_man_med28_med, 0));
                pages.add(new BookItem (category, "042Med27", R.drawable.mod_man_med27_med, 0));
                pages.add(new BookItem (category, "043Med26", R.drawable.mod_man_med26_med, 0));
                pages.add(new BookItem (category, "044Med25", R.drawable.mod_man_med25, 0));
                break;
            // Level 3 adds 004Med4, 010Med10, 013Med13, 016Med16, 020Med20 and 033Med38 to the
            // level 2 keys, giving 17 plus 14, or 31 pages.
            case 3: //hi
                // Every drawable at this level is unsuffixed, for example 000Med0 maps to
                // mod_man_med0.
                pages.add(new BookItem (category, "000Med0", R.drawable.mod_man_med0, 0));
                pages.add(new BookItem (category, "001Med1", R.drawable.mod_man_med1, 0));
                pages.add(new BookItem (category, "002Med2", R.drawable.mod_man_med2, 0));
                pages.add(new BookItem (category, "004Med4", R.drawable.mod_man_med4, 0));
                pages.add(new BookItem (category, "005Med5", R.drawable.mod_man_med5, 0));
                pages.add(new BookItem (category, "008Med8", R.drawable.mod_man_med8, 0));
                pages.add(new BookItem (category, "009Med9", R.drawable.mod_man_med9, 0));
                pages.add(new BookItem (category, "010Med10", R.drawable.mod_man_med10, 0));
                pages.add(new BookItem (category, "011Med11", R.drawable.mod_man_med11, 0));
                pages.add(new BookItem (category, "012Med12", R.drawable.mod_man_med12, 0));
                pages.add(new BookItem (category, "013Med13", R.drawable.mod_man_med13, 0));
                pages.add(new BookItem (category, "014Med14", R.drawable.mod_man_med14, 0));
                pages.add(new BookItem (category, "016Med16", R.drawable.mod_man_med16, 0));
                pages.add(new BookItem (category, "017Med17", R.drawable.mod_man_med17, 0));
                pages.add(new BookItem (category, "018Med18", R.drawable.mod_man_med18, 0));
                pages.add(new BookItem (category, "019Med19", R.drawable.mod_man_med19, 0));
                pages.add(new BookItem (category, "020Med20", R.drawable.mod_man_med20, 0));

                pages.add(new BookItem (category, "031Med32", R.drawable.mod_man_med32, 0));
                pages.add(new BookItem (category, "032Med37", R.drawable.mod_man_med37, 0));
                pages.add(new BookItem (category, "033Med38", R.drawable.mod_man_med38, 0));
                pages.add(new BookItem (category, "034Med36", R.drawable.mod_man_med36, 0));
                pages.add(new BookItem (category, "035Med35", R.drawable.mod_man_med35, 0));
                pages.add(new BookItem (category, "036Med34", R.drawable.mod_man_med34, 0));
                pages.add(new BookItem (category, "037Med33", R.drawable.mod_man_med33, 0));
                pages.add(new BookItem (category, "038Med31", R.drawable.mod_man_med31, 0));
                pages.add(new BookItem (category, "039Med30", R.drawable.mod_man_med30, 0));
                pages.add(new BookItem (category, "040Med29", R.drawable.mod_man_med29, 0));
                pages.add(new BookItem (category, "041Med28", R.drawable.mod_man_med28, 0));
                pages.add(new BookItem (category, "042Med27", R.drawable.mod_man_med27, 0));
                pages.add(new BookItem (category, "043Med26", R.drawable.mod_man_med26, 0));
                pages.add(new BookItem (category, "044Med25", R.drawable.mod_man_med25, 0));
                break;
        }

        // For a level other than 1, 2 or 3 the list is returned still empty.
        return pages;
    }
}
