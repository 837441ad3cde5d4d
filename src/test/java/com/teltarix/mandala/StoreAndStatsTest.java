/*
 * Drives the started activity through purchases, install and rating reports, analytics, ads and
 * the back button. Results are checked in three places: the test Billing service, the
 * SharedPreferences files "flores" and "setts", and the JSON bodies the StatsServer received.
 * JUnit builds a new instance of the class for each test, so each test gets its own server,
 * started before and stopped after it. Helpers read private fields by reflection and tap grid
 * cells with synthetic touch events. drain() waits for queued background work and the main looper,
 * so posts and their callbacks have run before the assertions.
 */
package com.teltarix.mandala;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import app.pager.CategoryGridView;
import app.pager.GridItem;
import app.pager.GridLayout;
import app.pager.PageEditListener;
import app.util.RateMe;

import com.android.vending.billing.StubBillingService;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.teltarix.mandala.lite.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import stubs.statsserver.StatsServer;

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
public class StoreAndStatsTest {
    /**
     * SKU of the celtic theme; the first test also reads the purchase payload stored in "flores"
     * under this key.
     */
    static final String CELTIC = "coloring_books.celtic_mandala";

    StatsServer server = new StatsServer(3000);

    // Test-only billing service: records buys; owned items and a buy intent only when told to.
    static class Billing extends StubBillingService.Unpaid {
        /**
         * Every SKU passed to getBuyIntent, in call order; the copy-on-write list lets the test
         * thread read adds made on any other thread.
         */
        final List<String> buys = new CopyOnWriteArrayList<>();
        /**
         * SKUs reported as already bought; the second test fills it before AppHost.start, and each
         * getPurchases call appends them.
         */
        final ArrayList<String> owned = new ArrayList<>();
        /**
         * While false, getBuyIntent falls back to the unpaid answer, response code 3 with no
         * intent.
         */
        boolean pay;

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String token) {
            // Starts from the unpaid answer (code 0 and three empty lists) and appends each owned
            // SKU to all three lists, so their indexes stay aligned.
            Bundle answer = super.getPurchases(apiVersion, packageName, type, token);
            for (String sku : owned) {
                answer.getStringArrayList("INAPP_PURCHASE_ITEM_LIST").add(sku);
                // The purchase data is minimal JSON holding only productId, with no
                // developerPayload.
                answer.getStringArrayList("INAPP_PURCHASE_DATA_LIST").add("{\"productId\":\"" + sku + "\"}");
                answer.getStringArrayList("INAPP_DATA_SIGNATURE_LIST").add("");
            }
            return answer;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
            // Recorded before the pay check, so tests with pay false can still see that the tap
            // asked for the SKU.
            buys.add(sku);
            if (!pay) return super.getBuyIntent(apiVersion, packageName, sku, type, payload);
            Bundle answer = new Bundle();
            // Response 0 with a BUY_INTENT for a bare "buy" action; FLAG_IMMUTABLE because Android
            // 12 and later require a mutability flag on PendingIntents.
            answer.putInt("RESPONSE_CODE", 0);
            answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0,
                    new Intent("buy"), PendingIntent.FLAG_IMMUTABLE));
            return answer;
        }
    }

    @Before
    public void startServer() throws Exception {
        server.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Looks the field up by name on the runtime class only, private ones included; an inherited
     * field is not found and gives NoSuchFieldException.
     */
    static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /**
     * The serial executor runs tasks one at a time in order, so this no-op task finishes only
     * after all work queued before it. get() waits up to 10 seconds and then throws
     * TimeoutException. Idling the main looper afterwards runs the callbacks that work posted
     * back.
     */
    static void drain() throws Exception {
        FutureTask<Void> done = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(done);
        done.get(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Parses every received body as JSON and keeps those whose oper equals the name exactly; a
     * body that is not JSON, or has no oper, throws.
     */
    List<JSONObject> posts(String oper) throws Exception {
        List<JSONObject> found = new ArrayList<>();
        for (String body : server.received()) {
            JSONObject json = new JSONObject(body);
            if (json.getString("oper").equals(oper)) found.add(json);
        }
        return found;
    }

    /**
     * The same file the app reads under that name, so tests can preset counters and read back
     * flags.
     */
    static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * Opens the coloring pager with the figuras button, then taps the grid cell whose item target
     * equals storeId with a down/up pair.
     */
    static void tapBuyBadge(ActBabypaint activity, String storeId) throws Exception {
        activity.findViewById(R.id.figuras).performClick();
        CategoryGridView state = (CategoryGridView) field(activity.coloringPager, "state");
        GridLayout layout = (GridLayout) field(state, "layout");
        View grid = (View) field(activity.coloringPager, "mainView");
        int[] at = new int[2];
        grid.getLocationOnScreen(at);
        // Items fill the grid column by column, with index = category offset + rowCount * col +
        // row. For example, with 3 rows, column 1 row 2 is offset + 5. The scan runs two columns
        // past columnCount.
        for (int col = 0; col < layout.columnCount + 2; col++) {
            for (int row = 0; row < layout.rowCount; row++) {
                int index = state.currentCategory.offset + layout.rowCount * col + row;
                if (index < state.items.size() && storeId.equals(state.items.get(index).target)) {
                    // Horizontal centre of the column, moved by the category's offsetX, then made
                    // relative to the grid by subtracting its on-screen position.
                    float x = (layout.columnStarts[col] + layout.columnEnds[col]) / 2f + state.currentCategory.offsetX - at[0];
                    // 3 px above the cell's bottom edge, relative to the grid's top.
                    float y = layout.rowEnds[row] - 3 - at[1];
                    long now = SystemClock.uptimeMillis();
                    // Down, then up 50 ms later at the same point with no meta state, which reads
                    // as a tap; drain lets the tap's background work finish before returning.
                    grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
                    grid.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
                    drain();
                    return;
                }
            }
        }
        // Reached only when no scanned cell has that target.
        fail("no cell for " + storeId);
    }

    /**
     * Delivers a purchase result as if billing returned one: request code 1001, RESULT_OK,
     * productId CELTIC and the given developerPayload.
     */
    static void purchaseResult(ActBabypaint activity, String payload) {
        activity.onActivityResult(1001, Activity.RESULT_OK, new Intent().putExtra("INAPP_PURCHASE_DATA",
                "{\"productId\":\"" + CELTIC + "\",\"developerPayload\":\"" + payload + "\"}"));
    }

    /**
     * Asserts that the grid item's buyNow and locked flags and the provider's lock on page 004Cel1
     * all agree, and returns that shared value: true while the theme counts as not bought.
     */
    static boolean celticLocked(ActBabypaint activity) throws Exception {
        CategoryGridView state = (CategoryGridView) field(activity.coloringPager, "state");
        GridItem theme = state.rootCategory.find(CELTIC).item;
        assertEquals(theme.buyNow, theme.locked);
        assertEquals(theme.buyNow, activity.bookProvider.findItem("004Cel1").lock);
        return theme.buyNow;
    }

    @Test // job 14: the buy badge starts the purchase; only the payload kept in "flores" unlocks and reports the buy
    public void buyBadgeStartsThePurchaseAndTheRightPayloadUnlocksTheTheme() throws Exception {
        Billing billing = new Billing();
        // pay makes getBuyIntent return a buy intent, so the activity goes as far as launching the
        // purchase with request code 1001.
        billing.pay = true;
        ActBabypaint activity = AppHost.start(billing).get();

        tapBuyBadge(activity, CELTIC);
        assertEquals(List.of(CELTIC), billing.buys);
        assertEquals(1001, shadowOf(activity).getLastIntentSenderRequest().requestCode);
        // The activity keeps the payload of the started purchase in "flores" under the SKU; the
        // test replays it below as the matching payload.
        String key = prefs("flores").getString(CELTIC, null);
        assertNotNull(key);

        // A payload that does not match leaves the theme locked, does not set anypurchase and
        // posts no buy.
        purchaseResult(activity, "forged");
        drain();
        assertTrue(celticLocked(activity));
        assertFalse(prefs("flores").getBoolean("anypurchase", false));
        assertTrue(posts("buy").isEmpty());

        purchaseResult(activity, key);
        drain();
        assertFalse(celticLocked(activity));
        assertTrue(prefs("flores").getBoolean("anypurchase", false));
        assertEquals(CELTIC, posts("buy").get(0).getString("sku"));
    }

    @Test // job 14 rules: the unpaid stand-in keeps everything locked; owned purchases unlock on connection
    public void unpaidKeepsThemesLockedAndOwnedPurchasesAreRestored() throws Exception {
        Billing billing = new Billing();
        ActBabypaint activity = AppHost.start(billing).get();
        // Lets start-up background work finish before the tap.
        drain();
        tapBuyBadge(activity, CELTIC);
        assertEquals(List.of(CELTIC), billing.buys);
        // The unpaid answer gives no buy intent, so no payload was stored.
        assertNull(prefs("flores").getString(CELTIC, null));
        assertTrue(celticLocked(activity));
        assertFalse(prefs("flores").getBoolean("anypurchase", false));

        Billing owner = new Billing();
        owner.owned.add(CELTIC);
        // A second start, this time with a service that reports CELTIC as owned; it unlocks the
        // theme without any tap, and "flores" keeps its values from the first start.
        activity = AppHost.start(owner).get();
        drain();
        assertFalse(celticLocked(activity));
        assertTrue(prefs("flores").getBoolean("anypurchase", false));
    }

    @Test // job 15: the first start posts the install to the stats server, later starts do not
    public void firstStartReportsTheInstallOnce() throws Exception {
        AppHost.start();
        drain();
        List<JSONObject> installs = posts("Install");
        assertEquals(1, installs.size());
        assertEquals("MAN", installs.get(0).getString("app"));
        // tenda carries BuildFlags.storeType.
        assertEquals(BuildFlags.storeType, installs.get(0).getInt("tenda"));
        // firstopen is now false, and the second start below posts no second install.
        assertFalse(prefs("setts").getBoolean("firstopen", true));

        AppHost.start();
        drain();
        assertEquals(1, posts("Install").size());
    }

    /**
     * Clicks a button on the newest dialog and runs the main looper so its handler and any dialog
     * it opens have run. It then returns whichever dialog is newest, which may be a new one.
     */
    static AlertDialog click(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test // job 16: the start after five asks to rate; rate it, don't like, the improvement text is posted
    public void fifthStartAsksToRateAndPostsTheImprovementText() throws Exception {
        // Each start adds one to the counter: the first start here brings 4 to 5 with no prompt,
        // and the second brings it to 6, which prompts. lastrequested is set low; the next test
        // shows that a later answer raises it.
        prefs("setts").edit().putInt("RateMe_counter", 4).putInt("RateMe_lastrequested", 1).commit();
        AppHost.start();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        AppHost.start();
        // The start records whether a network is present, and the dialog needs it.
        assertTrue(prefs("setts").getBoolean("NetworkAvailable", false));
        AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(rate.isShowing());

        // The rate dialog's negative button sets RateMe_exclude. The positive button of the dialog
        // that follows opens the one with the text field.
        click(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(prefs("setts").getBoolean("RateMe_exclude", false));
        AlertDialog improve = click(DialogInterface.BUTTON_POSITIVE);
        ((EditText) shadowOf(improve).getView()).setText("more flowers");
        click(DialogInterface.BUTTON_NEGATIVE);
        // Waits for the background post before posts() reads the server.
        drain();
        JSONObject rated = posts("rate").get(0);
        assertEquals("rate ko wc", rated.getString("action"));
        assertEquals("more flowers", rated.getString("comment"));
        assertEquals(6, prefs("setts").getInt("RateMe_counter", 0));
    }

    @Test // job 16 rules: no dialog without a network or after "never"; never, later, yes and close post their action
    public void rateMeAnswersAreRecordedAndPosted() throws Exception {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // With no active network, the start records NetworkAvailable false and no dialog appears.
        shadowOf(cm).setActiveNetworkInfo(null);
        prefs("setts").edit().putInt("RateMe_counter", 5).putInt("RateMe_lastrequested", 1).commit();
        ActBabypaint activity = AppHost.start().get();
        assertFalse(prefs("setts").getBoolean("NetworkAvailable", true));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // From here the prompts are called directly on the started activity; each step raises the
        // counter and resets lastrequested as needed.
        prefs("setts").edit().putBoolean("NetworkAvailable", true).putInt("RateMe_counter", 10).commit();
        RateMe.promptRate(activity, "MAN", 1, R.id.bg, 5, false);
        // Neutral is "later": it moves lastrequested past 1 and posts "later".
        click(DialogInterface.BUTTON_NEUTRAL);
        assertTrue(prefs("setts").getInt("RateMe_lastrequested", 0) > 1);
        prefs("setts").edit().putInt("RateMe_counter", 15).putInt("RateMe_lastrequested", 1).commit();
        RateMe.promptRate(activity, "MAN", 1, R.id.bg, 5, false);
        // Positive on the rate dialog is "never": it sets RateMe_exclude and posts "never".
        click(DialogInterface.BUTTON_POSITIVE);
        assertTrue(prefs("setts").getBoolean("RateMe_exclude", false));
        // Forgets the earlier dialogs, so the null check below can see only a dialog from the next
        // call.
        ShadowAlertDialog.reset();
        prefs("setts").edit().putInt("RateMe_counter", 20).commit();
        RateMe.promptRate(activity, "MAN", 1, R.id.bg, 5, false);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Negative on the like dialog opens the Play Store page of the lite package through a
        // market: URI and posts "rate ok".
        RateMe.promptLike(activity, "MAN", 1, R.id.bg, false);
        click(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("market://details?id=com.teltarix.mandala.lite",
                shadowOf(activity).getNextStartedActivity().getDataString());
        RateMe.promptImprovement(activity, "MAN", 1, R.id.bg, false);
        // Positive on the improvement dialog posts "rate ko nc" with no text; the list below
        // checks the order of all four posts.
        click(DialogInterface.BUTTON_POSITIVE);
        drain();
        List<String> actions = new ArrayList<>();
        for (JSONObject rate : posts("rate")) actions.add(rate.getString("action"));
        assertEquals(List.of("later", "never", "rate ok", "rate ko nc"), actions);
    }

    @Test // job 17: analytics hits, the exception reporter, the alternating banner and immersive mode
    public void startWiresAnalyticsExceptionReporterBannerAndImmersiveMode() throws Exception {
        // The default handler is replaced for the test and restored in finally, so later tests
        // keep the original.
        Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> passedOn = new ArrayList<>();
        // Set before start, so a reporter that the app installs takes this handler as the previous
        // one; passedOn shows that the exception was handed on.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> passedOn.add(e));
        try {
            ActBabypaint activity = AppHost.start().get();
            // The first hit whose custom dimension 1 is MAN; its dimension 2 must hold the store
            // type.
            Map<String, String> screen = activity.tracker.hits.stream()
                    .filter(hit -> "MAN".equals(hit.get("&cd1"))).findFirst().get();
            assertEquals(String.valueOf(BuildFlags.storeType), screen.get("&cd2"));

            RuntimeException crash = new RuntimeException("made up");
            // Calls the current default handler directly; its last hit's description must contain
            // a stack frame from this test class.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
            Map<String, String> reported = activity.tracker.hits.get(activity.tracker.hits.size() - 1);
            assertTrue(reported.get("&exd").contains(" at com.teltarix.mandala.StoreAndStatsTest."));
            assertEquals(List.of(crash), passedOn);

            // The banner is read from the activity's private adView field.
            AdView banner = (AdView) field(activity, "adView");
            assertEquals(View.INVISIBLE, banner.getVisibility());
            // idleFor moves the paused looper's clock ahead and runs the delayed messages due by
            // then, so the timed show and hide happen without real waiting.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
            assertEquals(View.VISIBLE, banner.getVisibility());
            assertNotNull(banner.request);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
            assertEquals(View.INVISIBLE, banner.getVisibility());

            // Only the two immersive bits are compared; other system UI flags may be set as well.
            int flags = activity.findViewById(R.id.bg).getSystemUiVisibility();
            assertEquals(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION,
                    flags & (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(original);
        }
    }

    @Test // job 17 rules: opening a painting shows the interstitial unless something was bought
    public void openingAPaintingShowsTheInterstitialUnlessSomethingWasBought() throws Exception {
        ActBabypaint activity = AppHost.start().get();
        // The pager's private edit listener is called directly with a picture file name, as
        // opening a painting would.
        PageEditListener open = (PageEditListener) field(activity.picturesPager, "editListener");
        InterstitialAd interstitial = (InterstitialAd) field(activity.interstitialManager, "interstitial");
        open.onEdit("PIC001_101Mand.png");
        assertEquals(1, interstitial.shown);

        // Once anypurchase is set, the next open must not show the interstitial, so the count
        // stays at 1.
        prefs("flores").edit().putBoolean("anypurchase", true).commit();
        open.onEdit("PIC002_101Mand.png");
        assertEquals(1, interstitial.shown);
    }

    @Test // job 17 rules: back closes help, does nothing over an open pager, and otherwise goes home
    public void backButtonClosesHelpStaysOverAPagerOrGoesHome() throws Exception {
        ActBabypaint activity = AppHost.start().get();
        // The help button opens helpView; back then closes it and starts nothing.
        activity.findViewById(R.id.tv_mtool_help).performClick();
        assertNotNull(activity.helpView);
        activity.onBackPressed();
        assertNull(activity.helpView);
        assertNull(shadowOf(activity).getNextStartedActivity());

        // getNextStartedActivity removes the intent it returns, so each check sees only intents
        // started since the one before.
        activity.onBackPressed();
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));

        // With the coloring pager open, back leaves it open and starts nothing.
        activity.findViewById(R.id.figuras).performClick();
        activity.onBackPressed();
        assertTrue(activity.coloringPager.isOpen());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
