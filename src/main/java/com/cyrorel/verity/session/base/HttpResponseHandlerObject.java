/*
 * Converts a response body into a UTF-8 String when it looks like JSON, and otherwise decodes it
 * as a Bitmap, so callers must check the type of the returned object.
 */
package com.cyrorel.verity.session.base;

import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.cyrorel.net.http.HttpResponseHandler;

public class HttpResponseHandlerObject implements HttpResponseHandler<Object> {

    @Override
    public Object handleResponse(byte[] data) throws Exception {
        Object object;
        if (isJson(data)) {
            object = new String(data, "utf-8");
        } else {
            // decodeByteArray returns null when the bytes are not a decodable image, so the result
            // can be null.
            object = BitmapFactory.decodeByteArray(data, 0, data.length);
        }
        return object;
    }

    private boolean isJson(byte[] data) {
        boolean result = false;
        try {
            String responseJson = new String(data, "utf-8");
            if (!TextUtils.isEmpty(responseJson)) {
                // Only the first and last characters are checked, with no trimming. "{...}" or
                // "[...]" counts as JSON, but a body with trailing whitespace goes to the bitmap
                // decoder.
                if (responseJson.startsWith("{") && responseJson.endsWith("}")) {
                    result = true;
                } else if (responseJson.startsWith("[") && responseJson.endsWith("]")) {
                    result = true;
                }
            }
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
        return result;
    }
}
