/*
 * Drives a chain of rating dialogs and reports each final answer to the server through ApiClient.
 * promptRate is meant to be called repeatedly. It keeps a call counter, an opt-out flag and a
 * last-prompt timestamp in the "setts" preferences, and shows its dialog only on some calls.
 * Choosing to rate leads to promptLike, whose "no" answer leads to promptImprovement for free-text
 * feedback. Each final answer sends one rate action, and most paths restore the caller's immersive
 * mode when the chain ends.
 */
package app.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import app.rating.net.ApiClient;
import com.teltarix.mandala.lite.R;

public class RateMe {
    /**
     *
     * @param act: Activity
     * @param appName: the application name sent to the server
     * @param appId: the store code of the application, sent to the server
     * @param immersivemode: immersive mode to use on exit
     * @param x: every x times the function is called, prompt a rate dialog
     * @param testmode: use the local test server
     */
    public static void promptRate (final android.app.Activity act, final String appName, final int appId, final int immersivemode, final int x, boolean testmode) {
        // A missing NetworkAvailable flag counts as false, so no prompt shows until that key is
        // stored as true in this same file.
        final SharedPreferences prefs = act.getSharedPreferences("setts",Activity.MODE_PRIVATE);
        try {
            int launch_count = prefs.getInt("RateMe_counter", 0);
            boolean exclude = prefs.getBoolean("RateMe_exclude", false);
            // Seconds since the epoch, cast to int; RateMe_lastrequested stores the same unit.
            final int now = (int) (System.currentTimeMillis() / 1000);
            int last_request = prefs.getInt("RateMe_lastrequested", 0);
            // The first call stamps the current time, so the time test below measures from then.
            if (last_request == 0) {
                SharedPreferences.Editor editor = prefs.edit();
                last_request = now;
                editor.putInt("RateMe_lastrequested", last_request);
                editor.apply();
            }

            // The counter is read before this call's increment. With x = 3 the reads go 0,1,2,3,
            // so the fourth call prompts, then the seventh, and so on. x must be non-zero: zero
            // makes the modulo throw, and the catch then skips the counter update. The time test
            // needs at least two seconds since the stored stamp.
            if (prefs.getBoolean("NetworkAvailable", false) && !exclude && launch_count != 0 && launch_count % x == 0 && now > last_request + 1) {
                AlertDialog.Builder b;
                // API 11 and later get the Holo light dialog theme; older versions use the
                // activity's own theme.
                if (Build.VERSION.SDK_INT >= 11)
                    b = new AlertDialog.Builder(new ContextThemeWrapper(act, android.R.style.Theme_Holo_Light_Dialog));
                else
                    b = new AlertDialog.Builder(act);
                b.setTitle(act.getString(R.string.rateme_please_rateme));
                b.setCancelable(false);
                b.setMessage(act.getString(R.string.rateme_thanks_foruse));
                // The positive button carries the "never" label: it opts out permanently and
                // reports "never".
                b.setPositiveButton(act.getString(R.string.rateme_bt_never), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putBoolean("RateMe_exclude", true);
                        editor.apply();
                        ApiClient c=new ApiClient(act,appName,appId,testmode);
                        c.rate("never", null);
                        ImmersiveMode.setImmersive(act, immersivemode);
                    }
                });
                // Opts out before asking, so this prompt never returns whatever the user answers
                // next; the server is told by the following dialog, not here.
                b.setNegativeButton(act.getString(R.string.rateme_bt_rateit), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putBoolean("RateMe_exclude", true);
                        editor.apply();
                        promptLike(act, appName, appId, immersivemode, testmode);
                    }
                });
                // Restarts the timing from when this dialog was built, not from the click; the
                // counter cycle still decides the next prompt.
                b.setNeutralButton(act.getString(R.string.rateme_bt_later), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putInt("RateMe_lastrequested", now);
                        editor.apply();
                        ApiClient c=new ApiClient(act,appName,appId,testmode);
                        c.rate("later", null);
                        ImmersiveMode.setImmersive(act, immersivemode);
                    }
                });
                b.show();
            }

            // Runs whether or not a dialog was shown, so every call that gets this far advances
            // the counter by one.
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("RateMe_counter", ++launch_count);
            editor.apply();
        } catch (Exception e){}
    }

    /**
     * Asks whether the user likes the app: "no" moves to promptImprovement, and "yes" reports
     * "rate ok" and opens a store page.
     */
    public static void promptLike (final Activity act, final String appName, final int appId, final int immersivemode, boolean testmode) {
        AlertDialog.Builder b;
        if (Build.VERSION.SDK_INT >= 11)
            b = new AlertDialog.Builder(new ContextThemeWrapper(act, android.R.style.Theme_Holo_Light_Dialog));
        else
            b = new AlertDialog.Builder(act);
        b.setTitle(act.getString(R.string.rateme_doyoulike));
        b.setCancelable(false);
        b.setPositiveButton(act.getString(R.string.rateme_bt_no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                promptImprovement(act, appName, appId, immersivemode, testmode);
            }
        });
        b.setNegativeButton(act.getString(R.string.rateme_bt_yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ApiClient c= new ApiClient(act, appName, appId, testmode);
                c.rate("rate ok", null);
                String packagename = act.getApplicationContext().getPackageName();
                Uri uri=null;
                try {
                    // appId is both the tenda code sent to the server and the store selector. 0
                    // and 1 use the market scheme, 2 and 3 use their own store links, and any
                    // other value opens the Play web page.
                    switch (appId) {
                        case 0: //google store
                        case 1:
                            act.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packagename)));
                            break;
                        case 2: //amazon
                            uri = Uri.parse("http://www.amazon.com/gp/mas/dl/android?p=" + packagename);
                            act.startActivity(new Intent(Intent.ACTION_VIEW, uri));
                            break;
                        case 3: //samsung
                            uri = Uri.parse("samsungapps://ProductDetail/" + packagename);
                            Intent samsungIntent = new Intent(Intent.ACTION_VIEW, uri);
                            samsungIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            act.startActivity(samsungIntent);
                            break;
                        default:
                            act.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packagename)));
                            break;
                    }
                } catch (android.content.ActivityNotFoundException anfe2) {
                    // If no installed app handles the chosen link, the Play web page is opened
                    // instead.
                    act.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packagename)));
                }
            }
        });
        b.show();
    }

    /**
     * Collects up to 200 characters of feedback in a field that starts with gray prompt text,
     * which is removed once real input begins.
     */
    public static void promptImprovement (final Activity act, final String appName, final int appId, final int immersivemode, boolean testmode) {
        final String defText=act.getString(R.string.rateme_whattoimprove);
        AlertDialog.Builder b;
        if (Build.VERSION.SDK_INT >= 11)
            b = new AlertDialog.Builder(new ContextThemeWrapper(act, android.R.style.Theme_Holo_Light_Dialog));
        else
            b = new AlertDialog.Builder(act);

        final EditText editText = new EditText(act);
        editText.setText(defText);
        editText.setTextColor(Color.LTGRAY);
        editText.setCursorVisible(true);
        editText.setLines(4);
        editText.setGravity(Gravity.TOP);
        editText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(200)});
        editText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Clears the prompt on the first touch and switches to black text; returning false
                // lets the view still handle the touch normally.
                if (editText.getText().toString().equals(defText)) {
                    editText.setText("");
                    editText.setTextColor(Color.BLACK);
                }
                return false;
            }
        });
        // when the user types over the default text, keep only the typed part
        editText.addTextChangedListener(new TextWatcher() {
            boolean replace=false;
            int start, end;
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Input that arrives without a touch edits the prompt text itself, so the range of
                // the incoming characters is recorded here to keep only them.
                if (s.toString().equals(defText)){
                    replace=true;
                    this.start=start;
                    // end marks the end of the inserted text: typing "a" at the end of a
                    // 20-character prompt gives start 20 and end 21.
                    this.end=start+after;
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
               if (replace){
                   replace=false;
                   // A deletion gives an empty range, which clears the field. A range past the new
                   // length, as when the 200-character cap trims the input, is skipped.
                   boolean ok = start >= 0;
                   ok &= end<=s.length();
                   ok &= start<=end;
                   if (ok){
                       CharSequence text = s.subSequence(start,end);
                       editText.setTextColor(Color.BLACK);
                       // setText re-enters this watcher, but the text no longer equals the prompt,
                       // so replace stays false.
                       editText.setText(text);
                       editText.setSelection(text.length());
                   }
               }
            }
        });
        b.setTitle(act.getString(R.string.rateme_doyouwanttohelp));
        b.setCancelable(false);
        b.setView(editText);
        b.setPositiveButton(act.getString(R.string.rateme_bt_close), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ApiClient c= new ApiClient(act,appName,appId, testmode);
                // Close reports the refusal without the field's text.
                c.rate("rate ko nc", null);
                ImmersiveMode.setImmersive(act, immersivemode);
            }
        });
        b.setNegativeButton(act.getString(R.string.rateme_bt_post), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ApiClient c=new ApiClient(act, appName, appId,testmode);
                // Sends whatever the field holds, which is still the gray prompt if the user never
                // edited it.
                c.rate("rate ko wc", editText.getText().toString());
                ImmersiveMode.setImmersive(act, immersivemode);
            }
        });
        b.show();
    }

}
