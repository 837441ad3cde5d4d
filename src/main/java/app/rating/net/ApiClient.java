/*
 * Sends fire-and-forget JSON reports to a rating server. The constructor picks the server host
 * from a flag and captures the device's Android ID and the app's version name once. buy, rate and
 * install each build an object whose "oper" field names the operation. post then adds the device
 * and app fields and hands the object to HttpPoster with a listener that ignores every outcome.
 */
package app.rating.net;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiClient {
    /**
     * Public and read on each request, so changing it redirects later calls; it is appended
     * directly after the port.
     */
    public String apiPath="/crossword/v2";
    private String baseUrl;
    private String port="3000";
    int tendaCode;
    String appName;
    String appVersion;
    String deviceId;


    public ApiClient (Activity context, String appName, int tendaCode, boolean localServer) {
        this (context.getApplicationContext(), appName, tendaCode, localServer);
    }
    public ApiClient (Context context, String appName, int tendaCode, boolean localServer) {
        this.baseUrl = (localServer ? "http://192.168.0.16:":"http://api.example:");
        this.appName=appName;
        this.tendaCode=tendaCode;
        ContentResolver contentResolver = context.getContentResolver();
        String soft;
        deviceId = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID);
        // If the package manager cannot find this package, "Nodef" is reported as the version
        // instead.
        try {
            soft = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            soft = "Nodef";
        }
        appVersion=soft;
    }

    /**
     * The host prefix already ends with a colon, so the result has the form host:3000 followed by
     * apiPath.
     */
    private String endpointUrl() {
        return baseUrl + port + apiPath;
    }


    /**
     * A JSONException while building the body drops the request silently; the caller gets no
     * result either way.
     */
    public void buy (String sku) {
        try {
            JSONObject oper = new JSONObject();
            oper.put("oper", "buy");
            oper.put("sku", sku);
            post(endpointUrl(), oper);
        } catch (JSONException e) {

        }
    }

    /**
     * send a rate to server
     * @param action can be: 'never', 'later' or 'rate'+'ok'||'ko'+'nc'|'wc'
     * @param comment can be a comment or null
     */
    public void rate (String action, String comment) {
        try {
            JSONObject oper = new JSONObject();
            oper.put("oper", "rate");
            oper.put("action", action);
            // A null comment leaves the key out entirely instead of sending a JSON null; RateMe
            // sends actions with spaces, such as "rate ko wc".
            if (comment != null) {
                oper.put("comment", comment);
            }
            post(endpointUrl(), oper);
        } catch (JSONException e) {

        }
    }

    /**
     * Writes dev_id, tenda, app and appvers into the caller's own object, so same-named keys are
     * overwritten and a reused object keeps them. The request runs asynchronously, and the empty
     * listener discards replies and errors alike.
     */
    public void post(final String url, final JSONObject params) {
        try {
            params.put("dev_id", this.deviceId);
            params.put("tenda", this.tendaCode);
            params.put("app", this.appName);
            params.put("appvers", this.appVersion);
            new HttpPoster().post(url, params, new ResponseListener() {
                @Override
                public void onJsonObject(int responseCode, ResponseItem[] items, JSONObject o) {

                }

                @Override
                public void onJsonArray(int responseCode, ResponseItem[] items, JSONArray a) {

                }

                @Override
                public void onError(int responseCode) {

                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void install(JSONObject info){
        try {
            JSONObject data = new JSONObject();
            data.put("oper", "Install");
            if (info != null){
                Iterator<String> it = info.keys();
                while (it.hasNext()){
                    String k = it.next();
                    // Keys are copied after "oper" is set, so an "oper" key in info replaces
                    // "Install"; a null info sends only the operation and the common fields.
                    data.put(k, info.get(k));
                }
            }
            this.post(endpointUrl(), data);

        } catch (JSONException e) {
        }
    }

}
