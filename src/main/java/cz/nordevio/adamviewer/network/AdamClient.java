/*
 * A singleton that sends this app's backend calls through one lazily created Volley queue, and
 * blocking multipart uploads through HttpURLConnection. The mobile-apps fetchers post the push
 * token and the stored user's credentials, then read a "result" object. They cache its "data"
 * payload under a hash, update or clear the stored user from its "authentication" block, and on
 * failure fall back to the cached payload. Each POST helper first cancels any queued request
 * tagged with the same URL, then tags the new request with its URL and records it in mTagList.
 * cancelTask and cancelAllTask use those tags later. The multipart methods write the push token,
 * the logged-in user's fields and the form params or photo files as parts, then return the whole
 * response body as one string.
 */
package cz.nordevio.adamviewer.network;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import cz.nordevio.adamviewer.application.App;
import cz.nordevio.adamviewer.listener.OnJsonDictionaryDownlodListener;
import cz.nordevio.adamviewer.listener.OnJsonDownlodListener;
import cz.nordevio.adamviewer.listener.OnJsonResponseListener;
import cz.nordevio.adamviewer.listener.OnRequestListener;
import cz.nordevio.adamviewer.model.AdamResponse;
import cz.nordevio.adamviewer.model.Authentication;
import cz.nordevio.adamviewer.model.ChatMessageRequest;
import cz.nordevio.adamviewer.model.ClientLoginRequest;
import cz.nordevio.adamviewer.model.FormRequest;
import cz.nordevio.adamviewer.model.MobileApps;
import cz.nordevio.adamviewer.model.OrderRequest;
import cz.nordevio.adamviewer.model.ReservationRequest;
import cz.nordevio.adamviewer.model.User;
import cz.nordevio.adamviewer.model.Vocabulary;
import cz.nordevio.adamviewer.model.Voucher;
import cz.nordevio.adamviewer.parser.JsonParser;
import cz.nordevio.adamviewer.preferences.JsonPreferences;
import cz.nordevio.adamviewer.util.AdamLog;
import cz.nordevio.adamviewer.util.AppPreferences;
import cz.nordevio.adamviewer.util.LOG;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AdamClient {

    /**
     * Initial socket timeout in milliseconds for every Volley request built here; each request
     * also gets Volley's default retry count and backoff multiplier.
     */
    private static final int TIMEOUT = 12000;

    /**
     * Created on the first send by any sendRequest overload. The same code creates mTagList right
     * after it, so a non-null mTagList means the queue exists too, which the cancel methods rely
     * on.
     */
    private RequestQueue queue;

    public static final String TAG = AdamClient.class.getSimpleName();

    /**
     * Created by the first getInstance call and shared by all later callers, so the queue and tag
     * list are shared across the app.
     */
    private static AdamClient instance;

    /**
     * URLs of queued requests, which double as their Volley tags. Entries are removed only by
     * killIfDuplicate and cancelAllTask, not when a request finishes.
     */
    private List<String> mTagList;

    public static AdamClient getInstance() {
        if (instance == null)
            instance = new AdamClient();
        return instance;
    }

    /**
     * Posts to url and delivers a MobileApps to the listener, either parsed from the response or
     * restored from cache. With a stored user it accepts a response without "data" by reusing
     * App's in-memory MobileApps, and attaches a logged-in authentication to the result. Without a
     * stored user, "data" is required, and a missing one ends in the JSONException fallback to
     * cache.
     */
    public void getMobileAppsData(String url, final OnJsonDownlodListener listener) {

        LOG.print("getMobileAppsData");

        // Loaded before sending so the callbacks can hand localized error texts to the listener.
        final Vocabulary vocabulary = Vocabulary.getFromPreferences(getContext());

        final JsonParser parser = JsonParser.getInstance();

        User userLoaded = null;

        try {
            // A stored object that is not a User is treated the same as no stored user.
            userLoaded = (User) AppPreferences.getObjectBase64Preferences(getContext(), AppPreferences.Pref.USER_DATA, User.class);
        } catch (ClassCastException e) {
        }

        HashMap<String, String> params = new HashMap<String, String>();

        if (userLoaded != null) {

            LOG.print("clientLoaded neni null");


            // sendAdamRequest reads the same preference again and puts these same two keys, so
            // they end up with the same values.
            params.put("user_id", userLoaded.getId());
            params.put("user_access_token", userLoaded.getAccess_token());

            sendAdamRequest(url, params, new Response.Listener<String>() {
                @Override
                public void onResponse(String string) {
                    try {
                        // The body must be {"result": {...}} with a "status" string. Malformed
                        // JSON or a missing key throws JSONException and lands in the cache
                        // fallback below.
                        JSONObject resultObject = new JSONObject(string).getJSONObject("result");

                        // Any status other than "done" reports the no-data error straight away,
                        // without trying the cache.
                        if (resultObject.getString("status").equals("done")) {

                            MobileApps apps;


                            if (resultObject.has("data")) {
                                JSONObject dataObject = resultObject.getJSONObject("data");

                                // Stores the payload and its hash only when the hash differs from
                                // the saved one. Example: saved "a1" and response "a1" writes
                                // nothing; response "b2" overwrites both. optString stores "" when
                                // the response has no hash.
                                if (checkNewVersion(getContext(), resultObject)) {
                                    JsonPreferences.setHash(resultObject.optString("hash"));
                                    JsonPreferences.setJsonResponse(getContext(), dataObject);
                                }

                                apps = parser.getMobileApps(dataObject);

                            } else {
                                // No payload in the response: the previously loaded MobileApps is
                                // reused. If there is none, the cached payload or an error goes to
                                // the listener, and the return stops this method from reaching
                                // onJsonDownload with a null apps.
                                apps = App.getInstance().getMobileApps();
                                if (apps == null) {
                                    checkCachedData(listener, parser, vocabulary.get("other_error_no_data"));
                                    return;
                                }
                            }
                            if(resultObject.has("authentication")) {

                                User user = null;
                                try {
                                    // The stored user is put on App before authentication is
                                    // handled; a null here also clears App's user.
                                    user = (User) AppPreferences.getObjectBase64Preferences(getContext(), AppPreferences.Pref.USER_DATA, User.class);
                                } catch (ClassCastException e) {
                                }

                                App.getInstance().setUser(user);

                                LOG.print("parsing authentication");
                                Authentication authentication = parser.getAuthentication(resultObject.getJSONObject("authentication"));
                                LOG.print("ok authentication");

                                // A logged-in authentication marks App's client user as logged,
                                // copies validUntil from the server, and writes the client user
                                // back to preferences. Otherwise the stored user is deleted, which
                                // logs the user out locally.
                                if (authentication.isLogged()) {
                                    LOG.print("isLogged authentication");
                                    App.getInstance().getClientUser().setLogged(true);
                                    App.getInstance().getClientUser().setValidUntil(authentication.getUser().getValidUntil());
                                    // Only this branch of the method attaches the authentication
                                    // to the returned MobileApps.
                                    apps.setAuthentication(authentication);
                                    AppPreferences.setObjectBase64Preferences(getContext(), AppPreferences.Pref.USER_DATA, App.getInstance().getClientUser());
                                } else {
                                    Log.d("test", "removed from pref");
                                    AppPreferences.removePreferences(getContext(), AppPreferences.Pref.USER_DATA);
                                }

                            } else {
                                // A response with no authentication block always clears both the
                                // in-memory and the stored user.
                                App.getInstance().setUser(null);
                                AppPreferences.removePreferences(getContext(), AppPreferences.Pref.USER_DATA);
                            }

                            listener.onJsonDownload(apps);

                        } else
                            listener.onErrorDownload(vocabulary.get("other_error_no_data"));

                    } catch (JSONException e) {
                        // Any JSONException, including one thrown by the parser, hands the last
                        // cached payload to the listener if one parses.
                        e.printStackTrace();
                        checkCachedData(listener, parser, vocabulary.get("other_error_no_data"));

                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    Log.d("test", "onErrorResponse");
                    // Network failures get the cache fallback with the no-internet text, and a
                    // toast with the no-data text is shown as well.
                    checkCachedData(listener, parser, vocabulary.get("other_error_no_internet"));
                    Toast.makeText(getContext(), vocabulary.get("other_error_no_data"), Toast.LENGTH_LONG).show();
                }
            });

        } else {
            LOG.print("clientLoaded null");
            Log.d("test", "clientLoaded null");
            // With no stored user the map starts empty. sendAdamRequest then adds only push_token,
            // because its own preference read also finds no user.
            sendAdamRequest(url, params, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject resultObject = new JSONObject(response).getJSONObject("result");

                        if (resultObject.getString("status").equals("done")) {

                            // getJSONObject throws when "data" is missing, so in this branch a
                            // response without payload falls back to cache.
                            JSONObject dataObject = resultObject.getJSONObject("data");

                            if (checkNewVersion(getContext(), resultObject)) {
                                JsonPreferences.setHash(resultObject.optString("hash"));
                                JsonPreferences.setJsonResponse(getContext(), dataObject);
                            }

                            MobileApps apps = parser.getMobileApps(dataObject);


                            // Same authentication handling as the branch above, except that the
                            // authentication is not attached to apps.
                            if(resultObject.has("authentication")) {

                                User user = null;
                                try {
                                    user = (User) AppPreferences.getObjectBase64Preferences(getContext(), AppPreferences.Pref.USER_DATA, User.class);
                                } catch (ClassCastException e) {
                                }

                                App.getInstance().setUser(user);

                                LOG.print("parsing authentication");
                                Authentication authentication = parser.getAuthentication(resultObject.getJSONObject("authentication"));
                                LOG.print("ok authentication");

                                if (authentication.isLogged()) {
                                    LOG.print("isLogged authentication");
                                    App.getInstance().getClientUser().setLogged(true);
                                    App.getInstance().getClientUser().setValidUntil(authentication.getUser().getValidUntil());
                                    AppPreferences.setObjectBase64Preferences(getContext(), AppPreferences.Pref.USER_DATA, App.getInstance().getClientUser());
                                } else {
                                    Log.d("test", "removed from pref");
                                    AppPreferences.removePreferences(getContext(), AppPreferences.Pref.USER_DATA);
                                }

                            } else {
                                App.getInstance().setUser(null);
                                AppPreferences.removePreferences(getContext(), AppPreferences.Pref.USER_DATA);
                            }


                            listener.onJsonDownload(apps);

                        } else
                            listener.onErrorDownload(vocabulary.get("other_error_no_data"));

                    } catch (JSONException e) {
                        e.printStackTrace();
                        checkCachedData(listener, parser, vocabulary.get("other_error_no_data"));

                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    checkCachedData(listener, parser, vocabulary.get("other_error_no_internet"));
                    Toast.makeText(getContext(), vocabulary.get("other_error_no_data"), Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * Sends the top-level fields of json as string form params instead of user fields from the
     * caller. It handles only the payload and hash, not authentication, and shows no toast on
     * network failure.
     */
    public void getMobileAppsData(String url, final JSONObject json, final OnJsonDownlodListener listener) {
        final Vocabulary vocabulary = Vocabulary.getFromPreferences(getContext());
        final JsonParser parser = JsonParser.getInstance();

        // Each top-level value becomes its toString text; see jsonToParams.
        HashMap<String, String> params = jsonToParams(json);

        sendAdamRequest(url, params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject resultObject = new JSONObject(response).getJSONObject("result");

                    if (resultObject.getString("status").equals("done")) {

                        JSONObject dataObject = resultObject.getJSONObject("data");

                        if (checkNewVersion(getContext(), resultObject)) {
                            JsonPreferences.setHash(resultObject.optString("hash"));
                            JsonPreferences.setJsonResponse(getContext(), dataObject);
                            // Logs the number of top-level keys in the saved payload.
                            LOG.print("saved in preferences " + dataObject.length());
                        }

                        MobileApps apps = parser.getMobileApps(dataObject);



                        // Reached only when status is "done"; every other path ends in
                        // onErrorDownload or checkCachedData, so the listener hears once per
                        // response.
                        listener.onJsonDownload(apps);

                    } else
                        listener.onErrorDownload(vocabulary.get("other_error_no_data"));

                } catch (JSONException e) {
                    e.printStackTrace();
                    checkCachedData(listener, parser, vocabulary.get("other_error_no_data"));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                checkCachedData(listener, parser, vocabulary.get("other_error_no_internet"));
            }
        });
    }

    /**
     * Fetches the voucher list for the current client. The id goes in the path and the key in the
     * query, so App must already hold a MobileApps with a client. Unlike the mobile-apps calls,
     * this response is expected to carry a top-level "status" of "ok".
     */
    public void getVouchers(final OnJsonResponseListener listener) {
        Vocabulary.getFromPreferences(getContext());
        final JsonParser parser = JsonParser.getInstance();
        String url = "http://mobileapps.vendor.example/client.send/get-vouchers/";
        url += App.getInstance().getMobileApps().getClient().getId();
        url += "?key="+App.getInstance().getMobileApps().getClient().getKey();

        HashMap<String, String> params = new HashMap<String, String>();

        // The empty map gets push_token and any stored user fields from sendAdamRequest.
        sendAdamRequest(url, params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if(jsonObject.getString("status").equals("ok")) {
                        List<Voucher> vouchers = parser.parseVouchers(jsonObject);
                        listener.onResponse(vouchers);
                    } else {
                        // A status other than "ok" is passed on as a VolleyError with no message
                        // or cause.
                        listener.onVolleyError(new VolleyError());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A malformed body is passed on as a VolleyError wrapping the JSONException.
                    listener.onVolleyError(new VolleyError(e));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                listener.onVolleyError(volleyError);
            }
        });
    }


    /**
     * Marks a voucher as used by sending its id in the query string, and expects the updated
     * voucher list back in the same shape as getVouchers.
     */
    public void useVouchers(int voucher_id, final OnJsonResponseListener listener) {
        Vocabulary.getFromPreferences(getContext());
        final JsonParser parser = JsonParser.getInstance();
        String url = "http://mobileapps.vendor.example/client.send/use-voucher/";
        url += App.getInstance().getMobileApps().getClient().getId();
        url += "?key="+App.getInstance().getMobileApps().getClient().getKey();
        url += "&voucher_id="+voucher_id;

        HashMap<String, String> params = new HashMap<String, String>();

        sendAdamRequest(url, params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if(jsonObject.getString("status").equals("ok")) {
                        List<Voucher> vouchers = parser.parseVouchers(jsonObject);
                        listener.onResponse(vouchers);
                    } else {
                        listener.onVolleyError(new VolleyError());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    listener.onVolleyError(new VolleyError(e));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // The Volley error is replaced by an empty VolleyError, so the listener gets no
                // status code or message.
                listener.onVolleyError(new VolleyError());
            }
        });
    }

    /**
     * Posts the push token and any stored user fields to the push-confirm endpoint; the reply and
     * any error are ignored.
     */
    public void pushConfirm(String message_id) {
        Vocabulary.getFromPreferences(getContext());
        JsonParser.getInstance();
        String url = "http://mobileapps.vendor.example/push-confirm/";

        HashMap<String, String> params = new HashMap<String, String>();

        sendAdamRequest(url, params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        });
    }

    /**
     * Fetches the localized dictionary through the plain form POST, with no push token or user
     * fields added. An empty "dictionary" object counts as an error, and error texts come from the
     * vocabulary stored at the time the callback runs.
     */
    public void getMobileAppsDictonary(String url, final OnJsonDictionaryDownlodListener listener) {

        final JsonParser parser = JsonParser.getInstance();

        HashMap<String, String> params = new HashMap<String, String>();

        sendRequest(url, params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    JSONObject resultObject = new JSONObject(response).getJSONObject("dictionary");

                    if (resultObject.length() > 0) {

                        Vocabulary dictionary = parser.getMobileAppsDictionary(resultObject);

                        listener.onJsonDownload(dictionary);


                    } else {
                        listener.onErrorDownload(Vocabulary.getFromPreferences(getContext()).get("other_error_no_data"));
                    }

                } catch (JSONException e) {
                    Log.d("test", "json error neni net2");
                    e.printStackTrace();
                    listener.onErrorDownload(Vocabulary.getFromPreferences(getContext()).get("other_error_no_data"));
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("test", "json error neni net");
                listener.onErrorDownload(Vocabulary.getFromPreferences(getContext()).get("other_error_no_internet"));
            }
        });
    }

    /**
     * Called on any failure of the mobile-apps fetchers. If a cached payload exists and parses,
     * the listener gets a success with loadedOffline set, so callers can tell stale data apart.
     * Otherwise it gets errorMessage. Either way the listener is called exactly once.
     */
    private void checkCachedData(OnJsonDownlodListener listener, JsonParser parser, String errorMessage) {
        JSONObject dataObject = JsonPreferences.getJsonResponse(getContext());
        if (dataObject != null) {
            try {
                MobileApps apps = parser.getMobileApps(dataObject);
                apps.loadedOffline = true;
                listener.onJsonDownload(apps);
            } catch (JSONException e) {
                // Corrupted preference
                e.printStackTrace();
                listener.onErrorDownload(errorMessage);
            }
        } else listener.onErrorDownload(errorMessage);
    }

    /**
     * Same restore from cache, but the result goes onto App instead of a listener; a missing or
     * unparsable cache leaves App unchanged without any signal.
     */
    public void reloadOfflineCachedData(JsonParser parser) {
        JSONObject dataObject = JsonPreferences.getJsonResponse(getContext());
        if (dataObject != null) {
            try {
                MobileApps apps = parser.getMobileApps(dataObject);
                apps.loadedOffline = true;
                App.getInstance().setMobileApps(apps);
            } catch (JSONException e) {
                // Corrupted preference
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns false only when a hash is saved and the response's "hash" string equals it. Example:
     * no saved hash gives true; saved "x" and response "x" gives false; saved "x" and a response
     * without "hash" throws, is caught, and gives true.
     */
    private boolean checkNewVersion(Context c, JSONObject resultObject) {

        boolean isNewVersion = true;

        // a missing saved hash or a differing hash counts as a new version
        String savedHash = JsonPreferences.getHash();

        if (savedHash == null)
            LOG.print("another versions, saved");
        else {
            try {
                String hash = resultObject.getString("hash");
                if (!hash.equals(savedHash)) {
                    LOG.print("another versions, saved");
                } else {
                    isNewVersion = false;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                LOG.print("another versions, saved");
            }
        }
        return isNewVersion;
    }

    private Context getContext() {
        // The App singleton serves as the Context for preferences, toasts and the Volley queue.
        return App.getInstance();
    }


    /**
     * Posts the reservation's params to an endpoint built from its id (path) and key (query) and
     * wraps the JSON reply in an AdamResponse. Push token and user fields are not added here.
     */
    public void sendReservation(ReservationRequest reservation, final OnJsonResponseListener<AdamResponse> listener) {
        sendRequest("http://mobileapps.vendor.example/anywhere.reservation.send/default/" + reservation.getId()
                        + "?format=json&key=" + reservation.getKey(),
                reservation.getParams(), listener);
    }

    /**
     * Login goes through the OnRequestListener overload, so the caller gets the raw JSONObject or
     * an error message string.
     */
    public void sendClientLogin(ClientLoginRequest login, final OnRequestListener<JSONObject> listener) {
        sendRequest("http://mobileapps.vendor.example/client.send/login/" + login.getId()
                        + "?key=" + login.getKey(),
                login.getParams(), listener);
    }

    /**
     * Fixed endpoint; only the request's params are sent, not its id or key.
     */
    public void getIcons(FormRequest request, final OnJsonResponseListener<AdamResponse> listener) {
        sendRequest("http://mobileapps.vendor.example/adam/icons.php",
                request.getParams(), listener);
    }

    /**
     * Plain GET whose body Volley parses as a JSON object. Unlike the POST helpers, it does not
     * cancel an earlier request to the same URL.
     */
    public void getRadio(String url, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        sendRequest(url, listener, errorListener);
    }

    /**
     * Same pattern as sendReservation, against the order endpoint.
     */
    public void sendOrder(OrderRequest request, final OnJsonResponseListener<AdamResponse> listener) {
        sendRequest("http://mobileapps.vendor.example/anywhere.order.send/default/" + request.getId()
                        + "?format=json&key=" + request.getKey(),
                request.getParams(), listener);
    }


    /**
     * ##########################################################################
     * ##
     * #                                                           MULTIPART    ##
     * ##########################################################################
     */

    public String sendFormMultipartRequest(FormRequest request) throws ParseException, IOException {
        // Parse and IO failures are printed and turned into "", so the declared exceptions never
        // reach the caller, and "" means either a failure or an empty reply. This call blocks on
        // the network, so it cannot run on Android's main thread.
        try {
            return multipartRequest(request);
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Chat message upload. The URL is built from the request's id and key, and failures become ""
     * as in sendFormMultipartRequest.
     */
    public String sendChatMessageMultipartRequest(ChatMessageRequest request) throws ParseException, IOException {

        String url = "http://mobileapps.vendor.example/chat.send/default/" + request.getId()
                + "?format=json&key=" + request.getKey();

        try {
            return multipartRequest(url, request);
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Registration upload to the client registrate endpoint, with the same "" on failure.
     */
    public String sendRegistrationMultipartRequest(FormRequest request) throws ParseException, IOException {

        String url = "http://mobileapps.vendor.example/client.send/registrate/" + request.getId()
                + "?format=json&key=" + request.getKey();

        try {
            return multipartRequest(url, request);
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Chat section upload, with the same "" on failure.
     */
    public String sendChatSectionMultipartRequest(ChatMessageRequest request) throws ParseException, IOException {

        String url = "http://mobileapps.vendor.example/chat.send/section/" + request.getId()
                + "?format=json&key=" + request.getKey();

        try {
            return multipartRequest(url, request);
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Builds a multipart/form-data POST by hand and blocks until the whole reply has been read.
     * Part order: push_token if non-empty, user_id and user_access_token if the client user is
     * logged in, then one part per request param. Params whose key contains "photo" are read from
     * the file path in their value and sent as JPEG.
     */
    public String multipartRequest(String stringUrl, FormRequest request) throws ParseException, IOException {

        // the values (passwords among them) are masked in the log
        for (Map.Entry<String, String> entry : request.getParams().entrySet()) {
            // Only parameter names reach the log.
            Log.d("test", entry.getKey() + ": ***");
        }

        String twoHyphens = "--";
        // The boundary combines the current time in milliseconds with fixed text, so each upload
        // gets its own.
        String boundary = "---VendorAdam" + Long.toString(System.currentTimeMillis()) + "---";
        String lineEnd = "\r\n";

        int bytesRead, bytesAvailable, bufferSize;
        byte[] buffer;
        // Largest chunk read from a photo file per loop pass: 1 MiB.
        int maxBufferSize = 1 * 1024 * 1024;

        HttpURLConnection connection;
        URL url = new URL(stringUrl);
        connection = (HttpURLConnection) url.openConnection();
        connection.setDoInput(true);
        connection.setDoOutput(true);
        connection.setUseCaches(false);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Connection", "Keep-Alive");
        connection.setRequestProperty("User-Agent", "Android Multipart HTTP Client 1.0");
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

        // Getting the output stream opens the connection, so every property above must already be
        // set.
        DataOutputStream outputStream = new DataOutputStream(connection.getOutputStream());

        HashMap<String, String> params = request.getParams();

        // Upload push token
        if (App.getInstance().getGcmRegId().length() > 0) {

            outputStream.writeBytes(twoHyphens + boundary + lineEnd);
            outputStream.writeBytes("Content-Disposition: form-data; name=\"push_token\"" + lineEnd);
            outputStream.writeBytes("Content-Type: text/plain" + lineEnd);
            outputStream.writeBytes(lineEnd);
            outputStream.writeBytes(URLEncoder.encode(App.getInstance().getGcmRegId()));
            outputStream.writeBytes(lineEnd);
        }

        // upload user id and access token, if user is logged in
        User user = App.getInstance().getClientUser();

        // getClientUser must not return null here. The id and token are URL-encoded in the same
        // way as the push token.
        if (user.isLogged()) {

            outputStream.writeBytes(twoHyphens + boundary + lineEnd);
            outputStream.writeBytes("Content-Disposition: form-data; name=\"user_id\"" + lineEnd);
            outputStream.writeBytes("Content-Type: text/plain" + lineEnd);
            outputStream.writeBytes(lineEnd);
            outputStream.writeBytes(URLEncoder.encode(user.getId()));
            outputStream.writeBytes(lineEnd);

            outputStream.writeBytes(twoHyphens + boundary + lineEnd);
            outputStream.writeBytes("Content-Disposition: form-data; name=\"user_access_token\"" + lineEnd);
            outputStream.writeBytes("Content-Type: text/plain" + lineEnd);
            outputStream.writeBytes(lineEnd);
            outputStream.writeBytes(URLEncoder.encode(user.getAccess_token()));
            outputStream.writeBytes(lineEnd);
        }


        Log.d("test", "****Multiform****");

        // Upload POST Data
        for (Map.Entry<String, String> entry : params.entrySet()) {

            outputStream.writeBytes(twoHyphens + boundary + lineEnd);

            // The match is by substring, so any key containing "photo" is treated as a file path;
            // a missing file throws FileNotFoundException out to the caller's catch.
            if (entry.getKey().contains("photo")) {

                getContext().getAssets();
                FileInputStream fileInputStream = new FileInputStream(new File(entry.getValue()));

                String key = entry.getKey();
                // The bare key "photo" keeps its name; other keys lose the substring. Example:
                // "avatarphoto" is sent as "avatar". The overload below strips it from every key.
                if (!key.equals("photo"))
                    key = key.replace("photo", "");

                // Every file is declared under the same fixed filename with an image/jpeg type,
                // whatever its contents.
                outputStream.writeBytes("Content-Disposition: form-data; name=\""
                        + key + "\"; filename=\"obrazek.jpg\"" + lineEnd);
                outputStream.writeBytes("Content-Type: image/jpeg"
                        + lineEnd);
                outputStream.writeBytes("Content-Transfer-Encoding: binary"
                        + lineEnd);
                outputStream.writeBytes(lineEnd);

                // create a buffer of maximum size
                bytesAvailable = fileInputStream.available();
                // The buffer is sized from the first available() value, capped at 1 MiB. Later
                // reads ask for no more than that cap.
                bufferSize = Math.min(bytesAvailable, maxBufferSize);
                buffer = new byte[bufferSize];

                // read file and write it into form...
                bytesRead = fileInputStream.read(buffer, 0, bufferSize);

                // Example: a 2.5 MiB file is written as 1 MiB, 1 MiB and 0.5 MiB chunks, then
                // available() is 0, read returns 0 and the loop ends. An empty file writes no
                // bytes.
                while (bytesRead > 0) {
                    outputStream.write(buffer, 0, bytesRead);
                    bytesAvailable = fileInputStream.available();
                    bufferSize = Math.min(bytesAvailable, maxBufferSize);
                    bytesRead = fileInputStream.read(buffer, 0, bufferSize);
                }
                outputStream.writeBytes(lineEnd);

                fileInputStream.close();

            } else {
                outputStream.writeBytes("Content-Disposition: form-data; name=\""
                        + entry.getKey() + "\"" + lineEnd);
                outputStream.writeBytes("Content-Type: text/plain" + lineEnd);
                outputStream.writeBytes(lineEnd);

                // Text goes out as UTF-8 bytes, because writeBytes keeps only the low byte of each
                // char and would corrupt non-ASCII text.
                byte[] buf = entry.getValue().getBytes("UTF-8");
                outputStream.write(buf, 0, buf.length);

                outputStream.writeBytes(lineEnd);
            }
            Log.d("test", entry.getKey() + ": ***");
        }

        //Final Boundary
        outputStream.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);


        // Asking for the input stream sends the request and waits for the reply. The output stream
        // is flushed and closed only afterwards.
        InputStream in = connection.getInputStream();
        // Line breaks in the reply are dropped; see convertStreamToString.
        String str = convertStreamToString(in);
        in.close();

        outputStream.flush();
        outputStream.close();

        return str;
    }

    /**
     * Form upload to the form.send endpoint built from the request's id and key. It writes the
     * same parts as the overload above, but strips "photo" from every file key and does not log
     * param names.
     */
    public String multipartRequest(FormRequest request) throws ParseException, IOException {

        String twoHyphens = "--";
        String boundary = "---VendorAdam" + Long.toString(System.currentTimeMillis()) + "---";
        String lineEnd = "\r\n";

        int bytesRead, bytesAvailable, bufferSize;
        byte[] buffer;
        int maxBufferSize = 1 * 1024 * 1024;

        HttpURLConnection connection;
        URL url = new URL("http://mobileapps.vendor.example/form.send/default/" + request.getId()
                + "?format=json&key=" + request.getKey());
        connection = (HttpURLConnection) url.openConnection();
        connection.setDoInput(true);
        connection.setDoOutput(true);
        connection.setUseCaches(false);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Connection", "Keep-Alive");
        connection.setRequestProperty("User-Agent", "Android Multipart HTTP Client 1.0");
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

        DataOutputStream outputStream = new DataOutputStream(connection.getOutputStream());

        HashMap<String, String> params = request.getParams();

        // Upload push token
        if (App.getInstance().getGcmRegId().length() > 0) {

            outputStream.writeBytes(twoHyphens + boundary + lineEnd);
            outputStream.writeBytes("Content-Disposition: form-data; name=\"push_token\"" + lineEnd);
            outputStream.writeBytes("Content-Type: text/plain" + lineEnd);
            outputStream.writeBytes(lineEnd);
            outputStream.writeBytes(URLEncoder.encode(App.getInstance().getGcmRegId()));
            outputStream.writeBytes(lineEnd);
        }

        // upload user id and access token, if user is logged in
        User user = App.getInstance().getClientUser();

        if (user.isLogged()) {

            outputStream.writeBytes(twoHyphens + boundary + lineEnd);
            outputStream.writeBytes("Content-Disposition: form-data; name=\"user_id\"" + lineEnd);
            outputStream.writeBytes("Content-Type: text/plain" + lineEnd);
            outputStream.writeBytes(lineEnd);
            outputStream.writeBytes(URLEncoder.encode(user.getId()));
            outputStream.writeBytes(lineEnd);

            outputStream.writeBytes(twoHyphens + boundary + lineEnd);
            outputStream.writeBytes("Content-Disposition: form-data; name=\"user_access_token\"" + lineEnd);
            outputStream.writeBytes("Content-Type: text/plain" + lineEnd);
            outputStream.writeBytes(lineEnd);
            outputStream.writeBytes(URLEncoder.encode(user.getAccess_token()));
            outputStream.writeBytes(lineEnd);
        }


        Log.d("test", "****Multiform****");

        // Upload POST Data
        for (Map.Entry<String, String> entry : params.entrySet()) {

            outputStream.writeBytes(twoHyphens + boundary + lineEnd);

            if (entry.getKey().contains("photo")) {

                getContext().getAssets();
                FileInputStream fileInputStream = new FileInputStream(new File(entry.getValue()));
                // Example: "photoavatar" becomes "avatar", but the bare key "photo" becomes an
                // empty field name.
                String key = entry.getKey().replace("photo", "");

                outputStream.writeBytes("Content-Disposition: form-data; name=\""
                        + key + "\"; filename=\"obrazek.jpg\"" + lineEnd);
                outputStream.writeBytes("Content-Type: image/jpeg"
                        + lineEnd);
                outputStream.writeBytes("Content-Transfer-Encoding: binary"
                        + lineEnd);
                outputStream.writeBytes(lineEnd);

                // create a buffer of maximum size
                bytesAvailable = fileInputStream.available();
                bufferSize = Math.min(bytesAvailable, maxBufferSize);
                buffer = new byte[bufferSize];

                // read file and write it into form...
                bytesRead = fileInputStream.read(buffer, 0, bufferSize);
                // Same chunked copy as above: it stops once available() and so the requested
                // length drops to 0.
                while (bytesRead > 0) {
                    outputStream.write(buffer, 0, bytesRead);
                    bytesAvailable = fileInputStream.available();
                    bufferSize = Math.min(bytesAvailable, maxBufferSize);
                    bytesRead = fileInputStream.read(buffer, 0, bufferSize);
                }
                outputStream.writeBytes(lineEnd);

                fileInputStream.close();

            } else {
                outputStream.writeBytes("Content-Disposition: form-data; name=\""
                        + entry.getKey() + "\"" + lineEnd);
                outputStream.writeBytes("Content-Type: text/plain" + lineEnd);
                outputStream.writeBytes(lineEnd);
                byte[] buf = entry.getValue().getBytes("UTF-8");
                outputStream.write(buf, 0, buf.length);
                outputStream.writeBytes(lineEnd);
            }
        }

        //Final Boundary
        outputStream.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);



        // The reply is read in full before the output stream is flushed and closed.
        InputStream in = connection.getInputStream();
        String str = convertStreamToString(in);
        in.close();

        outputStream.flush();
        outputStream.close();

        return str;
    }

    /**
     * Joins all lines of the stream with no separators, using the platform's default charset. On
     * an IOException it returns the text read so far, and it always closes the stream.
     */
    private String convertStreamToString(InputStream is) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        try {
            while ((line = reader.readLine()) != null)
                sb.append(line);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    /**
     * Flattens the top-level fields of json into string form params: nested objects and arrays
     * become their JSON text and a JSON null becomes "null". If a JSONException occurs, the map
     * holds the keys copied before it.
     */
    private HashMap<String, String> jsonToParams(JSONObject json) {
        HashMap<String, String> result = new HashMap<String, String>();

        try {
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                result.put(key, json.get(key).toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }


    /**
     * ##########################################################################
     * ##
     * #                                                            HTTP POST   ##
     * ##########################################################################
     */
    private void sendRequest(String url, final HashMap<String, String> params, final OnJsonResponseListener<AdamResponse> listener) {

        // Form POST whose JSON reply is wrapped in an AdamResponse. Push token and user fields are
        // not added.
        if (queue == null)
            queue = Volley.newRequestQueue(getContext());

        if (mTagList == null)
            mTagList = new ArrayList<String>();

        // Cancels any queued request tagged with this URL and drops its tag, so only the newest
        // request to a URL reaches its listener.
        killIfDuplicate(url);

        StringRequest myReq = new StringRequest(Request.Method.POST,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // A reply that is not a JSON object reaches the listener as a VolleyError
                        // wrapping the JSONException.
                        try {
                            JSONObject json = new JSONObject(response);
                            listener.onResponse(new AdamResponse(json));
                        } catch (JSONException e) {
                            e.printStackTrace();
                            listener.onVolleyError(new VolleyError(e));
                        }
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        listener.onVolleyError(error);
                    }
                }
        ) {
            // Volley form-encodes this map as the POST body.
            protected Map<String, String> getParams() throws com.android.volley.AuthFailureError {
                return params;
            }
        };

        // The URL serves as both the Volley tag and the mTagList entry, so the cancel methods can
        // find the request by URL.
        myReq.setTag(url);
        mTagList.add(url);
        // Initial timeout of 12 s with Volley's default retry count and backoff multiplier.
        myReq.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        queue.add(myReq);
    }

    /**
     * Same as the overload above, but the listener gets the raw JSONObject. Failures arrive as the
     * exception's message, which is null for a VolleyError built without one.
     */
    private void sendRequest(String url, final HashMap<String, String> params, final OnRequestListener<JSONObject> listener) {

        if (queue == null)
            queue = Volley.newRequestQueue(getContext());

        if (mTagList == null)
            mTagList = new ArrayList<String>();

        killIfDuplicate(url);

        StringRequest myReq = new StringRequest(Request.Method.POST,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject json = new JSONObject(response);
                            listener.onRequestSuccess(json);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            listener.onRequestError(e.getMessage());
                        }
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        listener.onRequestError(error.getMessage());
                    }
                }
        ) {
            protected Map<String, String> getParams() throws com.android.volley.AuthFailureError {
                return params;
            }
        };

        myReq.setTag(url);
        mTagList.add(url);
        myReq.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        queue.add(myReq);

    }

    /**
     * ##########################################################################
     * ##
     * #                                                              HTTP GET  ##
     * ##########################################################################
     */

    private void sendRequest(String url, final Response.Listener<JSONObject> listener,
                             Response.ErrorListener errorListener) {
        // GET counterpart: the tag is recorded but killIfDuplicate is not called, so two GETs to
        // the same URL both run.
        if (queue == null)
            queue = Volley.newRequestQueue(getContext());

        if (mTagList == null)
            mTagList = new ArrayList<String>();

        AdamLog.i(TAG, url);

        // A null request body makes this a plain GET whose reply must be a JSON object.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null, listener, errorListener);

        jsonObjectRequest.setTag(url);
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        mTagList.add(url);
        queue.add(jsonObjectRequest);
    }

    /**
     * Adds push_token (even when it is empty) and, if a User is stored, user_id and
     * user_access_token to the caller's map itself, then posts it. Example: an empty map with a
     * stored user becomes {push_token, user_id, user_access_token}.
     */
    private void sendAdamRequest(String url, final Map<String, String> params, final Response.Listener<String> onJsonResponseSentListener,
                                 Response.ErrorListener listener) {
        // Add GCM push token key
        params.put("push_token", App.getInstance().getGcmRegId());
        User user = null;

        try {
            // A stored object that is not a User counts as no user and adds no user fields.
            user = (User) AppPreferences.getObjectBase64Preferences(getContext(), AppPreferences.Pref.USER_DATA, User.class);
        } catch (ClassCastException e) {
        }


        if (user != null) {

            LOG.print("user.isLogged()");
            params.put("user_id", user.getId());
            params.put("user_access_token", user.getAccess_token());
        } else {
            LOG.print("user.is not Logged()");
        }

        sendRequest(url, params, onJsonResponseSentListener, listener);
    }

    /**
     * Form POST that hands the raw reply string and errors straight to the caller's listeners.
     */
    private void sendRequest(String url, final Map<String, String> params, final Response.Listener<String> onJsonResponseSentListener,
                             Response.ErrorListener listener) {
        if (queue == null)
            queue = Volley.newRequestQueue(getContext());

        if (mTagList == null)
            mTagList = new ArrayList<String>();

        // prevent duplicated task
        killIfDuplicate(url);

        AdamLog.i(TAG, "***POST***");
        AdamLog.i(TAG, url);

        // the access token is masked in the log
        for (Map.Entry<String, String> entry : params.entrySet())
            AdamLog.i(TAG, entry.getKey() + ": "
                    + ("user_access_token".equals(entry.getKey()) ? "***" : entry.getValue()));

        AdamLog.i(TAG, "***");

        StringRequest myReq = new StringRequest(Request.Method.POST,
                url,
                onJsonResponseSentListener,
                listener) {
            @Override
            protected Map<String, String> getParams() throws com.android.volley.AuthFailureError {
                return params;
            }
        };

        // Tagged by URL like the other POST helpers, so a later request to the same URL cancels
        // this one.
        myReq.setTag(url);
        mTagList.add(url);
        myReq.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(myReq);
    }

    /**
     * Returns true if tag is listed. In that case it cancels every queued request with that tag,
     * and Volley delivers no callbacks for cancelled requests. It removes one occurrence of the
     * tag from the list. Tags stay listed after their request finishes, so a URL that completed
     * earlier still returns true, and cancelAll then has no effect.
     */
    public boolean killIfDuplicate(String tag) {
        boolean isDuplicated = false;

        if (mTagList != null && mTagList.contains(tag)) {
            AdamLog.w(TAG, tag + "is already running - all duplicated task will be killed");
            queue.cancelAll(tag);
            mTagList.remove(tag);
            isDuplicated = true;
        }
        return isDuplicated;
    }

    /**
     * Cancels the requests tagged with this URL but leaves the tag listed, so the next send to
     * that URL still runs killIfDuplicate's cancel step.
     */
    public void cancelTask(String tag) {
        if (mTagList != null && mTagList.contains(tag)) {
            AdamLog.i(TAG, "canceling task for " + tag);
            queue.cancelAll(tag);
        }
    }

    /**
     * Cancels requests for every listed tag and empties the list; the queue itself stays in place
     * for later sends.
     */
    public void cancelAllTask() {
        if (mTagList != null) {
            for (String tag : mTagList) {
                AdamLog.i(TAG, "canceling task for " + tag);
                queue.cancelAll(tag);
            }
            mTagList.clear();
        }
    }

}
