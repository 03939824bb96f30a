/*
 * Holds one request and, once a task has run it, that request's reply: address, form pairs,
 * method, header listener, handler, status code, error body and parsed data. Callers fill in the
 * request side. HttpAndroidTask and HttpClientTask call buildSession and defaultHttpMethod, then
 * set the code, the error body and the data. Sessions compare equal by a random id made at
 * construction.
 */
package com.android.net;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class HttpSession {

    private final String sessionId;

    private String address;
    private List<NameValuePair> paramPairList;
    private HttpResponseHandler<?> responseHandler;
    private Object responseData;
    private HttpMethod httpMethod;
    private OnHttpHeaderListener onHttpHeaderListener;
    private int responseCode;
    private InputStream errorInputStream;

    public HttpSession() {
        super();
        // A random UUID, so two sessions with the same address and pairs still count as different
        // in equals.
        sessionId = UUID.randomUUID().toString();
    }

    public String getSessionId() {
        return sessionId;
    }

    /**
     * Hook the tasks call before each request; they send and fill in whatever session it returns.
     */
    public HttpSession buildSession() {
        return this;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void addParamPair(String name, String value) {
        // A pair with a null name or value is dropped silently. Duplicates are kept and sent in
        // the order they were added.
        if (name == null || value == null) {
            return;
        }
        NameValuePair nvp = new BasicNameValuePair(name, value);
        addParamPair(nvp);
    }

    public void addParamPair(NameValuePair nvp) {
        // The list is created on the first pair, so getParamPairList stays null until then, and
        // that null makes defaultHttpMethod choose GET.
        if (paramPairList == null) {
            paramPairList = new ArrayList<NameValuePair>();
        }
        paramPairList.add(nvp);
    }

    public List<NameValuePair> getParamPairList() {
        return paramPairList;
    }

    public HttpResponseHandler<?> getResponseHandler() {
        return responseHandler;
    }

    public void setResponseHandler(HttpResponseHandler<?> responseHandler) {
        this.responseHandler = responseHandler;
    }

    public Object getResponseData() {
        return responseData;
    }

    protected void setResponseData(Object responseData) {
        this.responseData = responseData;
    }

    /**
     * The body a POST sends instead of the form-encoded pairs, or null to send the pairs.
     */
    public String getRequestBody() {
        return null;
    }

    public int getResponseCode() {
        return responseCode;
    }

    protected void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    /**
     * The body of a reply whose status is not 200, or null when there was none.
     */
    public InputStream getErrorInputStream() {
        return errorInputStream;
    }

    /**
     * The tasks hand over the body of a reply whose status is not 200. It is read whole before the
     * connection closes, and its text (UTF-8) also becomes the response data.
     */
    protected void setErrorInputStream(InputStream inputStream) throws IOException {
        // Cleared first so an earlier value does not linger when this reply had no body.
        errorInputStream = null;
        if (inputStream == null) {
            return;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        // Copies in 4096-byte blocks, so a 10000-byte body can arrive as reads of 4096, 4096 and
        // 1808 bytes before read returns -1.
        while ((n = inputStream.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        errorInputStream = new ByteArrayInputStream(out.toByteArray());
        setResponseData(out.toString("utf-8"));
    }

    public HttpMethod getHttpMethod() {
        return httpMethod;
    }

    public void setHttpMethod(HttpMethod httpMethod) {
        this.httpMethod = httpMethod;
    }

    /**
     * The tasks build requests only for GET and POST; the other methods are marked deprecated.
     */
    @SuppressWarnings("deprecation")
    public enum HttpMethod {
        GET, POST, @Deprecated HEAD, @Deprecated OPTIONS, @Deprecated PUT, @Deprecated DELETE, @Deprecated TARCE
    }

    protected void defaultHttpMethod() {
        // A method set by the caller is kept as is; only a null one is chosen here.
        if (getHttpMethod() == null) {
            if (getParamPairList() != null) {
                // if there has http session params default use post method
                setHttpMethod(HttpMethod.POST);
            } else {
                // else use get method
                setHttpMethod(HttpMethod.GET);
            }
        }
    }

    public OnHttpHeaderListener getOnHttpHeaderListener() {
        return onHttpHeaderListener;
    }

    public void setOnHttpHeaderListener(OnHttpHeaderListener onHttpHeaderListener) {
        this.onHttpHeaderListener = onHttpHeaderListener;
    }

    @Override
    public boolean equals(Object o) {
        // Equality rests on the session id alone, not on the address, the pairs or the reply.
        if (o != null && o instanceof HttpSession) {
            HttpSession other = (HttpSession) o;
            if (this.getSessionId().equals(other.getSessionId())) {
                return true;
            }
        }
        return false;
    }

}
