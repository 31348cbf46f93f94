/*
 * Installs or removes packages by running the pm shell command and judging the outcome from its
 * standard output. Both methods follow the same sequence: start the process, read stdout to its
 * end while logging each line, and mark success if any line contains "success" in any letter case.
 * They then wait for the process to exit, and a finally block closes the streams and destroys the
 * process. IOException and InterruptedException are printed and rethrown to the caller.
 */
package com.lorretec.appstore.download.aidl.utils;

import com.lorretec.appstore.utils.ILog;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ApkDeployPM {

    public final static String TAG = ApkDeployPM.class.getName();

    /**
     * Returns true only when some output line contains "success"; the result comes from the output
     * text alone. The -r flag lets pm replace a package that is already installed.
     */
    public static boolean install(File file) throws IOException, InterruptedException {
        Process proc = null;
        InputStream in = null;
        BufferedReader reader = null;
        boolean ret = false;
        try {
            // Runtime.exec(String) splits the command on whitespace, so the absolute path must
            // contain no spaces if it is to reach pm as one argument.
            proc = Runtime.getRuntime().exec("pm install -r " + file.getAbsolutePath());
            in = proc.getInputStream();
            reader = new BufferedReader(new InputStreamReader(in));
            String line = "";
            // Reading until readLine returns null drains stdout until the process closes it, so
            // waitFor below is reached only after all output is consumed.
            while ((line = reader.readLine()) != null){
                ILog.d("ApkDeployPM", "--------" + line);
                if (line != null && line.toLowerCase().contains("success")) {
                    ret = true;
                }
            }
            proc.waitFor();
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } catch (InterruptedException e) {
            e.printStackTrace();
            throw e;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (proc != null) {
                proc.destroy();
            }
        }
        return ret;
    }

    /**
     * Same sequence as install, using pm uninstall and a package name; the name must contain no
     * whitespace, for the same exec splitting reason.
     */
    public static boolean uninstall(String packageName) throws IOException, InterruptedException {
        Process proc = null;
        InputStream in = null;
        BufferedReader reader = null;
        boolean ret = false;
        try {
            proc = Runtime.getRuntime().exec("pm uninstall " + packageName);
            in = proc.getInputStream();
            reader = new BufferedReader(new InputStreamReader(in));
            String line = "";
            while ((line = reader.readLine()) != null){
                ILog.d("ApkDeployPM", "--------" + line);
                if (line != null && line.toLowerCase().contains("success")) {
                    ret = true;
                }
            }
            proc.waitFor();
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } catch (InterruptedException e) {
            e.printStackTrace();
            throw e;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (proc != null) {
                proc.destroy();
            }
        }
        return ret;
    }
}
