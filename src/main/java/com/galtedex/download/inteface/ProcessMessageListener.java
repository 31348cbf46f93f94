package com.galtedex.download.inteface;

/**
 * Handed to DownloadService through ResDownloadManger.setProcessMessageListener; no method of it
 * is called in this program.
 */
public interface ProcessMessageListener {
}
