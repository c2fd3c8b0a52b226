/*
 * Keeps one saved sign-in as a two-line file in the app's private files directory, and empties the
 * cache directory. The credentials file sits outside the cache, so clearCache never removes it.
 * I/O failures are logged and swallowed: a failed save reports nothing, and a failed read returns
 * null.
 */
package com.tornerex.utils;

import android.content.Context;

import com.tornerex.application.TornerexApplication;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The sign-in kept in the app's private files for one-tap sign-in (name and secret), and the
 * file cache. Signing out clears the cache but keeps the sign-in, so one tap signs back in.
 */
public final class FileUtils {

    private static final String CREDENTIALS_FILE = "credentials";

    private FileUtils() {
    }

    private static File credentialsFile() {
        return new File(TornerexApplication.getAppContext().getFilesDir(), CREDENTIALS_FILE);
    }

    /**
     * Name on the first line, secret on the second; a later sign-in replaces the earlier one.
     */
    public static void saveSignInInfo(String name, String secret) {
        OutputStream out = null;
        try {
            // FileOutputStream truncates the file, so each save replaces the earlier one.
            out = new FileOutputStream(credentialsFile());
            out.write((name + "\n" + secret).getBytes("UTF-8"));
        } catch (IOException e) {
            Logger.logException(e);
        } finally {
            close(out);
        }
    }

    public static void saveCredentials(String name, String secret) {
        saveSignInInfo(name, secret);
    }

    /**
     * {name, secret}, or null when none is stored.
     */
    public static String[] readStoredCredentials() {
        File file = credentialsFile();
        if (!file.exists()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            String[] lines = IoUtil.readToString(in).split("\n");
            // split breaks on every newline and drops trailing empty strings, so an empty secret
            // ("name\n" gives one line), or a name or secret holding a newline, yields null.
            return lines.length == 2 ? lines : null;
        } catch (IOException e) {
            Logger.logException(e);
            return null;
        } finally {
            close(in);
        }
    }

    /**
     * Empties the app's cache directory.
     */
    public static void clearCache() {
        Context context = TornerexApplication.getAppContext();
        delete(context.getCacheDir(), false);
    }

    private static void delete(File file, boolean self) {
        File[] children = file.listFiles();
        // listFiles gives null for a plain file or an unreadable directory, which then counts as
        // having no children.
        if (children != null) {
            for (File child : children) {
                // Children go first, since File.delete cannot remove a directory that still has
                // entries.
                delete(child, true);
            }
        }
        // The top call passes false, so the cache directory itself stays and only its contents go.
        if (self) {
            file.delete();
        }
    }

    private static void close(Closeable closeable) {
        // Null when opening the stream failed, so there is nothing to close.
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                Logger.logException(e);
            }
        }
    }
}
