/*
 * Defines the Celtic mandala theme, which is marked not free. The constructor fills the inherited
 * metadata fields, and loadPages builds a new list of page entries for detail level 1, 2 or 3.
 * Each entry is built from the category set in the constructor, a page key and a drawable
 * resource. Thirteen pages are shared by all three levels with the same drawables. A second group
 * grows with the level and switches drawable variant, giving 17, 18 and 19 pages.
 */
package com.teltarix.mandala.theme;

import com.teltarix.mandala.lite.R;

import java.util.ArrayList;

/**
 * Package-private, so code outside this package cannot construct it directly.
 */
class CelticTheme extends Theme {
    /**
     * Sets every metadata field except defaultLevel, which keeps the base value of 5. category has
     * to be set here because loadPages passes it into each page it builds.
     */
    public CelticTheme() {
        this.category = "cat_mandala_celtic";
        this.storeId = "coloring_books.celtic_mandala";
        this.title = "Celtic Mandala";
        this.iconRes = R.drawable.ico_tema_mandala_celtic_a4hd;
        // A boxed Boolean; false marks this theme as not free, unlike the relax theme.
        this.free = false;
    }

    /**
     * Each call returns a new list whose order follows the add calls below. A level outside 1 to 3
     * matches no case and returns an empty list, not null.
     */
    @Override
    public ArrayList<BookItem> loadPages(int level) {
        ArrayList<BookItem> pages = new ArrayList<>();
        switch (level) {
            // Level 1 has the 13 shared pages plus 4 from the second group, 17 in all.
            case 1: //low
                // Each line pairs a fixed page key with one drawable; the last argument is 0 for
                // every Celtic page.
                pages.add(new BookItem (category, "004Cel1", R.drawable.cel_md_15, 0));
                pages.add(new BookItem (category, "006Cel1", R.drawable.cel_md_13, 0));
                pages.add(new BookItem (category, "007Cel1", R.drawable.cel_md_12, 0));
                pages.add(new BookItem (category, "009Cel1", R.drawable.cel_md_10, 0));
                pages.add(new BookItem (category, "010Cel1", R.drawable.cel_md_9, 0));
                pages.add(new BookItem (category, "012Cel1", R.drawable.cel_md_7, 0));
                pages.add(new BookItem (category, "013Cel1", R.drawable.cel_md_6, 0));
                pages.add(new BookItem (category, "014Cel1", R.drawable.cel_md_5, 0));
                pages.add(new BookItem (category, "015Cel1", R.drawable.cel_md_4, 0));
                pages.add(new BookItem (category, "016Cel1", R.drawable.cel_md_3, 0));
                pages.add(new BookItem (category, "017Cel1", R.drawable.cel_med2, 0));
                pages.add(new BookItem (category, "019Cel1", R.drawable.cel_md_17, 0));
                pages.add(new BookItem (category, "021Cel1", R.drawable.cel_md_19, 0));

                // From here on the drawables use the _low suffix. For example, 030Cel1 maps to
                // cel_hi4_low here, to cel_hi4_med at level 2 and to cel_hi4 at level 3.
                pages.add(new BookItem (category, "030Cel1", R.drawable.cel_hi4_low, 0));
                pages.add(new BookItem (category, "034Cel1", R.drawable.cel_hi8_low, 0));
                pages.add(new BookItem (category, "035Cel1", R.drawable.cel_hi9_low, 0));
                pages.add(new BookItem (category, "036Cel1", R.drawable.cel_hi10_low, 0));
                break;
            // Level 2 has the same 13 shared pages, then 5 _med variants, including 032Cel1, which
            // level 1 lacks; 18 in all.
            case 2: //med
                pages.add(new BookItem (category, "004Cel1", R.drawable.cel_md_15, 0));
                pages.add(new BookItem (category, "006Cel1", R.drawable.cel_md_13, 0));
                pages.add(new BookItem (category, "007Cel1", R.drawable.cel_md_12, 0));
                pages.add(new BookItem (category, "009Cel1", R.drawable.cel_md_10, 0));
                pages.add(new BookItem (category, "010Cel1", R.drawable.cel_md_9, 0));
                pages.add(new BookItem (category, "012Cel1", R.drawable.cel_md_7, 0));
                pages.add(new BookItem (category, "013Cel1", R.drawable.cel_md_6, 0));
                pages.add(new BookItem (category, "014Cel1", R.drawable.cel_md_5, 0));
                pages.add(new BookItem (category, "015Cel1", R.drawable.cel_md_4, 0));
                pages.add(new BookItem (category, "016Cel1", R.drawable.cel_md_3, 0));
                pages.add(new BookItem (category, "017Cel1", R.drawable.cel_med2, 0));
                pages.add(new BookItem (category, "019Cel1", R.drawable.cel_md_17, 0));
                pages.add(new BookItem (category, "021Cel1", R.drawable.cel_md_19, 0));

                pages.add(new BookItem (category, "030Cel1", R.drawable.cel_hi4_med, 0));
                pages.add(new BookItem (category, "032Cel1", R.drawable.cel_hi6_med, 0));
                pages.add(new BookItem (category, "034Cel1", R.drawable.cel_hi8_med, 0));
                pages.add(new BookItem (category, "035Cel1", R.drawable.cel_hi9_med, 0));
                pages.add(new BookItem (category, "036Cel1", R.drawable.cel_hi10_med, 0));
                break;
            // Level 3 has the 13 shared pages plus 6 unsuffixed drawables, adding 031Cel1 to the
            // level 2 set; 19 in all.
            case 3: //hi
                pages.add(new BookItem (category, "004Cel1", R.drawable.cel_md_15, 0));
                pages.add(new BookItem (category, "006Cel1", R.drawable.cel_md_13, 0));
                pages.add(new BookItem (category, "007Cel1", R.drawable.cel_md_12, 0));
                pages.add(new BookItem (category, "009Cel1", R.drawable.cel_md_10, 0));
                pages.add(new BookItem (category, "010Cel1", R.drawable.cel_md_9, 0));
                pages.add(new BookItem (category, "012Cel1", R.drawable.cel_md_7, 0));
                pages.add(new BookItem (category, "013Cel1", R.drawable.cel_md_6, 0));
                pages.add(new BookItem (category, "014Cel1", R.drawable.cel_md_5, 0));
                pages.add(new BookItem (category, "015Cel1", R.drawable.cel_md_4, 0));
                pages.add(new BookItem (category, "016Cel1", R.drawable.cel_md_3, 0));
                pages.add(new BookItem (category, "017Cel1", R.drawable.cel_med2, 0));
                pages.add(new BookItem (category, "019Cel1", R.drawable.cel_md_17, 0));
                pages.add(new BookItem (category, "021Cel1", R.drawable.cel_md_19, 0));

                pages.add(new BookItem (category, "030Cel1", R.drawable.cel_hi4, 0));
                pages.add(new BookItem (category, "031Cel1", R.drawable.cel_hi5, 0));
                pages.add(new BookItem (category, "032Cel1", R.drawable.cel_hi6, 0));
                pages.add(new BookItem (category, "034Cel1", R.drawable.cel_hi8, 0));
                pages.add(new BookItem (category, "035Cel1", R.drawable.cel_hi9, 0));
                pages.add(new BookItem (category, "036Cel1", R.drawable.cel_hi10, 0));
                break;
        }


        // For an unmatched level the list is returned still empty.
        return pages;
    }
}
