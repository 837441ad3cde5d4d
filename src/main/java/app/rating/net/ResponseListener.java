/*
 * Callbacks for HttpPoster: one per JSON reply shape, plus errors.
 */
package app.rating.net;

import org.json.JSONArray;
import org.json.JSONObject;

public interface ResponseListener {
    void onJsonObject (int responseCode, ResponseItem [] items, JSONObject o);
    void onJsonArray (int responseCode, ResponseItem [] items, JSONArray a);
    void onError (int responseCode);
}
