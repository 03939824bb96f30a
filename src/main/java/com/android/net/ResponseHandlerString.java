/*
 * Reads a reply body fully into a String, either from an Apache HttpResponse or from a raw stream.
 */
package com.android.net;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.util.EntityUtils;

public class ResponseHandlerString implements HttpResponseHandler<String> {

    @Override
    public String handleResponse(HttpResponse response) throws ParseException, IOException {
        // EntityUtils uses the charset the entity declares and falls back to UTF-8 only when none
        // is given.
        return EntityUtils.toString(response.getEntity(), "utf-8");
    }

    @Override
    public String handlerResponse(InputStream inputStream) throws IOException {
        BufferedReader bufferedReader = null;
        try {
            // InputStreamReader without a charset decodes with the platform default, and closing
            // the reader in finally also closes the stream.
            bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            char[] buffer = new char[4096];
            int count;
            StringBuilder response = new StringBuilder();
            while ((count = bufferedReader.read(buffer)) != -1) {
                // Read in blocks, not lines, so the line breaks stay as the body has them.
                response.append(buffer, 0, count);
            }
            return response.toString();
        } finally {
            if (bufferedReader != null) {
                bufferedReader.close();
            }
        }
    }
}
