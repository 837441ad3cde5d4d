/*
 * Performs one JSON POST per call on an AsyncTask worker and reports the parsed reply through a
 * ResponseListener. post delegates to postWithAuth, which packs the URL, body, listener and
 * optional Authorization value into the task's parameters. doInBackground writes the body and
 * reads the reply only on HTTP 200. It then calls onJsonObject or onJsonArray by the reply's
 * top-level JSON type, or onError otherwise. All callbacks run on the worker thread, not the UI
 * thread.
 */
package app.rating.net;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class HttpPoster {
    public HttpPoster() {
    }
    public void post (String url, JSONObject jsonObject, ResponseListener l){
        postWithAuth(url,jsonObject,null, l);
    }

    /**
     * basicauth goes into the Authorization header verbatim, so it must already hold the scheme
     * and encoded credentials; null sends no header. The argument order must match the casts in
     * doInBackground.
     */
    public void postWithAuth (String url, JSONObject jsonObject, String basicauth, ResponseListener l){
        new PostTask().execute(url, jsonObject, l, basicauth);
    }

    private static class PostTask extends AsyncTask <Object,String,String>{
        /**
         * Line breaks are dropped while joining; on a read error, whatever was read so far is
         * returned.
         */
        private String readStream (InputStream ins) {
            StringBuilder reply = new StringBuilder();
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new InputStreamReader(ins));
                String line;
                while ((line = reader.readLine()) != null) {
                    reply.append(line);
                }
            } catch (IOException ioe) {
                ioe.printStackTrace();
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException ioe) {
                        ioe.printStackTrace();
                    }
                }
            }
            return reply.toString();

        }

        @Override
        protected String doInBackground(Object... params) {
            String url = (String)params[0];
            JSONObject jsonparam = (JSONObject)params[1];
            ResponseListener l = (ResponseListener)params[2];
            String basicauth=null;
            // postWithAuth always passes four entries; this check also tolerates a three-element
            // array.
            if (params.length>3) {
                basicauth = (String)params[3];
            }
            try {
                URL requrl = new URL(url);
                HttpURLConnection conn = (HttpURLConnection) requrl.openConnection();
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setUseCaches(false);

                conn.setRequestProperty("Content-Type", "application/json");
                conn.setRequestProperty("Host", requrl.getAuthority());
                if (basicauth!=null)
                    conn.setRequestProperty("Authorization", basicauth);
                conn.connect();

                DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
                // A null body still opens and closes the output stream, sending an empty POST.
                if (jsonparam!=null)
                    wr.write(jsonparam.toString().getBytes("UTF-8"));
                wr.flush();
                wr.close();

                String str;
                int resCode=-1;
                JSONObject rootObject=null;
                JSONArray rootArray =null;
                // Any status but 200, including other 2xx codes, goes to onError with that code,
                // and the body is not read.
                resCode = conn.getResponseCode();
                if (resCode == 200) {

                    str = readStream(conn.getInputStream());
                    // nextValue only classifies the top-level value, and the text is then parsed
                    // again into the concrete type. A bare string, number or literal matches
                    // neither branch, so no callback fires.
                    final Object json = new JSONTokener(str).nextValue();
                    if (json instanceof JSONObject) {
                        rootObject = new JSONObject(str);
                        if (l != null) {
                            // The items argument is always null here.
                            l.onJsonObject(resCode, null, rootObject);
                        }
                    } else if (json instanceof JSONArray) {
                        rootArray = new JSONArray(str);
                        if (l != null) {
                            l.onJsonArray(resCode, null, rootArray);
                        }
                    }

                } else {
                    if (l != null) {
                        l.onError(resCode);
                    }
                }
            } catch (MalformedURLException e) {
                // MalformedURLException is an IOException subclass caught first, so a bad URL is
                // only logged and the listener gets no callback.
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
                if (l != null) {
                    // Connection, write and read failures report -1, the same code used below for
                    // unparsable JSON.
                    l.onError(-1);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                if (l != null) {
                    l.onError(-1);
                }
            }
            // The task result is unused; replies reach callers only through the listener.
            return "";
        }

    }
}
