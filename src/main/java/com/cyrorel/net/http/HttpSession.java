/*
 * The constructor installs the UTF-8 text handler and a header listener that reads requestHeaders
 * when the request goes out and refills responseHeaders when the reply comes. The engine reads
 * parameters and body through the getParamPairList and getRequestBody overrides. Calling
 * setResponseHandler later replaces the default handler.
 */
package com.cyrorel.net.http;

import com.android.net.OnHttpHeaderListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * The request of the newer screens, run by the com.android.net engine: parameters (form-encoded,
 * or a JSON body with ContentType.JSON), headers, the reply's headers, and a handler that gets the
 * body as bytes (without one the data is the body as UTF-8 text).
 */
public class HttpSession extends com.android.net.HttpSession {

    public enum ContentType {
        JSON
    }

    private final List<HttpPair> requestParams = new ArrayList<HttpPair>();
    private final List<HttpPair> requestHeaders = new ArrayList<HttpPair>();
    private final List<HttpPair> responseHeaders = new ArrayList<HttpPair>();
    private ContentType contentType;
    private String jsonParam;

    public HttpSession() {
        setResponseHandler(new HttpResponseHandler<String>() {
            @Override
            public String handleResponse(byte[] data) throws Exception {
                return new String(data, "utf-8");
            }
        });
        setOnHttpHeaderListener(new OnHttpHeaderListener() {
            @Override
            public void onHttpHeaderResponse(Map<String, String> headerMap) {
                // Cleared first so that a session sent again keeps only the latest reply's
                // headers.
                responseHeaders.clear();
                for (Map.Entry<String, String> header : headerMap.entrySet()) {
                    responseHeaders.add(new HttpPair(header.getKey(), header.getValue()));
                }
            }

            @Override
            public Map<String, String> onHttpHeaderRequest() {
                // LinkedHashMap keeps the order in which headers were added; a repeated name keeps
                // its first position but takes the last value.
                Map<String, String> headerMap = new LinkedHashMap<String, String>();
                for (HttpPair header : requestHeaders) {
                    headerMap.put(header.getName(), header.getValue());
                }
                return headerMap;
            }
        });
    }

    public void addParam(String name, String value) {
        // Null names or values are dropped without error.
        if (name != null && value != null) {
            requestParams.add(new HttpPair(name, value));
        }
    }

    public void addHeader(String name, String value) {
        if (name != null && value != null) {
            requestHeaders.add(new HttpPair(name, value));
        }
    }

    /**
     * The body of a POST with ContentType.JSON.
     */
    public void addJsonParam(String json) {
        // Replaces any earlier JSON text; it is sent only when the content type is also JSON.
        jsonParam = json;
    }

    public void setContentType(ContentType contentType) {
        this.contentType = contentType;
    }

    public List<HttpPair> getRequestParams() {
        return requestParams;
    }

    public List<HttpPair> getResponseHeaders() {
        return responseHeaders;
    }

    /**
     * The engine sends what getRequestParams gives; none means null, so the default method is GET.
     */
    @Override
    public List<NameValuePair> getParamPairList() {
        List<HttpPair> params = getRequestParams();
        if (params == null || params.isEmpty()) {
            return null;
        }
        // A new list is returned, so later addParam calls do not change what the engine has
        // already taken.
        return new ArrayList<NameValuePair>(params);
    }

    @Override
    public String getRequestBody() {
        // Both conditions are needed: a JSON type without addJsonParam, or JSON text with no type,
        // sends no body.
        if (contentType == ContentType.JSON && jsonParam != null) {
            return jsonParam;
        }
        return null;
    }

    public void setResponseHandler(final HttpResponseHandler<?> handler) {
        // Both engine read paths, the whole response and the raw stream, end in handle, so one
        // byte handler serves either.
        setResponseHandler(new com.android.net.HttpResponseHandler<Object>() {
            @Override
            public Object handleResponse(HttpResponse response) throws IOException {
                return handle(EntityUtils.toByteArray(response.getEntity()));
            }

            @Override
            public Object handlerResponse(InputStream inputStream) throws IOException {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                // Reads in 4 KB chunks until the end of the stream, holding the whole body in
                // memory.
                byte[] buffer = new byte[4096];
                int n;
                while ((n = inputStream.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                return handle(out.toByteArray());
            }

            private Object handle(byte[] data) throws IOException {
                try {
                    // A null body reaches the handler as an empty array, so the default handler
                    // yields the empty string.
                    return handler.handleResponse(data == null ? new byte[0] : data);
                } catch (IOException e) {
                    throw e;
                } catch (Exception e) {
                    throw new IOException(e);
                }
            }
        });
    }
}
