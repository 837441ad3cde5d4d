/*
 * Data holder for one colouring page. The constructor leaves lock false; ColoringBookProvider sets
 * it from its theme's free flag.
 */
package com.teltarix.mandala.theme;

public class BookItem {
    public String category;
    public String key;
    public int picture;
    public int starCount;
    public boolean lock;

    public BookItem(String category, String key, int picture, int starCount) {
        this.category = category;
        this.key = key;
        this.picture = picture;
        this.starCount = starCount;
    }
}
