/*
 * Lists the "PIC" files of the colBooks folder into a sorted name list at construction. addPhoto
 * and removeByName then keep that list in step with saves and deletes, without rereading the
 * folder. Grid pages and thumbnails are produced from the list, and nextPicNumber derives the next
 * free number from it.
 */
package com.teltarix.mandala.theme;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.image.ImageStorage;
import app.pager.GridItem;
import app.pager.PageProvider;
import app.util.BitmapUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

// The saved paintings, PICnnn*.png in the pictures folder, oldest first.
public class UserPictureProvider implements PageProvider {
    Activity activity;
    ArrayList<String> names = new ArrayList<>();

    public UserPictureProvider(Activity activity) {
        this.activity = activity;
        // getFolder picks the public or private folder by the current write permission, so a later
        // grant can change which folder is read.
        String[] files = ImageStorage.getFolder(activity, "colBooks").list();
        // list() returns null when the folder cannot be listed, which leaves the list empty.
        if (files != null) {
            for (String name : files) {
                if (name.startsWith("PIC")) names.add(name);
            }
        }
        // Lexicographic order matches numeric order only for fixed-width numbers: PIC009 sorts
        // before PIC010.
        Collections.sort(names);
    }

    // One more than the highest PICnnn number saved.
    public int nextPicNumber() {
        // An empty list gives 1.
        int next = 1;
        for (String name : names) {
            // Characters 3 to 5 must be digits, or parseInt throws. For PIC007.png this reads 7,
            // so next becomes 8.
            next = Math.max(next, Integer.parseInt(name.substring(3, 6)) + 1);
        }
        return next;
    }

    public void addPhoto(File file) {
        // Appended without re-sorting, so the order holds only while new names sort after existing
        // ones.
        names.add(file.getName());
    }

    public void removeByName(String name) {
        // Removes the first exact match; an absent name leaves the list unchanged.
        names.remove(name);
    }

    @Override
    public Bitmap createBitmap(int resId, int width, int height, Bitmap recycled) {
        return BitmapUtil.decodeScaledBitmapExact(activity, resId, width, height);
    }

    // The thumbnail of the painting named label.
    @Override
    public Bitmap renderText(String label, int width, int height, Bitmap recycled) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // Decodes at half width and height to save memory, then scales to the requested size.
        opts.inSampleSize = 2;
        Bitmap picture = BitmapFactory.decodeFile(ImageStorage.getFile(activity, "colBooks", label).getPath(), opts);
        // A missing or undecodable file yields a blank cell instead of null.
        if (picture == null) return Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        return Bitmap.createScaledBitmap(picture, width, height, true);
    }

    @Override
    public ArrayList<GridItem> loadPages(String cat, String current, int count, int width, int height) {
        ArrayList<GridItem> result = new ArrayList<>();
        // after the names up to current, which may have been deleted meanwhile
        int start = 0;
        while (start < names.size() && names.get(start).compareTo(current) <= 0) start++;
        for (int i = start; i < names.size() && result.size() < count; i++) {
            // The file name serves as both id and key; the thumbnail comes from renderText with
            // that name.
            result.add(new GridItem(2, names.get(i), names.get(i), null, null));
        }
        return result;
    }

    @Override
    public int getIndex(String cat) {
        // The category is ignored; the count covers every saved painting.
        return names.size();
    }
}
