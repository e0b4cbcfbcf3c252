/*
 * Downloads a URL into a named file under the app's private files directory, which is found
 * through the context given at construction.
 */
package com.zenmetor.fileplugin;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public class SettingsFile {

    private final Context context;

    public SettingsFile(Context context) {
        this.context = context;
    }

    /**
     * Fetches downloadurl, taken relative to base_path unless it is a whole URL, and writes it as
     * file in the app's files directory, replacing an earlier copy. A failure is logged, not thrown.
     */
    public void copyFile(String file, String downloadurl, String base_path) {
        try {
            URL url = new URL(base_path == null ? null : new URL(base_path), downloadurl);
            Log.i ("SettingsFile","copyFile " + url + " to " + file);
            // The input is opened first, so a failed fetch creates no file, and try-with-resources
            // closes both streams on every path.
            try (InputStream in = url.openStream();
                 OutputStream out = new FileOutputStream(new File(context.getFilesDir(), file))) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    // Only n bytes are written because the last read may fill just part of the
                    // buffer.
                    out.write(buffer, 0, n);
                }
            }
        } catch (Exception e) {
            Log.e ("SettingsFile","copyFile failed: " + e.toString());
        }
    }
}
