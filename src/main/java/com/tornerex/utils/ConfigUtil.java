/*
 * Chooses the server host and connection scheme at startup and stores them through
 * SharedPreferencesUtil. Release builds use a fixed host over https. Other builds read hosts.conf
 * from app storage, copying the bundled asset there the first time, so edits to the stored copy
 * survive later runs.
 */
package com.tornerex.utils;

import android.content.Context;

import com.tornerex.Config;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;

public final class ConfigUtil {

    public static void init(Context aContext) {

        if (Config.isRelease()) {
            useDefaultHosts();
        } else {
            loadHostsConfig(aContext);
        }
    }

    private static void useDefaultHosts() {
        SharedPreferencesUtil.setHost("auctions.example");
        SharedPreferencesUtil.setConnectionScheme("https");
    }

    private static void loadHostsConfig(Context aContext) {

        File file = new File(aContext.getFilesDir().getPath() + "/hosts.conf");

        // Copy the bundled hosts file into app storage on first run
        if (!file.exists()) {
            try {
                InputStream in = aContext.getAssets().open("hosts.conf");
                String fileString = IoUtil.readToString(in);

                PrintStream out = new PrintStream(new FileOutputStream(file));
                out.print(fileString);
                in.close();
                out.close();
            } catch (IOException ioe) {
                // The defaults are stored, but the read below still runs; it then fails to open
                // the missing file and stores the defaults again.
                useDefaultHosts();
            }
        }

        BufferedReader reader = null;

        try {

            FileInputStream fileStream = new FileInputStream(file);
            reader = new BufferedReader(new InputStreamReader(fileStream, "UTF-8"));

            String line = reader.readLine();
            while (line != null) {

                line = line.trim();

                // "host" is checked first, so a line mentioning both words sets the host. The
                // value is everything after the first "="; with no "=", indexOf gives -1 and the
                // whole line is stored. Later matching lines override earlier ones.
                if (line.contains("host")) {
                    SharedPreferencesUtil.setHost(line.substring(line.indexOf("=") + 1));
                } else if (line.contains("protocol")) {
                    SharedPreferencesUtil.setConnectionScheme(line.substring(line.indexOf("=") + 1));
                }

                line = reader.readLine();
            }
        } catch (UnsupportedEncodingException uee) {
            Logger.warn(uee);
        } catch (IOException ioe) {
            Logger.error(ioe);
            useDefaultHosts();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ioe) {
                    Logger.warn(ioe);
                }
            }
        }
    }
}
