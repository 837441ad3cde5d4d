package app.image;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saved pictures, as name.png in a folder: the public pictures folder when the app may write
 * there, else the app's private files.
 */
public class ImageStorage {

    static File publicFolder(String folder) {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), folder);
    }

    public static boolean isPublic(Context ctx, String folder, String name) {
        return getFolder(ctx, folder).equals(publicFolder(folder));
    }

    public static File getFolder(Context ctx, String folder) {
        boolean granted = ctx.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
        File dir = granted && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                ? publicFolder(folder) : new File(ctx.getFilesDir(), folder);
        dir.mkdirs();
        return dir;
    }

    // The file of a picture, named with or without its .png ending.
    public static File getFile(Context ctx, String folder, String name) {
        return new File(getFolder(ctx, folder), name.endsWith(".png") ? name : name + ".png");
    }

    // Writes the bitmap as name.png; null when it could not be written.
    public static File getFile(Context ctx, Bitmap bitmap, String folder, String name) {
        File file = getFile(ctx, folder, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            return file;
        } catch (IOException e) {
            return null;
        }
    }

    // Decodes a saved picture, into the given bitmap where it can be reused; null when missing.
    public static Bitmap loadBitmap(Context ctx, String folder, String name, Bitmap into) {
        File file = getFile(ctx, folder, name);
        if (!file.exists()) return null;
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inMutable = true;
        opts.inPreferredConfig = into.getConfig();
        opts.inBitmap = into;
        try {
            return BitmapFactory.decodeFile(file.getPath(), opts);
        } catch (IllegalArgumentException e) {
            opts.inBitmap = null;
            return BitmapFactory.decodeFile(file.getPath(), opts);
        }
    }

    public static boolean deletePicture(Context ctx, String folder, String name) {
        return getFile(ctx, folder, name).delete();
    }
}
