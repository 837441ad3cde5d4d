/*
 * Runs a landscape coloring screen: a PaintCanvasView fills the main area, side buttons pick
 * tools, colors, zoom, undo, save and share, and two GridActions pagers browse coloring pages and
 * saved paintings. Colors from the palette, the drag picker or a recent swatch pass through
 * quantizeColor into paintView.brushColor and the recentColors cache, and refreshColorButtons
 * redraws the swatch strip from that cache. onCreate registers every listener before tracker is
 * assigned near its end, so listeners reach tracker only on later user actions. onStop writes
 * recent colors to preferences that onCreate reloads, and records the last picture's file name.
 * Billing, banner ads and interstitials are wired in only when the matching BuildFlags are set.
 */
package com.teltarix.mandala;

import android.Manifest.permission;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.StrictMode;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import app.share.ShareHelper;
import app.image.ImageStorage;
import app.util.BitmapUtil;
import app.util.Callback;
import app.util.DisplayHelper;
import app.util.ImmersiveMode;
import app.util.InterstitialManager;
import app.util.NetworkChecker;
import app.util.PermissionStore;
import app.util.RateMe;
import app.rating.net.ApiClient;
import app.pager.GridActions;
import app.pager.GridOptions;
import app.pager.PageEditListener;
import app.pager.PageDeleteListener;
import app.pager.PageBuyListener;
import app.pager.PageShareListener;
import com.android.vending.billing.IInAppBillingService;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.analytics.ExceptionReporter;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.teltarix.mandala.analytics.ExceptionHandler;
import com.teltarix.mandala.analytics.MandalaApp;
import com.teltarix.mandala.lite.R;
import com.teltarix.mandala.palette.ColorPaletteView;
import com.teltarix.mandala.palette.PaintCanvasView;
import com.teltarix.mandala.palette.PolaroidFrame;
import com.teltarix.mandala.palette.ValueCallback;
import com.teltarix.mandala.theme.BookItem;
import com.teltarix.mandala.theme.ColoringBookProvider;
import com.teltarix.mandala.theme.UserPictureProvider;

import java.io.File;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity holding all painting-screen state in fields that onCreate's anonymous listeners and the
 * lifecycle methods share; onPause and onDestroy release the ad view, ad timer and billing
 * binding.
 */
@SuppressLint("NewApi")
public class ActBabypaint extends Activity
{
    /**
     * Catalog of coloring books; it needs paintView.largeHeap, so onCreate creates it only after
     * paintView.
     */
    public ColoringBookProvider bookProvider;
    public UserPictureProvider pictureProvider;
    /**
     * Book id parsed by loadBook from a file name; appended to saved file names and used as the
     * analytics label for save and share events.
     */
    public String currentBookId;
    
    /**
     * Pager over the coloring-book catalog; onBackPressed does nothing while this or picturesPager
     * is open.
     */
    public GridActions coloringPager;
    public GridActions picturesPager;
    private AdView adView;
    /**
     * Drawing surface whose brushColor, tool, hasPicture and dirty fields the listeners in
     * onCreate read and write directly.
     */
    PaintCanvasView paintView;

    /**
     * Created only when BuildFlags.interstitialsEnabled is set, and used only under the same flag.
     */
    InterstitialManager interstitialManager;
    /**
     * Assigned near the end of onCreate, after the listeners that send events through it are
     * registered.
     */
    Tracker tracker;
	/**
	 * Null until billingConnection connects, and null again after it disconnects.
	 */
	IInAppBillingService billingService;
	
	/**
	 * Seconds painted on the current picture, summed over foreground spans; sent as the value of
	 * the Paint/End event and then reset.
	 */
	int secondsSpent = 0;
	/**
	 * Start of the current timed span, set in onStart and whenever a saved painting is loaded.
	 */
	long startTimeMillis = 0;

    /**
     * Brush width bounds from dimension resources; onCreate starts the brush at their integer
     * midpoint.
     */
    int pincelMin;
    int pincelMax;

    /**
     * Size of each tool button and color swatch, computed once in onCreate from screen height and
     * margins.
     */
    int cellWidth;
    int cellHeight;

    /**
     * Non-null only while the help overlay is attached; hideHelp and onBackPressed test it.
     */
    View helpView;
	TextView picsButton;

    int sdkVersion;

    /**
     * Short side of the display after onCreate swaps the metrics; screenWidth holds the long side.
     */
    float screenHeight;
    float screenWidth;

    /**
     * Cell-sized scratch bitmap that updatePreview repaints on every call; each preview background
     * wraps this same bitmap.
     */
    Bitmap canvasBitmap;
    /**
     * Icons drawn over the color preview: brushBitmap for the chosen brush color, pickerBitmap
     * while a drag is sampling.
     */
    Bitmap brushBitmap;
    Bitmap pickerBitmap;
    /**
     * Overlay drawn over each round swatch in refreshColorButtons.
     */
    Bitmap glassBitmap;
    /**
     * Lazily created 16x16 RGB_565 bitmap that quantizeColor reuses for every conversion.
     */
    Bitmap pixelBitmap;
    /**
     * Runs adRunnable on the main thread; null unless ads are enabled, which the lifecycle methods
     * check before touching it.
     */
    Handler adHandler;
  
    Runnable adRunnable;
    /**
     * Cleared on low-memory or API 15 and older devices; selects the smaller palette and the
     * lighter pager settings.
     */
    boolean highQuality = true;

    TextView pickerView;
    /**
     * Recent-color buttons; swatch i shows recentColors.valueAt(size-1-i), and swatch 0 is kept
     * hidden.
     */
    TextView[] colorSwatches;
    /**
     * Keyed and valued by the same quantized color; its capacity is swatchCount.
     */
    LruCache<Integer, Integer> recentColors;
    /**
     * Number of swatch buttons, derived from screen height and capped at 10.
     */
    int swatchCount;

    /**
     * Last mode chosen with the spray button, 6 or 7; 0 until the button is first pressed, in
     * which case it starts at 6.
     */
    int sporToolMode = 0;
    /**
     * Fallback colors for loadColor, indexed by saved position; only the first is opaque, and the
     * rest have alpha 00, so onCreate adds nothing for a slot that was never saved. swatchCount is
     * at most 10, so indexes stay inside these 12 entries.
     */
    int[] defaultColors = new int[]{
        Color.parseColor("#fff9c8a7"),
        Color.parseColor("#00eff9cc"),
        Color.parseColor("#00ccdcf6"),
        Color.parseColor("#00b572ca"),
        Color.parseColor("#00f4777c"),
        Color.parseColor("#00477A51"),
        Color.parseColor("#007A476B"),
        Color.parseColor("#0047487A"),
        Color.parseColor("#002E9E9C"),
        Color.parseColor("#003F9E2E"),
        Color.parseColor("#009E3B2E"),
        Color.parseColor("#009E3B2E")};

