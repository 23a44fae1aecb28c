/*
 * Callback that receives either a parsed Vocabulary or an error message.
 */
package cz.nordevio.adamviewer.listener;

import cz.nordevio.adamviewer.model.Vocabulary;

public interface OnJsonDictionaryDownlodListener {
    void onJsonDownload(Vocabulary dictionary);

    void onErrorDownload(final String errorMessage);
}
