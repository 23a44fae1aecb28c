/*
 * Callback for a request's outcome: the result on success, or the error message as text.
 */
package cz.nordevio.adamviewer.listener;

public interface OnRequestListener<T> {
    void onRequestSuccess(T result);

    void onRequestError(String errorMessage);
}
