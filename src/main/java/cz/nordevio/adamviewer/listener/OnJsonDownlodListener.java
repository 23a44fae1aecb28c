/*
 * Callback that receives either a MobileApps result or an error message.
 */
package cz.nordevio.adamviewer.listener;

import cz.nordevio.adamviewer.model.MobileApps;

public interface OnJsonDownlodListener {
    void onJsonDownload(MobileApps json);

    void onErrorDownload(final String errorMessage);
}
