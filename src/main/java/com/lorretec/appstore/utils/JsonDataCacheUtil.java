/*
 * Caches JSON text as files in the app-private "jsons" directory, one file per name. Each method
 * rebuilds the path from the name on its own. Callers write with savaJsonData, test with isExsit
 * and isCacheExpire, and read back with getJsonData.
 */
package com.lorretec.appstore.utils;

import android.content.Context;

import com.lorretec.appstore.application.AppStoreApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;

import org.json.JSONObject;

public class JsonDataCacheUtil {

    /**
     * FileOutputStream truncates the file, so each save replaces the previous content, which is
     * encoded as UTF-8.
     */
    public static void savaJsonData(String jsonData, String name) {
        String jsonFilesStoreDir = AppStoreApplication.getInstance().getDir("jsons", Context.MODE_PRIVATE).getAbsolutePath();
        File jsonDataFile = new File(jsonFilesStoreDir + File.separator + name);

        FileOutputStream outPutStream = null;
        OutputStreamWriter write = null;

        try {
            if (!jsonDataFile.exists()) {
                jsonDataFile.createNewFile();
            }
            outPutStream = new FileOutputStream(jsonDataFile);
            write = new OutputStreamWriter(outPutStream, "UTF-8");
            write.write(jsonData);
        } catch(Exception e) {
            e.printStackTrace();
            // drop a partially written cache file
            if (jsonDataFile.exists()) {
                jsonDataFile.delete();
            }

        } finally {
            try {
                // The writer is closed first so that its buffered characters are flushed into the
                // stream before the stream itself closes.
                if (write != null) {
                    write.close();
                }
                if (outPutStream != null) {
                    outPutStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    public static boolean isExsit(String name) {
        String jsonFilesStoreDir = AppStoreApplication.getInstance().getDir("jsons", Context.MODE_PRIVATE).getAbsolutePath();
        File jsonDataFile = new File(jsonFilesStoreDir + File.separator + name);
        return jsonDataFile.exists();
    }

    public static boolean isCacheExpire(String name) {
        String jsonFilesStoreDir = AppStoreApplication.getInstance().getDir("jsons", Context.MODE_PRIVATE).getAbsolutePath();
        File jsonDataFile = new File(jsonFilesStoreDir + File.separator + name);

        // cache lifetime: 8 hours
        return System.currentTimeMillis() - jsonDataFile.lastModified() > 28800000L;
    }

    public static JSONObject getJsonData(String name) {
        String jsonFilesStoreDir = AppStoreApplication.getInstance().getDir("jsons", Context.MODE_PRIVATE).getAbsolutePath();
        File jsonDataFile = new File(jsonFilesStoreDir + File.separator + name);
        BufferedReader reader = null;
        try {

            if (jsonDataFile.exists()) {
                StringBuffer stringBuffer = new StringBuffer();
                reader = new BufferedReader(new FileReader(jsonDataFile));
                String tempString = null;
                // Lines are joined without separators; JSON needs no line breaks between tokens.
                while((tempString = reader.readLine()) != null) {
                    stringBuffer.append(tempString);
                }
                if (stringBuffer.toString() == null) {
                    jsonDataFile.delete();
                }
                // Parsing errors are caught below, so a missing, unreadable or malformed file
                // yields null rather than an exception.
                return new JSONObject(stringBuffer.toString());

            }else {
                return null;
            }
        } catch (Exception e1) {
            return null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
