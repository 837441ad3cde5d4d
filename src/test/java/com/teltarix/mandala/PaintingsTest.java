/*
 * Covers saving, sharing, listing, opening and deleting paintings, and restoring the last picture
 * after a restart. Each test starts as a fresh install by clearing PermissionStore's singleton.
 * Without a storage grant, the first photo press only requests WRITE_EXTERNAL_STORAGE and later
 * presses save into the app's colBooks folder. With the grant and mounted external storage, a
 * share writes into public Pictures/colBooks. Helpers read the pictures pager's labels, unwrap the
 * chooser to its ACTION_SEND, and run the save animation to its end. File names are checked
 * against numbering that follows existing files and the seq_picture counter.
 */
package com.teltarix.mandala;

import android.Manifest;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;

import app.image.ImageStorage;
import app.pager.CategoryGridView;
import app.pager.GridItem;
import app.pager.PageEditListener;
import app.share.SocialBarView;
import app.util.PermissionStore;

import com.teltarix.mandala.lite.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class PaintingsTest {

    // PermissionStore is a process-wide singleton; each test is a fresh install.
    @Before
    public void freshInstall() throws Exception {
        // Setting the private static field to null drops any store left by an earlier test in the
        // same process.
        Field instance = PermissionStore.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * Reads a field declared on the object's own class, bypassing access checks; inherited fields
     * are not found.
     */
    static Object get(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    static CategoryGridView grid(ActBabypaint a) throws Exception {
        return (CategoryGridView) get(a.picturesPager, "state");
    }

    /**
     * Returns the labels of the pictures pager's items in grid order.
     */
    static List<String> cells(ActBabypaint a) throws Exception {
        List<String> labels = new ArrayList<>();
        for (GridItem item : grid(a).items) labels.add((String) get(item, "label"));
        return labels;
    }

    /**
     * Each call takes one started activity, which must be a chooser. Two shares therefore need two
     * calls, in order.
     */
    static Intent sent(ActBabypaint a) {
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send;
    }

    // Photo button, then a tap on the frame; waits for the save animation to end.
    static void saveToMyPaintings(ActBabypaint a) {
        a.findViewById(R.id.tv_mtool_photo).performClick();
        a.findViewById(R.id.ly_efectos).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /**
     * The first photo press with no grant only requests storage. Leaving the request unanswered
     * means the later presses save to colBooks.
     */
    static ActBabypaint startAndDenyStorage() {
        ActBabypaint a = AppHost.start().get();
        a.findViewById(R.id.tv_mtool_photo).performClick();
        return a;
    }

    @Test
    public void photoButtonAsksOnceThenSavesShowsFrameAndAddsToMyPaintings() throws Exception {
        ActBabypaint a = AppHost.start().get();
        View photo = a.findViewById(R.id.tv_mtool_photo);
        File folder = ImageStorage.getFolder(a, "colBooks");
        // The first press requests the permission and leaves the folder empty. The second press
        // saves a name made of a three-digit number and the current page id.
        photo.performClick();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(0, folder.list().length);
        photo.performClick();
        assertTrue(new File(folder, "PIC001_100Mand.png").exists());
        ViewGroup effects = a.findViewById(R.id.ly_efectos);
        assertEquals(View.VISIBLE, effects.getVisibility());
        ViewGroup polaroid = (ViewGroup) effects.getChildAt(0);
        assertTrue(polaroid.getChildAt(0) instanceof SocialBarView);
        // After 1.5 s the frame's entrance animation has ended and the frame and its social bar
        // are showing. A click then starts an AnimationSet, and 2 s later the overlay is gone and
        // the painting is listed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertNull(polaroid.getAnimation());
        assertEquals(View.VISIBLE, polaroid.getVisibility());
        assertEquals(View.VISIBLE, polaroid.getChildAt(0).getVisibility());
        effects.performClick();
        assertTrue(polaroid.getAnimation() instanceof AnimationSet);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.GONE, effects.getVisibility());
        assertEquals(Arrays.asList("PIC001_100Mand.png"), cells(a));
    }

    @Test
    public void shareButtonSendsPublicPictureAndSocialBarSharesTheSavedOne() throws Exception {
        // The public pictures directory is placed under the external storage root, so a share
        // writes there. A shared file name has no page id, and the content URI path mirrors the
        // file's path under Pictures.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        ActBabypaint a = AppHost.start().get();
        a.findViewById(R.id.tv_mtool_share).performClick();
        assertTrue(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "colBooks/PIC001.png").exists());
        Intent send = sent(a);
        assertEquals(Uri.parse("content://com.teltarix.mandala.lite/Pictures/colBooks/PIC001.png"),
                send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals(a.getString(R.string.app_name), send.getStringExtra(Intent.EXTRA_SUBJECT));
        a.findViewById(R.id.tv_mtool_photo).performClick();
        // The photo after a share is numbered 002, continuing from the share. The social bar's
        // first button sends that saved painting, and its URI decodes at the full bitmap width.
        ViewGroup polaroid = (ViewGroup) ((ViewGroup) a.findViewById(R.id.ly_efectos)).getChildAt(0);
        ((ViewGroup) polaroid.getChildAt(0)).getChildAt(0).performClick();
        Uri uri = sent(a).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.teltarix.mandala.lite/Pictures/colBooks/PIC002_100Mand.png", uri.toString());
        Bitmap shared = BitmapFactory.decodeStream(a.getContentResolver().openInputStream(uri));
        assertEquals(a.paintView.bitmapWidth, shared.getWidth());
    }

    @Test
    public void myPaintingsListsOpensAfterAskingSharesAndDeletes() throws Exception {
        ActBabypaint a = startAndDenyStorage();
        saveToMyPaintings(a);
        saveToMyPaintings(a);
        a.findViewById(R.id.tv_mtool_pics).performClick();
        assertTrue(a.picturesPager.isOpen());
        assertEquals(Arrays.asList("PIC001_100Mand.png", "PIC002_100Mand.png"), cells(a));
        assertNotNull(get(grid(a).items.get(0), "bitmap"));
        // A red, dirty picture is still red after openSelected, because opening asks first.
        // Answering yes loads the saved painting, which is white.
        a.paintView.pixelBitmap.eraseColor(Color.RED);
        a.paintView.dirty = true;
        grid(a).selectedIndex = 0;
        grid(a).openSelected();
        assertEquals(Color.RED, a.paintView.pixelBitmap.getPixel(0, 0));
        a.findViewById(R.id.ly_rusure_yes).performClick();
        assertNull(a.findViewById(R.id.ly_rusure_yes));
        assertEquals(Color.WHITE, a.paintView.pixelBitmap.getPixel(0, 0));
        grid(a).selectedIndex = 1;
        // With storage denied, the shared URI has no colBooks segment, unlike a share made with
        // the grant.
        grid(a).shareSelected();
        assertEquals(Uri.parse("content://com.teltarix.mandala.lite/Pictures/PIC002_100Mand.png"),
                sent(a).getParcelableExtra(Intent.EXTRA_STREAM));
        grid(a).selectedIndex = 0;
        // Removing index 0 deletes its file and its cell.
        grid(a).removeSelected();
        assertFalse(ImageStorage.getFile(a, "colBooks", "PIC001_100Mand.png").exists());
        assertEquals(Arrays.asList("PIC002_100Mand.png"), cells(a));
    }

    @Test
    public void providerOpensSavedPaintingForOtherAppsAsPng() throws Exception {
        ActBabypaint a = startAndDenyStorage();
        a.findViewById(R.id.tv_mtool_photo).performClick();
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Uri uri = Uri.parse("content://com.teltarix.mandala.lite/Pictures/PIC001_100Mand.png");
        // The provider reports image/png and streams the saved file at the bitmap's height. It
        // also opens a file descriptor, and a name with no file behind it throws
        // FileNotFoundException.
        assertEquals("image/png", resolver.getType(uri));
        try (InputStream in = resolver.openInputStream(uri)) {
            assertEquals(a.paintView.bitmapHeight, BitmapFactory.decodeStream(in).getHeight());
        }
        assertNotNull(resolver.openFileDescriptor(uri, "r"));
        try {
            resolver.openInputStream(Uri.parse("content://com.teltarix.mandala.lite/Pictures/PIC009.png"));
            fail();
        } catch (FileNotFoundException expected) {
        }
    }

    @Test
    public void stopSavesPictureAndColoursAndNextStartReloadsThem() throws Exception {
        ActivityController<ActBabypaint> c = AppHost.start();
        ActBabypaint a = c.get();
        ((PageEditListener) get(a.coloringPager, "editListener")).onEdit("104Mand");
        // Opening 104Mand through the listener asks no question because nothing has been painted
        // yet. The colours go through quantizeColor, so the values compared after the restart are
        // in the form the app produces.
        a.paintView.pixelBitmap.setPixel(3, 3, Color.RED);
        int green = a.quantizeColor(Color.GREEN);
        a.recentColors.put(green, green);
        int blue = a.quantizeColor(Color.BLUE);
        a.paintView.brushColor = blue;
        a.recentColors.put(blue, blue);
        // Stopping stores the picture as LST_104Mand.png under last_picture. Blue was put after
        // green, so after the restart green is second from the most recent end.
        c.pause().stop();
        assertEquals("LST_104Mand.png", a.getSharedPreferences("setts", Context.MODE_PRIVATE).getString("last_picture", null));
        ActBabypaint b = AppHost.start().get();
        assertEquals("104Mand", b.currentBookId);
        assertEquals(Color.RED, b.paintView.pixelBitmap.getPixel(3, 3));
        assertEquals(blue, b.paintView.brushColor);
        assertEquals(green, (int) b.recentColors.valueAt(b.recentColors.size() - 2));
    }

    @Test
    public void numberingFollowsSavedFilesThenTheCounterAndAMissingLastPictureKeepsItsPage() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // A PIC005 file is saved before start, and last_picture names LST_107Mand.png although no
        // such file exists. The app still opens page 107Mand with a picture, and the next save is
        // numbered 006, one past the highest saved number.
        ImageStorage.getFile(app, Bitmap.createBitmap(8, 8, Bitmap.Config.RGB_565), "colBooks", "PIC005_101Mand");
        app.getSharedPreferences("setts", Context.MODE_PRIVATE).edit().putString("last_picture", "LST_107Mand.png").commit();
        ActBabypaint a = startAndDenyStorage();
        assertEquals("107Mand", a.currentBookId);
        assertTrue(a.paintView.hasPicture);
        a.findViewById(R.id.tv_mtool_photo).performClick();
        assertTrue(ImageStorage.getFile(a, "colBooks", "PIC006_107Mand").exists());
        // Once seq_picture is 42, a share writes PIC042.png, into colBooks here because storage
        // was not granted.
        a.getSharedPreferences("setts", Context.MODE_PRIVATE).edit().putInt("seq_picture", 42).commit();
        a.findViewById(R.id.tv_mtool_share).performClick();
        assertTrue(ImageStorage.getFile(a, "colBooks", "PIC042.png").exists());
    }

    @Test
    public void afterADeleteTheNextSaveListsEachPaintingOnce() throws Exception {
        ActBabypaint a = startAndDenyStorage();
        saveToMyPaintings(a);
        saveToMyPaintings(a);
        // Deleting index 1 removes PIC002, yet the next save is PIC003. Numbers are not reused,
        // and each painting appears in the list once.
        grid(a).selectedIndex = 1;
        grid(a).removeSelected();
        saveToMyPaintings(a);
        assertEquals(Arrays.asList("PIC001_100Mand.png", "PIC003_100Mand.png"), cells(a));
    }
}