    /**
     * Redraws the picker preview with the brush color, then paints each swatch as an oval of its
     * color under glassBitmap on a fresh cell-sized bitmap. It walks recentColors from its last
     * position down, so swatch 0 gets valueAt(size-1); that swatch and any color with alpha 0 are
     * hidden. Swatches at or beyond recentColors.size() are not touched here. It needs pickerView,
     * brushBitmap, canvasBitmap, glassBitmap and colorSwatches, so onCreate calls it only after
     * creating them.
     */
    void refreshColorButtons()
    {
        updatePreview(pickerView, paintView.brushColor, brushBitmap);

        Paint paint = new Paint();

        for (int index = 0; index < recentColors.size(); index++) {

            // A new bitmap per swatch, because each BitmapDrawable keeps a reference to the bitmap
            // it wraps.
            Bitmap bm = Bitmap.createBitmap(cellWidth, cellHeight,
                    Bitmap.Config.ARGB_8888);

            bm.eraseColor(Color.TRANSPARENT);

            Canvas canvas = new Canvas(bm);

            // Example: with five colors stored, swatch 0 gets valueAt(4) and swatch 4 gets
            // valueAt(0).
            int colorValue = recentColors.valueAt(recentColors.size()-1-index);

            paint.setColor(colorValue);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawOval(new RectF(0, 0, cellWidth, cellHeight), paint);
            canvas.drawBitmap(glassBitmap, new Matrix(), paint);

            if (index == 0) {
                int colorInv = Color.rgb(
                        255 - Color.red(colorValue),
                        255 - Color.green(colorValue),
                        255 - Color.blue(colorValue));
                paint.setColor(colorInv);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(5);
            }

            colorSwatches[index].setBackground(new BitmapDrawable(
                    getResources(), bm));
            
            if (index == 0 || Color.alpha(colorValue) == 0)
            	colorSwatches[index].setVisibility(View.GONE);
            else 
            	colorSwatches[index].setVisibility(View.VISIBLE);
        }

    }

    /**
     * Drag handler for the picker button: while the finger moves, the button follows it offset up
     * and left and previews the canvas color under it; on release the button returns home and the
     * sampled color becomes the brush color. A sampled value of 0 counts as no color, so releasing
     * over such a spot leaves the brush unchanged.
     */
    private 
    class PickerTouchListener implements OnTouchListener
    {
        /**
         * Home position of the button; both 0 means not yet recorded, and it is captured on the
         * first touch.
         */
        float startX, startY;
        /**
         * Last color sampled during the drag, applied on ACTION_UP.
         */
        int selectedColor;

        public PickerTouchListener()
        {
            super();
            startX = 0;
            startY = 0;
        }

        @Override
        public boolean onTouch(View v, MotionEvent values)
        {
            // Screen position of the button before this event moves it, used both to turn the
            // event into screen coordinates and as the sampling origin.
            int[] location = new int[] {0, 0};
            v.getLocationOnScreen(location);

            int actionIndex = values.getActionIndex();
            float x = values.getX(actionIndex) + location[0];
            float y = values.getY(actionIndex) + location[1];

            // Records the layout position once, before any move changes it.
            if (startX == 0 && startY == 0) {
                startX = v.getX();
                startY = v.getY();
            }

            // Only ACTION_UP releases; every other action, including the initial down, is handled
            // as a drag step.
            switch (values.getAction())
            {

                case MotionEvent.ACTION_UP:
                    v.setX(startX);
                    v.setY(startY);
                    if (selectedColor != 0) {
                        // Quantized so the brush color has the same form as the recentColors keys.
                        paintView.brushColor = quantizeColor(selectedColor);
                        recentColors.put(paintView.brushColor,
                                paintView.brushColor);
                        refreshColorButtons();
                    }
                    // Puts the brush icon back in place of the picker icon.
                    updatePreview(v, paintView.brushColor, brushBitmap);
                    break;

                default:
                    // The button is placed 1.3 of its widths left of and 1.3 heights above the
                    // finger; with a 100 px button and the finger at x 500, x becomes 370.
                    v.setX(x - 1.3f * v.getWidth());
                    v.setY(y - 1.3f * v.getHeight());
                    // Samples at 20% across and 80% down the button's screen rectangle from before
                    // this move.
                    selectedColor = paintView.getPixelAt(
                            location[0] + 0.2f * v.getWidth(),
                            location[1] + 0.8f * v.getHeight());
                    if (selectedColor != 0) {
                        updatePreview(v, selectedColor, pickerBitmap);
                    }
                    break;
            }

            return true;

        }
    }

    /**
     * Reads the color saved under "LRU" + index in the savedLRUcolors preferences, falling back to
     * defaultColors; a negative index, used for the brush color, falls back to defaultColors[0].
     * Example: index 3 reads "LRU3" with fallback defaultColors[3], and index -1 reads "LRU-1"
     * with fallback defaultColors[0].
     */
    int loadColor(int colorIndex)
    {
        SharedPreferences sharedPref = getSharedPreferences(
                "savedLRUcolors", Context.MODE_PRIVATE);

        int defaultColor;
        if (colorIndex < 0) {
            defaultColor = defaultColors[0];
        } else {
            defaultColor = defaultColors[colorIndex];
        }

        return sharedPref.getInt("LRU" + colorIndex, defaultColor);
    }

