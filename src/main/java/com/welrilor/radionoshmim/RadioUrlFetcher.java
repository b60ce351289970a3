/*
 * Fetches a JSON document over Volley and passes its radioURL and version to a callback held
 * through a weak reference, so a finished activity can be collected and the result dropped.
 * setListener has to be called before fetchData for the result to reach anyone. A response missing
 * either key, a field that can't be read, or a failed request produces no callback.
 */
package com.welrilor.radionoshmim;

import android.content.Context;

import com.android.volley.Cache;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.crashlytics.android.Crashlytics;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class RadioUrlFetcher {

    /**
     * A weak reference, so the fetcher does not keep the listening activity alive; getListener
     * returns null if it was never set or has been collected.
     */
    public WeakReference<RadioURLFetchCallback> listener;

    interface RadioURLFetchCallback{

        void urlReceived(final String RadioUrl,final Number version);
    }


    private RequestQueue volley;

    private RadioURLFetchCallback getListener()
    {
        return (this.listener != null) ? this.listener.get() : null;
    }

    public void setListener(RadioURLFetchCallback listener)
    {
        this.listener = new WeakReference<RadioURLFetchCallback>(listener);
    }


    private final static String MOBILE_DATA_URL = "https://radio-station.example/mobile.json";

    public void fetchData(Context context)
    {
        // The queue is created on first use and reused for later fetches by the same fetcher.
        RequestQueue volley = getVolley(context);
        Cache cache = volley.getCache();
        // Clearing the whole Volley cache before each request makes the fetch go to the network,
        // so a newly published version is seen.
        cache.clear();
        JsonObjectRequest objectRequest = new JsonObjectRequest
                (Request.Method.GET, MOBILE_DATA_URL, null, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        /* Retrieve the information from the server */
                        RadioURLFetchCallback listener = getListener();
                        if (listener != null && response != null) {
                            // Both keys must be present; a version that can't be read as an int
                            // throws JSONException, which is printed, and no callback is made.
                            if( response.has("version") &&  response.has("radioURL")) {
                                try {
                                    int version = response.getInt("version");
                                    listener.urlReceived(response.getString("radioURL"),version);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // A failure is only logged to Crashlytics and the callback is not called,
                        // so the stored URL stays as it was.
                        Crashlytics.log("get station from server fail!! error:"+error.getMessage());
                    }
                });

        volley.add(objectRequest);

    }

    /**
     * Lazily creates the request queue on the first call and returns that same queue afterwards.
     */
    public RequestQueue getVolley(Context context)
    {
        if (volley == null)
        {
            volley = Volley.newRequestQueue(context);
        }

        return volley;
    }
}
