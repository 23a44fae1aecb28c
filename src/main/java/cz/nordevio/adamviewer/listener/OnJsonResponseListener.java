/*
 * Callback for a JSON request: onResponse receives the typed result and onVolleyError receives the
 * Volley failure.
 */
package cz.nordevio.adamviewer.listener;

import com.android.volley.VolleyError;

public interface OnJsonResponseListener<T> {
    void onResponse(T result);

    void onVolleyError(VolleyError error);
}
