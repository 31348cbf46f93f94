/*
 * Downloads an image through Volley and stores it on disk, delivering true once the bytes are
 * confirmed to be an image and saved as rootDir/fileName. Callers set the root directory (which
 * also creates it) and optionally a file name before the request is queued, because getFilePath
 * reads both fields when the response is parsed. parseNetworkResponse writes to a ".bak" sibling
 * first and then renames it. Every failure path turns into a ParseError for the error listener.
 */
package com.galtedex.download.control.request;

import android.graphics.BitmapFactory;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.galtedex.download.tools.ILog;

import java.io.File;
import java.io.FileOutputStream;

public class ConfigImageRequest extends Request<Boolean> {
    private static final String TAG = "ConfigImageRequest";
    private final Response.Listener<Boolean> mListener;
    /**
     * Default name of the saved file when setFileName is never called.
     */
    private String mFileName = "vendor_image";
    private String mRootDir;

    public ConfigImageRequest(int method, String url, Response.Listener<Boolean> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        mListener = listener;
    }

    public ConfigImageRequest(String url, Response.Listener<Boolean> listener, 
            Response.ErrorListener errorListener) {
        // Convenience constructor that defaults to HTTP GET.
        this(Method.GET, url,listener , errorListener);
    }
    
    /**
     * Creates the directory, with any missing parents, as soon as it is set, so the later write
     * does not fail on a missing folder.
     */
    public void setRootDir(String rootDir) {
        this.mRootDir = rootDir;
        checkFile(mRootDir);
    }

    public void setFileName(String filename) {
        this.mFileName = filename;
    }
    
    private void checkFile(String rootDir) {
        File file = new File(rootDir);
        if (!file.exists()) {
            file.mkdirs();
        }
    }
    
    /**
     * Joins directory and name with the platform separator, e.g. "/data/cfg" and "vendor_image"
     * give "/data/cfg/vendor_image".
     */
    private String getFilePath() {
        StringBuffer sBuffer = new StringBuffer();
        sBuffer.append(mRootDir);
        sBuffer.append(File.separator);
        sBuffer.append(mFileName);
        return sBuffer.toString();
    }

    @Override
    public Response<Boolean> parseNetworkResponse(NetworkResponse response) {
        Response<Boolean> tresult = null;

        /* Write to a ".bak" file first, then rename it to the final name. */
        String filename = getFilePath();
        File file = new File(filename + ".bak");

        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // A bounds-only decode reads just the image header and allocates no pixels, which is
            // enough to tell real image bytes from anything else.
            options.inJustDecodeBounds = true;

            BitmapFactory.decodeByteArray(response.data, 0, response.data.length,
                    options);

            int outWidth = options.outWidth;
            int outHeight = options.outHeight;

            // Only data with positive width and height is written, so a body such as an HTML error
            // page is rejected without touching the disk.
            if (outWidth > 0 && outHeight > 0) {
                FileOutputStream outputStream = new FileOutputStream(file);
                outputStream.write(response.data);
                outputStream.close();
                
                File file1 = new File(filename);
                // Renaming the finished ".bak" file means the final name only ever holds a fully
                // written image; a failed rename is reported as an error.
                if (file.renameTo(file1)) {
                    tresult = Response.success(true,
                            HttpHeaderParser.parseCacheHeaders(response));
                } else {
                    ILog.e(TAG, " rename failed; the fileName = " + filename);
                    tresult = Response.error(new ParseError(response));
                }
            } else {
                tresult = Response.error(new ParseError(response));
            }
        } catch (Exception e) {
            ILog.e(TAG, e.getMessage());
            tresult = Response.error(new ParseError(response));
        }

        return tresult;
    }
    @Override
    public void deliverResponse(Boolean response) {
        // Passes this request along with the result, so one listener can tell which download
        // finished.
        mListener.onResponse(this, response);
    }

}
