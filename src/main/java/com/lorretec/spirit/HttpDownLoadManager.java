/*
 * Each startDownLoadApk call makes a new worker thread and remembers it as the current one;
 * cancelCurDownload sets that thread's flag, which the copy loop checks between reads. The thread
 * connects, requires HTTP 200 and streams the body into the file in 8 KB chunks. It then closes
 * everything and reports either onComplete with the path or onError with whether it was cancelled.
 * The listener fields are read by the worker when it reports, so a listener set mid-download
 * affects the later reports.
 */
package com.lorretec.spirit;

import android.util.Log;

import com.lorretec.appstore.localinstall.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads an APK over HttpURLConnection on a worker thread, to filePath + suffix. Progress,
 * completion and failure are reported to the listeners on that worker thread; a cancelled
 * download reports onError(true) and leaves no partial file.
 */
public class HttpDownLoadManager {

    private static final String TAG = "HttpDownLoadManager";
    private static final int CONNECT_TIMEOUT = 10 * 1000;
    private static final int READ_TIMEOUT = 10 * 1000;
    private static final int BUFFER_SIZE = 8 * 1024;

    private DownLoadErrorListener mDownLoadErrorListener = null;
    private DownLoadCompleteListener mDownLoadCompleteListener = null;
    private DownLoadProcessListener mDownLoadProcessListener = null;
    /**
     * Written by startDownLoadApk and read by cancelCurDownload; a new start replaces it, so a
     * cancel reaches only the latest download.
     */
    private volatile DownLoadThread mCurDownload = null;

    /**
     * Starts a download of url to filePath + suffix, e.g. ("http://host/a", "/sdcard/a", ".apk")
     * writes /sdcard/a.apk.
     */
    public void startDownLoadApk(String url, String filePath, String suffix) {
        Log.i(TAG, "startDownLoadApk url:" + url + ", file:" + filePath + suffix);
        // An earlier download still running is not stopped here and keeps reporting to the same
        // listeners.
        mCurDownload = new DownLoadThread(url, filePath + suffix);
        mCurDownload.start();
    }

    /**
     * Stops the running download, if any; its thread then reports onError(true).
     */
    public void cancelCurDownload() {
        DownLoadThread download = mCurDownload;
        if (download != null) {
            download.cancel();
        }
    }

    public void setDownLoadErrorListener(DownLoadErrorListener l) {
        mDownLoadErrorListener = l;
    }

    public void setDownLoadCompleteListener(DownLoadCompleteListener l) {
        mDownLoadCompleteListener = l;
    }

    public void setDownLoadProgressListener(DownLoadProcessListener l) {
        mDownLoadProcessListener = l;
    }

    private class DownLoadThread extends Thread {
        private final String mUrl;
        private final String mFilePath;
        /**
         * Set from the caller's thread and read by the worker's copy loop.
         */
        private volatile boolean mCancel = false;

        DownLoadThread(String url, String filePath) {
            mUrl = url;
            mFilePath = filePath;
        }

        void cancel() {
            mCancel = true;
        }

        @Override
        public void run() {
            File file = new File(mFilePath);
            HttpURLConnection conn = null;
            InputStream is = null;
            OutputStream os = null;
            boolean complete = false;
            try {
                conn = (HttpURLConnection) new URL(mUrl).openConnection();
                conn.setConnectTimeout(CONNECT_TIMEOUT);
                conn.setReadTimeout(READ_TIMEOUT);
                conn.connect();
                int code = conn.getResponseCode();
                // Any other status, such as a redirect or a partial response, is treated like an
                // I/O failure: no file is kept and onError(false) follows.
                if (code != HttpURLConnection.HTTP_OK) {
                    throw new IOException("response code " + code);
                }
                // -1 when the server sends no length; progress is then not reported.
                int total = conn.getContentLength();
                File dir = file.getParentFile();
                if (dir != null && !dir.exists()) {
                    // If this fails, opening the output stream throws and the download ends as an
                    // error.
                    dir.mkdirs();
                }
                is = conn.getInputStream();
                os = new FileOutputStream(file);
                byte[] buf = new byte[BUFFER_SIZE];
                int count = 0;
                int len;
                // The flag is checked before each read, so a cancel takes effect after at most one
                // more chunk, or once a blocked read returns or times out after 10 seconds.
                while (!mCancel && (len = is.read(buf)) != -1) {
                    os.write(buf, 0, len);
                    count += len;
                    if (total > 0 && mDownLoadProcessListener != null) {
                        // Called on the worker thread after each chunk, for example (8192, 100000)
                        // and then (16384, 100000), so a listener that touches views must post to
                        // the UI thread.
                        mDownLoadProcessListener.onProcess(count, total);
                    }
                }
                // A cancel that arrives after the last read still counts as cancelled.
                complete = !mCancel;
            } catch (IOException e) {
                // A malformed URL also lands here, since MalformedURLException is an IOException.
                Log.e(TAG, "download " + mUrl + " failed: " + e);
            } finally {
                // Everything is released before any listener is told, so the file is fully written
                // when onComplete runs.
                FileUtil.closeIO(os);
                FileUtil.closeIO(is);
                if (conn != null) {
                    conn.disconnect();
                }
            }
            if (complete) {
                Log.i(TAG, "download complete: " + mFilePath);
                if (mDownLoadCompleteListener != null) {
                    mDownLoadCompleteListener.onComplete(mFilePath);
                }
            } else {
                // Removes any partial or empty file on every unsuccessful path; onError then tells
                // a cancel apart from a failure.
                file.delete();
                Log.i(TAG, "download stopped, isCancel:" + mCancel);
                if (mDownLoadErrorListener != null) {
                    mDownLoadErrorListener.onError(mCancel);
                }
            }
        }
    }

    public interface DownLoadErrorListener {
        void onError(boolean isCancel);
    }

    public interface DownLoadCompleteListener {
        void onComplete(String filePath);
    }

    public interface DownLoadProcessListener {
        void onProcess(int count, int total);
    }
}
