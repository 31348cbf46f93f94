/*
 * Callback for progress messages, each an int code plus a text detail.
 */
package com.galtedex.download.inteface;

/**
 * Receives the progress messages of the portal download; the key is one of the codes 1-26 that
 * LocalData turns into text, and msg carries the detail (a URL, a count, an error).
 */
public interface DownloadMessageListener {
	void reportMsg(int key, String msg);
}