    /**
     * Writes one color under the key scheme loadColor reads; apply updates the in-memory
     * preferences at once and writes to disk in the background.
     */
    void saveColor(int colorIndex, int colorToSave)
    {
        SharedPreferences sharedPref = getSharedPreferences(
                "savedLRUcolors", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();

        editor.putInt("LRU" + colorIndex, colorToSave);
        editor.apply();
    }

    /**
     * Paints the color as a rectangle inset 5% on each side, lays the icon over it at 0,0 and
     * installs the shared canvasBitmap as v's background.
     */
    void updatePreview(View v, int selectedColor, Bitmap icon)
    {
        Canvas canvas = new Canvas(canvasBitmap);
        Paint paint = new Paint();

        paint.setColor(selectedColor);
        paint.setStyle(Paint.Style.FILL);
        int w = icon.getWidth();
        int h = icon.getHeight();
        canvas.drawRect(0.05f * w, 0.05f * h,
                0.95f * w, 0.95f * h, paint);
        canvas.drawBitmap(icon, 0, 0, paint);

        // setBackground exists only from API 16, so older versions use setBackgroundDrawable.
        if (sdkVersion < 16) {
            v.setBackgroundDrawable(new BitmapDrawable(getResources(),
                    canvasBitmap));
        }
        else {
            v.setBackground(new BitmapDrawable(getResources(), canvasBitmap));
        }

        // postInvalidate schedules the redraw through the view's message queue.
        v.postInvalidate();
    }

    /**
     * Detaches the help overlay and clears helpView; returns early when none is shown, so repeat
     * calls do nothing.
     */
    void hideHelp()
    {
        if (helpView == null) {
            return;
        }

        RelativeLayout layout_bg = findViewById(R.id.bg);
        helpView.setVisibility(View.GONE);
        layout_bg.removeView(helpView);
        helpView = null;
    }
    
    /**
     * Loads a saved painting by file name: the book id is the text between the first '_' and the
     * first '.', so "PIC007_flowers.png" gives "flowers" and "LST.png" gives "LST". The book's
     * picture and lock go to paintView when the id is found, then the stored pixels replace the
     * canvas bitmap. Any exception, such as a name with no '.', is swallowed, leaving whatever
     * steps had already run.
     */
    public void loadBook(String imageName) 
    {
        try {
    		currentBookId = imageName.substring(imageName.indexOf("_")+1, imageName.indexOf("."));

    		BookItem cbItem = bookProvider.findItem(currentBookId);
    		if (cbItem != null) {
    			paintView.loadPictureResource(cbItem.picture);
    			paintView.setLock(cbItem.lock);
    		}
    		
			// The current pixelBitmap is passed along with folder and name; a null result leaves
			// the canvas as it is.
			Bitmap bm = ImageStorage.loadBitmap(this, "colBooks", imageName, paintView.pixelBitmap);
			if (bm != null) paintView.replaceBitmap(bm);
        }
        catch (Exception e) {
        }
    }

    /**
     * Rounds a color to what an RGB_565 bitmap stores by filling the scratch bitmap and reading
     * one pixel back; the result is opaque because RGB_565 has no alpha. Every brush color and
     * recentColors key goes through here, so colors that round to the same 565 value share one
     * key.
     */
    int quantizeColor(int color)
    {
        if (pixelBitmap == null) {
            pixelBitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.RGB_565);
        }

        pixelBitmap.eraseColor(color);

        return pixelBitmap.getPixel(8, 8);
    }
    
    /**
     * Resolves the storage file for the current pixels; with a picture loaded the book id is
     * appended as "_" + id, the form loadBook parses back. Example: "LST" with book "flowers"
     * becomes "LST_flowers".
     */
    File getSaveFile(String imageName) 
    {
    	if (paintView.hasPicture) imageName += "_" + currentBookId; 
    	return ImageStorage.getFile(this, paintView.pixelBitmap, "colBooks", imageName);
    }
    
