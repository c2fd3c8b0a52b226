/*
 * Reads a whole stream into one String line by line, decoding with the platform default charset.
 */
package com.tornerex.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class IoUtil {

    public static final String readToString(InputStream inputStream) {
        StringBuilder out = new StringBuilder();
        BufferedReader in = new BufferedReader(new InputStreamReader(inputStream));
        try {
            // Every line, including the last, gets a trailing '\n', so "\r\n" endings become '\n';
            // on IOException the text read so far is returned.
            for (String line = in.readLine(); line != null; line = in.readLine()) {
                out.append(line);
                out.append('\n');
            }
        } catch (IOException e) {
            Logger.logException(e);
        }
        return out.toString();
    }

}