    /**
     * Sends a saved painting as a PNG through the system chooser. A public file gets a
     * FileProvider URI under the app's authority, any other a content URI under that authority's
     * Pictures path. FLAG_GRANT_READ_URI_PERMISSION lets the receiving app read that URI.
     */
    public void shareImage(String imageName)
    {
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("image/png");
		share.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.sharesubject));
		share.putExtra(Intent.EXTRA_TITLE, imageName);
		share.putExtra(Intent.EXTRA_REFERRER, "http://www.paintstudio.example");
		share.putExtra(Intent.EXTRA_TEXT, "http://www.paintstudio.example");
		File imageTemp = new File(ImageStorage.getFolder(this, "colBooks") + "/" + imageName);

		Uri photoUri = null;
		File imageFile = ImageStorage.getFile(this, "colBooks", imageName);
		
        if (ImageStorage.isPublic(this, "colBooks", imageName)) {
        	photoUri = FileProvider.getUriForFile(this, "com.teltarix.mandala.lite", imageFile);
        }
        else {
        	photoUri = Uri.parse("content://com.teltarix.mandala.lite/Pictures/"+imageName);
        }
        
		share.putExtra(Intent.EXTRA_STREAM, photoUri);
		share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		
		startActivity(Intent.createChooser(share, getString(R.string.shareImage)));
    }

    /**
     * Inflates the help overlay into the bg layout; a tap on its scrolling child calls hideHelp.
     */
    void showHelp()
    {
        RelativeLayout layout_bg = findViewById(R.id.bg);

        helpView = getLayoutInflater().inflate(R.layout.layout_help, null);
        layout_bg.addView(helpView);
        findViewById(R.id.ll_help_scrool_child).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideHelp();
            }
        });
    }

    /**
     * Puts the unselected icon back on the button of the current tool; tool click handlers call it
     * before changing paintView.tool. Modes 6 and 7 share the spray button, each with its own
     * unselected icon.
     */
    void resetToolIcon()
    {
        TextView tv = null;

        // tool modes: 1 free hand, 5 fill, 6 spray, 7 bubbles
        switch (paintView.tool) {
            case 1 :
                tv = findViewById(R.id.tv_mtool_free);
                tv.setBackgroundResource(R.drawable.ico_tool_free_u);
                break;

            case 5 :
                tv = findViewById(R.id.tv_mtool_fill);
                tv.setBackgroundResource(R.drawable.ico_tool_fill_u);
                break;

            case 6 :
                tv = findViewById(R.id.tv_mtool_spor);
                tv.setBackgroundResource(R.drawable.ico_tool_spor_u);
                break;

            case 7 :
                tv = findViewById(R.id.tv_mtool_spor);
                tv.setBackgroundResource(R.drawable.ico_tool_bubb_u);
                break;
        }

        if (tv != null) {
            tv.invalidate();
        }
    }

    /**
     * Handles the purchase result for request code 1001. Only with RESULT_OK and a
     * developerPayload equal to the one stored under the product id in the flores preferences is
     * the book unlocked, reported through ApiClient and the anypurchase flag set; that flag later
     * stops interstitials. Any other outcome changes nothing, and a JSON error is only printed.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
	    if (requestCode == 1001) {           
	        int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
	        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
	        String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
	
	        if (resultCode == RESULT_OK) {
	            try {
	                JSONObject jo = new JSONObject(purchaseData);
	                String productId = jo.getString("productId");
	                String developerPayload = jo.getString("developerPayload");

	                SharedPreferences sharedPref = getSharedPreferences(
	                        "flores", Context.MODE_PRIVATE);
	                
	                if (developerPayload.equals(sharedPref.getString(productId, ""))) {
	                	Log.i("IAP", "You have bought the " + productId + ".");
	                    bookProvider.unlockBook(productId);
	                    
	                    ApiClient client = new ApiClient(this, "MAN", BuildFlags.storeType, false);
	                    client.buy(productId);
	                    
		                SharedPreferences.Editor editor = sharedPref.edit();
		                editor.putBoolean("anypurchase", true);
		                editor.apply();
	                }
	                
	            } catch (JSONException e) {
	                e.printStackTrace();
	            }
	        }    
	    }
		
	}

    /**
     * Ignored while a pager is open, and closes help if it is shown; otherwise it launches the
     * home screen rather than finishing this activity.
     */
    @Override
    public void onBackPressed()
    {
        if (coloringPager.isOpen() || picturesPager.isOpen()) {
            return;
        }

        if (helpView != null) {
            hideHelp();
            return;
        }

        Intent in = new Intent();
        in.setAction(Intent.ACTION_MAIN);
        in.addCategory(Intent.CATEGORY_HOME);
        startActivity(in);

    }

	/**
	 * On connect, wraps the binder and restores past purchases through BillingManager; on
	 * disconnect, clears billingService.
	 */
	ServiceConnection billingConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            billingService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            billingService = IInAppBillingService.Stub.asInterface(service);
            
            BillingManager manager = new BillingManager(ActBabypaint.this, billingService, bookProvider);
            manager.restorePurchases();        
        }
		
	};

    /**
     * Builds the screen in dependency order: window flags, screen size, canvas, cell sizes,
     * swatches and colors, tool buttons, palette, ads, pagers, then analytics, exception reporting
     * and billing.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Logs, without crashing, disk and network access on the main thread and leaked closable
        // or SQLite objects.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                .detectDiskReads()
                .detectDiskWrites()
                .detectNetwork()   // or .detectAll() for all detectable problems
                .penaltyLog()
                .build());
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                .detectLeakedSqlLiteObjects()
                .detectLeakedClosableObjects()
                .penaltyLog()
                .build());

        super.onCreate(savedInstanceState);

        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // requestFeature has to run before setContentView, which would otherwise make it throw.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.act_babypaint);

        sdkVersion = Build.VERSION.SDK_INT;

        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics =  new DisplayMetrics();
        display.getMetrics(metrics);

        // Swapped so screenWidth is the long side in either orientation; metrics of 1080x1920 give
        // width 1920 and height 1080.
        screenHeight = (float) metrics.heightPixels;
        screenWidth = (float) metrics.widthPixels;
        if (screenHeight > screenWidth) {
            float sw = screenWidth;
            screenWidth = screenHeight;
            screenHeight = sw;
        }

        LinearLayout ly;

        ly = findViewById(R.id.ll1);
        paintView = new PaintCanvasView(this);

        // The canvas handles its own touches.
        paintView.setOnTouchListener(paintView);
        ly.addView(paintView);
        
        // Needs paintView.largeHeap and the short screen side.
        bookProvider = new ColoringBookProvider(this, paintView.largeHeap, (int)screenHeight);

        TextView tv_mtool_figuras = findViewById(R.id.figuras);

        // setting onclick event listener for the child
        OnClickListener child_click = new OnClickListener() {
            // Finds the tapped swatch by identity, reselects its color with the same position
            // mapping refreshColorButtons uses, then re-adds it and redraws.
            @Override
            public void onClick(View v) {
                for (int i = 0; i < swatchCount; i++) {
                    if (colorSwatches[i] == v) {
                        paintView.brushColor =
                                recentColors.valueAt(
                                        recentColors.size() - 1 - i);
                        recentColors.put(paintView.brushColor,
                                paintView.brushColor);
                        refreshColorButtons();
                    }
                }
            }
        };

        int margin = (int) getResources().getDimension(
                R.dimen.activity_margin_sombra);

        int margin_ads = (int)getResources().getDimension(R.dimen.activity_margin_ads);
        int margin_tools = (int)getResources().getDimension(R.dimen.activity_margin_tools);

        // The screen height, less the ad margin and four margins, split five ways, minus one
        // margin. Example: height 1080, ad margin 100, margin 10 and tools margin 120 give h = 940
        // / 5 - 10 = 178 and w = 100, so cells are 100x100.
        int h = (int) (screenHeight - margin_ads - (margin * 4)) / 5 - margin;
        int w = margin_tools - margin * 2;

        cellHeight = w;
        cellWidth = w;
        // Width stays w and only the height shrinks when h is smaller, so cells can become wider
        // than tall.
        if (cellHeight > h) {
            cellHeight = h;
        }

        // Count of cells that fit in the height, less two; with the example numbers 1060 / 110 =
        // 9.6 truncates to 9, giving 7.
        swatchCount = (int) ((screenHeight - margin * 2) / (cellHeight
                + margin)) - 2;
        if (swatchCount > 10) {
            swatchCount = 10;
        }

        final LinearLayout.LayoutParams lp_color = new LinearLayout
                .LayoutParams(cellWidth, cellHeight);
        lp_color.setMargins(margin, margin, margin, 0);

        glassBitmap = BitmapUtil.decodeScaledBitmapExact(this,
                R.drawable.ico_glass, cellWidth, cellHeight);

        colorSwatches = new TextView[swatchCount];
        // Capacity equals the number of swatches.
        recentColors = new LruCache<Integer, Integer>(swatchCount);
        LinearLayout ly_colors = findViewById(R.id.ly_colors);

        // Each swatch starts GONE until refreshColorButtons shows it. Loading runs from key
        // LRU<swatchCount> down to LRU1, the reverse of onStop's write order, so LRU1, which
        // onStop took from the top position, is put last before the brush color. Loaded values
        // with alpha 0 are not added.
        for (int i = 0; i < swatchCount; i++) {
            colorSwatches[i] = new TextView(this);
            colorSwatches[i].setVisibility(View.GONE);

            int c = loadColor(swatchCount - i);
            if (Color.alpha(c) != 0) {
                c = quantizeColor(c);
                recentColors.put(c, c);
            }

            colorSwatches[i].setOnClickListener(child_click);

            ly_colors.addView(colorSwatches[i], lp_color);
        }

        // Brush color from key LRU-1, put after all swatch colors.
        paintView.brushColor = quantizeColor(loadColor(-1));
        recentColors.put(paintView.brushColor, paintView.brushColor);

        pickerView = findViewById(R.id.tv_picker);
        // A single listener instance serves every drag, so its recorded home position persists
        // between drags.
        pickerView.setOnTouchListener(new PickerTouchListener());

        RelativeLayout.LayoutParams lp_rel = (RelativeLayout.LayoutParams)
                pickerView.getLayoutParams();
        // Sized and margined like a swatch.
        lp_rel.height = cellHeight;
        lp_rel.width = cellWidth;
        lp_rel.setMargins(margin, margin, margin, 0);

        pickerView.setLayoutParams(lp_rel);
        ly.bringChildToFront(pickerView);

        // Created before any updatePreview call, which draws into it.
        canvasBitmap = Bitmap.createBitmap(cellWidth, cellHeight, Bitmap.Config.ARGB_8888);
        pickerBitmap = BitmapUtil.decodeScaledBitmap(this, R.drawable.ico_picker,
                cellWidth, cellHeight);
        brushBitmap = BitmapUtil.decodeScaledBitmap(this, R.drawable.ico_pincel,
                cellWidth, cellHeight);

        TextView tv_mtool_free = findViewById(R.id.tv_mtool_free);
        // Each tool button starts with its selected icon only if paintView.tool already holds its
        // mode.
        tv_mtool_free.setBackgroundResource((paintView.tool == 1)
                ? R.drawable.ico_tool_free_s : R.drawable.ico_tool_free_u);
        tv_mtool_free.setLayoutParams(lp_color);
        tv_mtool_free.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                resetToolIcon();
                paintView.tool = 1;
                v.setBackgroundResource(R.drawable.ico_tool_free_s);
                v.invalidate();
            }
        });

        TextView tv_mtool_spor = findViewById(R.id.tv_mtool_spor);
        // Shows the selected spray icon for either mode 6 or 7.
        tv_mtool_spor.setBackgroundResource((paintView.tool
                == 7 || paintView.tool
                == 6) ? R.drawable.ico_tool_spor_s :
                R.drawable.ico_tool_spor_u);
        tv_mtool_spor.setLayoutParams(lp_color);
        tv_mtool_spor.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Pressing while spray is active toggles 6 and 7; pressing from another tool
                // restores the last spray mode, or 6 the first time. Example: tool 1 with
                // sporToolMode 7 becomes tool 7 with the bubble icon.
                resetToolIcon();
                if (paintView.tool == 6) {
                    paintView.tool = 7;
                } else if (paintView.tool == 7) {
                    paintView.tool = 6;
                } else {
                    if (sporToolMode != 0) {
                        paintView.tool = sporToolMode;
                    } else {
                        paintView.tool = 6;
                    }
                }

                sporToolMode = paintView.tool;

                if (paintView.tool == 6) {
                    v.setBackgroundResource(R.drawable.ico_tool_spor_s);
                } else if (paintView.tool == 7) {
                    v.setBackgroundResource(R.drawable.ico_tool_bubb_s);
                }

                v.invalidate();
            }
        });

        final TextView tv_paleta = findViewById(R.id.tv_paleta);
        tv_paleta.setLayoutParams(lp_color);

        final DisplayHelper layoutHelper = new DisplayHelper(this);
        int swatchSize = layoutHelper.toMmWidth(80);
        int swatchSizeH = layoutHelper.toMmHeight(80);
        // maxMemory() is in bytes, so this value is in KiB and 98000 is about 96 MiB of heap;
        // below that, or on API 15 and older, the palette shrinks and highQuality is cleared.
        double memoryInMB = Runtime.getRuntime().maxMemory() / 1024;
        if ((memoryInMB < 98000) || (Build.VERSION.SDK_INT <= 15)) {
            swatchSize = layoutHelper.toMmWidth(64);
            swatchSizeH = layoutHelper.toMmHeight(64);
            highQuality = false;
        }
        // Clamps the palette to the width left between both tool margins and to the height above
        // the ad margin, then squares it from the smaller value.
        if (swatchSize > screenWidth - margin_tools * 2) {
            swatchSize = (int) (screenWidth - margin_tools * 2);
        }

        if (swatchSizeH > screenHeight - margin_ads - margin) {
            swatchSizeH = (int) (screenHeight - margin_ads - margin);
        }
        if (swatchSize > swatchSizeH) {
            swatchSize = swatchSizeH;
        }

        // A palette selection is quantized, made the brush color and recorded in recentColors, as
        // picker and swatch selections are.
        ColorPaletteView palView = new ColorPaletteView(this, tv_paleta, cellWidth, cellHeight);
        palView.setOnTouchListener(palView);
        palView.setOnSelectListener(new ValueCallback()
        {
			@Override
			public void onValueChanged(int colorValue) {
                paintView.brushColor = quantizeColor(colorValue);
                recentColors.put(paintView.brushColor, paintView.brushColor);
                refreshColorButtons();
			}
        });

        final RelativeLayout fore = findViewById(R.id.ly_foreboxes);

        // The palette sits top-right in ly_foreboxes, inset by the tools margin; tv_paleta's click
        // goes to OverlayShowListener with this container and palette.
        final RelativeLayout.LayoutParams lyparm = new RelativeLayout
                .LayoutParams(swatchSize, swatchSize);

        lyparm.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lyparm.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lyparm.setMargins(0, margin, margin_tools, 0);

        fore.addView(palView, lyparm);
        tv_paleta.setOnClickListener(new OverlayShowListener(this, fore, palView));

        TextView tv_mtool_fill = findViewById(R.id.tv_mtool_fill);
        tv_mtool_fill.setBackgroundResource((paintView.tool
                == 5)
                ? R.drawable.ico_tool_fill_s : R.drawable.ico_tool_fill_u);
        tv_mtool_fill.setLayoutParams(lp_color);
        tv_mtool_fill.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Fill is selectable only while a picture is loaded; otherwise the tap is ignored.
                if (!paintView.hasPicture) return;
                resetToolIcon();
                paintView.tool = 5;
                v.setBackgroundResource(R.drawable.ico_tool_fill_s);
                v.invalidate();
            }
        });

        TextView tv_mtool_borr = findViewById(R.id.tv_mtool_borr);
        tv_mtool_borr.setBackgroundResource(R.drawable.ico_tool_borrar);
        RelativeLayout.LayoutParams lp_book = (RelativeLayout.LayoutParams)
                tv_mtool_borr.getLayoutParams();
        lp_book.width = cellWidth;
        lp_book.height = cellHeight;

        tv_mtool_borr.setLayoutParams(lp_book);
        tv_mtool_borr.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Calls undo on the canvas.
                paintView.undo();
            }
        });

        TextView tv_mtool_help = findViewById(R.id.tv_mtool_help);
        tv_mtool_help.setBackgroundResource(R.drawable.ico_tool_help);
        tv_mtool_help.setLayoutParams(lp_color);

        tv_mtool_help.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showHelp();
            }
        });

        final PolaroidFrame polaroidFrame = new PolaroidFrame(this, screenHeight, screenWidth);
        pictureProvider = new UserPictureProvider(this);

        TextView tv_mtool_photo = findViewById(R.id.tv_mtool_photo);
        tv_mtool_photo.setBackgroundResource(R.drawable.ico_tool_photo);
        tv_mtool_photo.setLayoutParams(lp_color);

        tv_mtool_photo.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) 
            {
            	PermissionStore store = PermissionStore.getInstance(ActBabypaint.this);
            	if (!store.isPermissionGranted(ActBabypaint.this, permission.WRITE_EXTERNAL_STORAGE) && 
            			store.canRequestPermission(permission.WRITE_EXTERNAL_STORAGE)) {
            		requestPermissions(new String[] {permission.WRITE_EXTERNAL_STORAGE}, 200);
                	store.blockPermissionRequest(permission.WRITE_EXTERNAL_STORAGE);
                	return;
            	}

                SharedPreferences sharedPref = getSharedPreferences("setts", Context.MODE_PRIVATE);
                // A stored 0 means no counter yet, so numbering starts from
                // pictureProvider.nextPicNumber. Names pad to three digits: 7 gives "PIC007", 1234
                // gives "PIC1234".
                int nextNumber = sharedPref.getInt("seq_picture", 0);
            	if (nextNumber == 0) {
            		nextNumber = pictureProvider.nextPicNumber();
            	}
            	
				String imageName = "PIC" + String.format(Locale.US, "%03d", nextNumber);
		        // The book id suffix lets loadBook restore the book when this painting is
		        // reopened.
		        if (paintView.hasPicture) imageName += "_" + currentBookId; 
		        
                File f = ImageStorage.getFile(ActBabypaint.this, paintView.pixelBitmap, "colBooks", imageName);
				// The counter advances only when getFile returns a file, so a failed save reuses
				// the number.
				if (f != null) {
					SharedPreferences.Editor editor = sharedPref.edit();
					editor.putInt("seq_picture", nextNumber+1);
	                editor.apply();
	                
	                // Cleared so opening another painting from the pager skips the are-you-sure
	                // overlay.
	                paintView.dirty = false;
	                
	        		Uri photoUri = null;
	        		File imageFile = ImageStorage.getFile(ActBabypaint.this, "colBooks", imageName);
	                if (ImageStorage.isPublic(ActBabypaint.this, "colBooks", imageName)) {
	                	photoUri = FileProvider.getUriForFile(ActBabypaint.this, "com.teltarix.mandala.lite", imageFile);
	                }
	                else {
	                	// Same URI choice as shareImage, with ".png" appended to the generated
	                	// name.
	                	photoUri = Uri.parse("content://com.teltarix.mandala.lite/Pictures/"+imageName+".png");
	                }
	                
	                ShareHelper.getInstance(ActBabypaint.this).setShareContent(getString(R.string.app_name), getString(R.string.sharetext), getString(R.string.shareTwTags), photoUri);
	                polaroidFrame.drawPhotoIntoFrame(paintView.pixelBitmap, f, photoUri);

					HitBuilders.EventBuilder event = new HitBuilders.EventBuilder();
					event.setCategory("Paint");
					event.setAction("Save");
					event.setLabel(currentBookId);
					tracker.send(event.build());
				}
            }

        });

        TextView tv_mtool_share = findViewById(R.id.tv_mtool_share);

        tv_mtool_share.setBackgroundResource(R.drawable.va_ico_share);
        tv_mtool_share.setLayoutParams(lp_color);

        tv_mtool_share.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) 
            {
            	PermissionStore store = PermissionStore.getInstance(ActBabypaint.this);
            	if (!store.isPermissionGranted(ActBabypaint.this, permission.WRITE_EXTERNAL_STORAGE) && 
            			store.canRequestPermission(permission.WRITE_EXTERNAL_STORAGE)) {
            		requestPermissions(new String[] {permission.WRITE_EXTERNAL_STORAGE}, 200);
                	store.blockPermissionRequest(permission.WRITE_EXTERNAL_STORAGE);
                	return;
            	}

                SharedPreferences sharedPref = getSharedPreferences("setts", Context.MODE_PRIVATE);
                int nextNumber = sharedPref.getInt("seq_picture", 0);
            	if (nextNumber == 0) {
            		nextNumber = pictureProvider.nextPicNumber();
            	}

				String imageName = "PIC" + String.format(Locale.US, "%03d", nextNumber);

				File f = ImageStorage.getFile(ActBabypaint.this, paintView.pixelBitmap, "colBooks", imageName);
				if (f != null) {
					SharedPreferences.Editor editor = sharedPref.edit();
					editor.putInt("seq_picture", nextNumber+1);
	                editor.apply();
	                
	        		Uri photoUri = null;
	        		File imageFile = ImageStorage.getFile(ActBabypaint.this, "colBooks", imageName);
	                if (ImageStorage.isPublic(ActBabypaint.this, "colBooks", imageName)) {
	                	photoUri = FileProvider.getUriForFile(ActBabypaint.this, "com.teltarix.mandala.lite", imageFile);
	                }
	                else {
	                	photoUri = Uri.parse("content://com.teltarix.mandala.lite/Pictures/"+imageName+".png");
	                }

	                ShareHelper.getInstance(ActBabypaint.this).setShareContent(getString(R.string.app_name), getString(R.string.sharetext), getString(R.string.shareTwTags), photoUri);
	                ShareHelper.getInstance(ActBabypaint.this).shareGeneric(ActBabypaint.this);
	                
					HitBuilders.EventBuilder event = new HitBuilders.EventBuilder();
					event.setCategory("Social");
					event.setAction("Share");
					event.setLabel(currentBookId);
					tracker.send(event.build());
				}
            }

        });


        picsButton  = findViewById(R.id.tv_mtool_pics);
        picsButton.setBackgroundResource(R.drawable.ico_tool_pictures);
        picsButton.setLayoutParams(lp_color);

        picsButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the saved-paintings pager.
                picturesPager.showPrimary();
            }
        });

        final LinearLayout.LayoutParams lp_zoom = new LinearLayout.LayoutParams(cellWidth, cellWidth);
        lp_zoom.setMargins(margin, 0, margin, 0);

        TextView tv_mtool_zoom = findViewById(R.id.tv_zoomtot);
        tv_mtool_zoom.setBackgroundResource(R.drawable.ico_lupa_tot);
        tv_mtool_zoom.setLayoutParams(lp_zoom);

        tv_mtool_zoom.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                paintView.resetViewport();
            }
        });

        tv_mtool_zoom = findViewById(R.id.tv_zoommas);
        tv_mtool_zoom.setBackgroundResource(R.drawable.ico_lupa_mas);
        tv_mtool_zoom.setLayoutParams(lp_zoom);

        tv_mtool_zoom.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                paintView.zoomBy(0.9f);
            }
        });

        tv_mtool_zoom = findViewById(R.id.tv_zoommen);
        tv_mtool_zoom.setBackgroundResource(R.drawable.ico_lupa_men);
        tv_mtool_zoom.setLayoutParams(lp_zoom);

        tv_mtool_zoom.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                paintView.zoomBy(1.1f);
            }
        });

        // First draw of the color strip, now that all bitmaps and swatches exist.
        refreshColorButtons();

        pincelMin = (int) getResources().getDimension(R.dimen.pincelMin);
        pincelMax = (int) getResources().getDimension(R.dimen.pincelMax);
        // Example: pincelMin 10 and pincelMax 30 give a starting width of 20.
        paintView.brushWidth = (pincelMax + pincelMin) / 2;

        tv_mtool_figuras.setLayoutParams(lp_color);
        tv_mtool_figuras.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				coloringPager.showPrimary();
			}    	
        });

        RelativeLayout layout_game = findViewById(R.id.ly_game);
        // The banner is added hidden and only adRunnable shows it; onResume, which follows
        // onCreate, replaces the 180 s post with a 60 s one, and onPause cancels the cycle.
        if (BuildFlags.adsEnabled) {
        	adView = new AdView(this);
        	adView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
        	adView.setAdSize(AdSize.BANNER);
        	RelativeLayout.LayoutParams fore_params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
        			ViewGroup.LayoutParams.WRAP_CONTENT);
        	fore_params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        	fore_params.addRule(RelativeLayout.CENTER_HORIZONTAL);

            MobileAds.setRequestConfiguration(MobileAds.getRequestConfiguration().toBuilder().build());
            AdRequest.Builder requestBuilder = new AdRequest.Builder();
            requestBuilder.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");
            requestBuilder.addTestDevice("4425751515BC330616A3486A9457B60D");
            requestBuilder.addTestDevice("B4E158F16DFE0E76345E0A7F636E1D1F");
            requestBuilder.addTestDevice("864DD7139B179B611289C04CED6CA452");
            requestBuilder.addTestDevice("864DD7139B179B611289C04CED6CA452");
            requestBuilder.addTestDevice("530B5FCB2644D079EB1FC03B40343227");

        	final AdRequest adRequest = requestBuilder.build();
        	adView.setVisibility(View.INVISIBLE);
        	layout_game.addView(adView, fore_params);

        	adHandler = new Handler();
				
			// alternates the banner between shown (20 s) and hidden (100 s)
			adRunnable = new Runnable() {
				@Override
				public void run() {
					// A fresh ad is loaded each time the banner turns visible.
					if (adView.getVisibility() == View.INVISIBLE) {
						adView.setVisibility(View.VISIBLE);
						adView.loadAd(adRequest);
						adHandler.postDelayed(adRunnable, 20000);
					}
					else {
						adView.setVisibility(View.INVISIBLE);
						adHandler.postDelayed(adRunnable, 100000);
					}
				}
			};	
			adHandler.postDelayed(adRunnable, 180000);		
        }

        final ViewGroup layout_pager = findViewById(R.id.ly_pager);
        
        GridOptions colPagerOptions = new GridOptions();
        // Lighter settings when highQuality is cleared: 40 instead of 64 per page and no double
        // buffering.
        colPagerOptions.setPageSize(highQuality ? 64 : 40);
        colPagerOptions.setMinGrid(2, 1);
        colPagerOptions.setDoubleBuffer(highQuality);
		coloringPager = new GridActions(this, layout_pager, layout_game, colPagerOptions);
		
        // Catalog entries are added before setSource and loadData.
        bookProvider.addCatalogEntries(coloringPager);
        
		coloringPager.setSource(bookProvider);
        
		coloringPager.setTitle("Coloring pages");
		coloringPager.loadData();

        coloringPager.setSelectionListener(new PageBuyListener() {
			@Override
			public void onBuy(String imageName) 
			{
	            // Uses the current billingService, which is null until the billing service
	            // connects.
	            BillingManager manager = new BillingManager(ActBabypaint.this, billingService, bookProvider);
	            manager.purchase(imageName);
			}       	
        });  

        coloringPager.setEditListener(new PageOpenListener(this, tv_mtool_fill));  
        
        final ViewGroup layout_pager_pics = findViewById(R.id.ly_pagerpics);
        GridOptions picPagerOptions = new GridOptions();
        picPagerOptions.setDoubleBuffer(highQuality);
		picturesPager = new GridActions(this, layout_pager_pics, layout_game, picPagerOptions);
 
		picturesPager.setSource(pictureProvider);
        
        picturesPager.setTitle("My paintings");
        picturesPager.loadData();

        // Opening a saved painting loads it at once when the canvas has no unsaved changes,
        // otherwise it asks first through an overlay. Each load closes the previous picture's
        // timing with a Paint/End event carrying the seconds spent, starts a new span and sends
        // Paint/Load. Either way the interstitial counter runs unless a purchase was recorded.
        picturesPager.setEditListener(new PageEditListener() {
			@Override
			public void onEdit(final String imageName) 
			{
		        if (!paintView.dirty) {
		        	loadBook(imageName);
		        	
		        	// Adds whole seconds since the span began; 90500 ms elapsed adds 90 through
		        	// integer division.
		        	secondsSpent += (System.currentTimeMillis() - startTimeMillis) / 1000;
		        	HitBuilders.EventBuilder endEvent = new HitBuilders.EventBuilder();
		        	endEvent.setCategory("Paint");
		        	endEvent.setAction("End");
		        	endEvent.setLabel(imageName);
		        	endEvent.setValue(secondsSpent);
		        	tracker.send(endEvent.build());
		        	
		        	secondsSpent = 0;
		        	startTimeMillis = System.currentTimeMillis();
		        	
		        	HitBuilders.EventBuilder loadEvent = new HitBuilders.EventBuilder();
		        	loadEvent.setCategory("Paint");
		        	loadEvent.setAction("Load");
		        	loadEvent.setLabel(imageName);
		        	tracker.send(loadEvent.build());
		        } else {
		        
			        RelativeLayout.LayoutParams area_params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
			        		ViewGroup.LayoutParams.MATCH_PARENT);

					final RelativeLayout layout_bg = findViewById(R.id.bg);
					final View areYouSure = getLayoutInflater().inflate(R.layout.layout_areyousure, null);

					// Attached before the findViewById calls below, which search the whole window
					// and so find the overlay's children.
					layout_bg.addView(areYouSure, area_params);
					
					final TextView areYouSureMsg = findViewById(R.id.tv_rusure_msg);
					areYouSureMsg.setText(getString(R.string.youwantloose));
					
					final View area_rusure_void = findViewById(R.id.rl_rusure_void);
					// The empty listener consumes taps on the backdrop so they do not reach views
					// behind it.
					area_rusure_void.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
						}
					});
					
					final View area_rusure_no = findViewById(R.id.ly_rusure_no);
					area_rusure_no.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							layout_bg.removeView(areYouSure);
						}
					});
					
					final View area_rusure_yes = findViewById(R.id.ly_rusure_yes);
					area_rusure_yes.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							loadBook(imageName);
							layout_bg.removeView(areYouSure);
							
							secondsSpent += (System.currentTimeMillis() - startTimeMillis) / 1000;
							HitBuilders.EventBuilder endEvent = new HitBuilders.EventBuilder();
							endEvent.setCategory("Paint");
							endEvent.setAction("End");
							endEvent.setLabel(imageName);
							endEvent.setValue(secondsSpent);
							tracker.send(endEvent.build());

							secondsSpent = 0;
							startTimeMillis = System.currentTimeMillis();
							
							HitBuilders.EventBuilder loadEvent = new HitBuilders.EventBuilder();
							loadEvent.setCategory("Paint");
							loadEvent.setAction("Load");
							loadEvent.setLabel(imageName);
							tracker.send(loadEvent.build());
						}
					});
		        }
				
				SharedPreferences purchases = getSharedPreferences("flores", Context.MODE_PRIVATE);
				// Non-short-circuit &, so both sides are evaluated; interstitialManager exists
				// whenever interstitialsEnabled is set. The counter runs on every open tap, even
				// if the overlay is then declined.
				if (!purchases.getBoolean("anypurchase", false) & BuildFlags.interstitialsEnabled) {
					interstitialManager.countAndShow();
				}
			}
        });      

        picturesPager.setDeleteListener(new PageDeleteListener() {
			@Override
			public void onDelete(String imageName) 
			{
				// Deletes the stored file, then drops the entry from pictureProvider and logs
				// Paint/Delete.
				ImageStorage.deletePicture(ActBabypaint.this, "colBooks", imageName);
				pictureProvider.removeByName(imageName);

				HitBuilders.EventBuilder event = new HitBuilders.EventBuilder();
				event.setCategory("Paint");
				event.setAction("Delete");
				event.setLabel(imageName);
				tracker.send(event.build());
			}       	
        }); 
        
        picturesPager.setShareListener(new PageShareListener()
        {
			@Override
			public void onShare(String name) 
			{
				// Logs Paint/Share before handing the name to shareImage.
				HitBuilders.EventBuilder event = new HitBuilders.EventBuilder();
				event.setCategory("Paint");
				event.setAction("Share");
				event.setLabel(name);
				tracker.send(event.build());
				
				shareImage(name);
			}    	
        });        
        
        if (BuildFlags.interstitialsEnabled) {
        	// Created after the pager listener that uses it; that listener runs only on later
        	// taps.
        	interstitialManager = new InterstitialManager(this, "YOUR_INTERSTITIAL_AD_UNIT_ID", 1);
        }
        
        SharedPreferences sharedPref = getSharedPreferences("setts", Context.MODE_PRIVATE);
        // firstopen defaults to true, so the install is reported on the first launch only and the
        // flag is then cleared.
        if (sharedPref.getBoolean("firstopen", true)) {
            ApiClient client = new ApiClient(this, "MAN", BuildFlags.storeType, false);
            client.install(null);
            
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putBoolean("firstopen", false);
            editor.apply();
        }
        
		Callback callback = new Callback() {
			@Override
			public void onResult(Object ok) {
				// Runs when NetworkChecker reports back, handing RateMe the bg layout to prompt
				// in.
				RateMe.promptRate(ActBabypaint.this, "MAN", BuildFlags.storeType, R.id.bg, 5, false);
			}};

		NetworkChecker checker = new NetworkChecker(this, callback);
		checker.checkConnectivity();
        
        // Help_showfirst defaults to false here, so help and the catalog open only when the stored
        // value is true; it is cleared after one showing.
        if (sharedPref.getBoolean("Help_showfirst", false)) {
        	showHelp();
			coloringPager.showPrimary();
			
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putBoolean("Help_showfirst", false);
            editor.apply();
        }
        
        // Assigned before the screen view below and the exception reporter, both of which use it.
        tracker = ((MandalaApp) getApplication()).getTracker();

        HitBuilders.ScreenViewBuilder screenBuilder = new HitBuilders.ScreenViewBuilder();
        screenBuilder.setCustomDimension(1, "MAN");         // custom dimension 1
        screenBuilder.setCustomDimension(2, String.valueOf(BuildFlags.storeType));         // custom dimension 2
        tracker.send(screenBuilder.build());
        
		// Initialize Exception Handler
	    ExceptionReporter myHandler = new ExceptionReporter(tracker, 
	    		Thread.getDefaultUncaughtExceptionHandler(), this);
	    // The reporter chains to the previous default handler, so crashes still reach it after
	    // being sent to analytics; ExceptionHandler supplies the parser for the exception
	    // description.
	    myHandler.setExceptionParser(new ExceptionHandler(this, null));
	    Thread.setDefaultUncaughtExceptionHandler(myHandler);
		        
		// Reapplied in onResume, as returning to the activity can bring the system bars back.
		ImmersiveMode.setImmersive(this, R.id.bg);
		
		if (BuildFlags.billingEnabled) {
			Intent serviceIntent =  new Intent("com.android.vending.billing.InAppBillingService.BIND");
			// An explicit package is required, because bindService rejects implicit intents from
			// API 21.
			serviceIntent.setPackage("com.android.vending");
			bindService(serviceIntent, billingConnection, Context.BIND_AUTO_CREATE);
		}
    }
    
    @Override
    public void onDestroy() {
        // Destroy the AdView.
    	if (adView != null) adView.destroy();
    	// Unbinds only while billingService is non-null, that is, while the connection is up.
    	if (billingService != null) unbindService(billingConnection);
    	super.onDestroy();
    }

    @Override
    public void onPause()
    {
        // Pause the AdView.
    	if (adView != null) adView.pause();
    	// Cancels every pending adRunnable post, so the show and hide cycle stops in the
    	// background.
    	if (adHandler != null) adHandler.removeCallbacksAndMessages(null);
        super.onPause();
    }

	/**
	 * Empty, so a permission granted from the photo or share button takes effect on the user's
	 * next tap.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
	}

	@Override
    public void onResume()
    {
        super.onResume();
    	
        // Resume the AdView.
        if (adView != null) adView.resume();
        // Removes any earlier post before scheduling, so only one adRunnable chain runs; the first
        // toggle comes 60 s after resuming.
        if (adHandler != null) {
            adHandler.removeCallbacks(adRunnable);
            adHandler.postDelayed(adRunnable, 60000);
        }
        
        ImmersiveMode.setImmersive(this, R.id.bg);
    }
    
    @Override
    public void onStart() {
      super.onStart();
      GoogleAnalytics.getInstance(this).reportActivityStart(this);
      // Starts a new timed span, so time while stopped is not counted.
      startTimeMillis = System.currentTimeMillis();
    }

    @Override
    public void onStop() {
      // For a loaded picture, saves the canvas as "LST" plus the book id and records only its file
      // name under last_picture, or removes that key when no file came back.
      if (paintView.hasPicture) {
	      File lastFile = getSaveFile("LST");
	      
	      SharedPreferences sharedPref = getSharedPreferences("setts", Context.MODE_PRIVATE);
	      SharedPreferences.Editor editor = sharedPref.edit();
	      
	      if (lastFile == null)
	      	editor.remove("last_picture");
	      else {
	      	String lastFileName = lastFile.toString();
	      	// Keeps the text after the last '/'; a path ending in /LST_flowers is stored as
	      	// LST_flowers.
	      	lastFileName = lastFileName.substring(lastFileName.lastIndexOf("/")+1);
	    	editor.putString("last_picture", lastFileName);
	      }
	      editor.apply();
      }
      
	  // save LRU colors
      for (int index = 0; index < recentColors.size(); index++) {
    	  // Writes from the top position down starting at LRU1; with three colors, valueAt(2) goes
    	  // to LRU1, valueAt(1) to LRU2 and valueAt(0) to LRU3.
    	  saveColor(index+1, recentColors.valueAt(recentColors.size()-1-index));
      }
      // The brush color goes to LRU-1, which onCreate reads back through loadColor(-1).
      saveColor(-1, paintView.brushColor);

      super.onStop();
      GoogleAnalytics.getInstance(this).reportActivityStop(this);
      // Closes the current span into secondsSpent before the activity goes to the background.
      secondsSpent += (System.currentTimeMillis() - startTimeMillis) / 1000;
    }    

}
