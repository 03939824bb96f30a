/*
 * Runs a batch of HttpSession requests on the AsyncTask background thread through
 * AndroidHttpClient, one session after another in array order. Each session is prepared by
 * buildSession and defaultHttpMethod. It is then turned into a GET with a query string or a POST
 * with a body, sent with headers from its header listener, and given its status code and parsed
 * reply. The first connection failure, timeout, non-200 status or other exception ends the batch
 * with an ERROR progress. When every session succeeds the task returns FINISH, which HttpTask
 * passes to the listeners.
 */
package com.android.net;

import android.net.http.AndroidHttpClient;
import android.util.Log;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.entity.StringEntity;
import org.apache.http.params.CoreConnectionPNames;

public class HttpAndroidTask extends HttpTask {

    private static final String TAG = HttpAndroidTask.class.getName();

    @Override
    protected HttpProgress doInBackground(HttpSession... params) {
        // Kept so HttpTask.onPostExecute can hand the same sessions, now holding their replies, to
        // the callback listener.
        this.params = params;
        for (int i = 0; i < params.length; i++) {
            // Cancellation is checked before each session. Leaving the loop falls through to the
            // FINISH return, and AsyncTask then routes that result to onCancelled, not
            // onPostExecute.
            if (isCancelled()) {
                break;
            }
            HttpSession param = params[i];
            // From here on, the session that buildSession returns is the one sent and filled in.
            param = param.buildSession();
            AndroidHttpClient httpClient = null;
            HttpUriRequest httpUriRequest;
            try {
                // The extra is the session's index, so a progress listener can tell which member
                // of the batch is connecting.
                publishProgress(new HttpProgress().setStatus(HttpProgress.HttpStatus.CONNECT).setExtra(i));
                // build http method
                param.defaultHttpMethod();
                // build http request parameters
                httpUriRequest = null;
                String address = param.getAddress();
                // Only GET and POST build a request. Any other method leaves httpUriRequest null,
                // so adding headers or executing fails and the batch ends with ERROR.
                if (param.getHttpMethod() == HttpSession.HttpMethod.GET) {
                    String query = "";
                    if (param.getParamPairList() != null) {
                        // For pairs q=a b and n=1 this yields ?q=a+b&n=1, which is appended to the
                        // address as given.
                        query = "?" + URLEncodedUtils.format(param.getParamPairList(), "utf-8");
                    }
                    Log.i(TAG + ":request", address + query);
                    httpUriRequest = new HttpGet(address + query);
                } else if (param.getHttpMethod() == HttpSession.HttpMethod.POST) {
                    Log.i(TAG + ":request", address);
                    httpUriRequest = new HttpPost(address);
                    String body = param.getRequestBody();
                    // A POST set explicitly with neither a body nor pairs throws
                    // NullPointerException in the else branch, and the generic catch reports it as
                    // ERROR.
                    if (body != null) {
                        // A session with its own body (JSON) sends it as is; its headers name the
                        // content type.
                        Log.v(TAG + ":requestBody", body);
                        ((HttpPost) httpUriRequest).setEntity(new StringEntity(body, "utf-8"));
                    } else {
                        // Without a body of its own, POST means the pair list was set.
                        // defaultHttpMethod chooses POST only when the list is non-null.
                        for (NameValuePair nvp : param.getParamPairList()) {
                            Log.v(TAG + ":requestParams", nvp.getName() + "=" + nvp.getValue());
                        }
                        ((HttpPost) httpUriRequest).setEntity(new UrlEncodedFormEntity(param
                                .getParamPairList(), "utf-8"));
                    }
                }
                // add http header
                if (param.getOnHttpHeaderListener() != null) {
                    Map<String, String> headerMap = param.getOnHttpHeaderListener()
                            .onHttpHeaderRequest();
                    if (headerMap != null) {
                        // Each map entry becomes one request header; a null or empty map adds
                        // none.
                        for (String name : headerMap.keySet()) {
                            String value = headerMap.get(name);
                            httpUriRequest.addHeader(name, value);
                        }
                    }
                }
                // execute request
                httpClient = AndroidHttpClient.newInstance("");
                // Both limits are in milliseconds: 15 seconds to open the connection, and 15
                // seconds of silence while reading before a timeout is thrown.
                httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 15000);
                httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 15000);
                // The client made for this session is closed in finally whatever happens, so each
                // session uses and releases its own client.
                HttpResponse httpResponse = httpClient.execute(httpUriRequest);
                // A cancel during the request is noticed only after execute returns, and the
                // response is then left unread.
                if (isCancelled()) {
                    break;
                }
                int code = httpResponse.getStatusLine().getStatusCode();
                Log.v(TAG + ":responseCode", String.valueOf(code));
                param.setResponseCode(code);
                // Any status other than 200, including other 2xx codes, stops the batch. The code
                // is carried in the extra, and the session keeps the error body.
                if (code != HttpStatus.SC_OK) {
                    // A reply without an entity leaves the error stream null and the response data
                    // unchanged.
                    param.setErrorInputStream(httpResponse.getEntity() == null ? null
                            : httpResponse.getEntity().getContent());
                    HttpProgress progress = new HttpProgress();
                    progress.setStatus(HttpProgress.HttpStatus.ERROR);
                    progress.setError(HttpProgress.HttpError.RESPONSE_ERROR);
                    progress.setExtra(code);
                    // Returning from inside the try still runs the finally block. Sessions after
                    // this one are not sent, while earlier ones keep their data.
                    return progress;
                }
                // read response header
                if (param.getOnHttpHeaderListener() != null) {
                    // Response headers reach the listener only for a 200 reply. A name sent more
                    // than once keeps only its last value in the map.
                    Header[] headers = httpResponse.getAllHeaders();
                    Map<String, String> headerMap = new HashMap<String, String>();
                    for (Header header : headers) {
                        headerMap.put(header.getName(), header.getValue());
                    }
                    param.getOnHttpHeaderListener().onHttpHeaderResponse(headerMap);
                }
                // read response body
                if (param.getResponseHandler() == null) {
                    // A session without a handler of its own is given one that returns the body as
                    // a String, and it keeps that handler for later reads.
                    param.setResponseHandler(new ResponseHandlerString());
                }
                // handleResponse reads the whole entity through the Apache ResponseHandler side of
                // the handler.
                Object responseData = param.getResponseHandler().handleResponse(httpResponse);
                if (responseData instanceof String) {
                    Log.v(TAG + ":response", (String) responseData);
                }
                param.setResponseData(responseData);
            } catch (UnknownHostException e) {
                HttpProgress progress = new HttpProgress();
                progress.setStatus(HttpProgress.HttpStatus.ERROR);
                progress.setError(HttpProgress.HttpError.CONNECT_FAILED);
                return progress;
            } catch (HttpHostConnectException e) {
                HttpProgress progress = new HttpProgress();
                progress.setStatus(HttpProgress.HttpStatus.ERROR);
                progress.setError(HttpProgress.HttpError.CONNECT_FAILED);
                return progress;
            } catch (ConnectException e) {
                HttpProgress progress = new HttpProgress();
                progress.setStatus(HttpProgress.HttpStatus.ERROR);
                progress.setError(HttpProgress.HttpError.CONNECT_FAILED);
                return progress;
            } catch (ConnectTimeoutException e) {
                HttpProgress progress = new HttpProgress();
                progress.setStatus(HttpProgress.HttpStatus.ERROR);
                progress.setError(HttpProgress.HttpError.CONNECT_TIME_OUT);
                return progress;
            } catch (SocketTimeoutException e) {
                HttpProgress progress = new HttpProgress();
                progress.setStatus(HttpProgress.HttpStatus.ERROR);
                progress.setError(HttpProgress.HttpError.CONNECT_TIME_OUT);
                return progress;
            } catch (Exception e) {
                e.printStackTrace();
                HttpProgress progress = new HttpProgress();
                progress.setStatus(HttpProgress.HttpStatus.ERROR);
                progress.setError(HttpProgress.HttpError.ERROR);
                return progress;
            } catch (OutOfMemoryError e) {
                HttpProgress progress = new HttpProgress();
                progress.setStatus(HttpProgress.HttpStatus.ERROR);
                progress.setError(HttpProgress.HttpError.OUT_OF_MEMORY);
                return progress;
            } finally {
                if (httpClient != null) {
                    httpClient.close();
                }
            }
        }
        // Reached after every session got a 200 reply, or after a cancel breaks the loop.
        return new HttpProgress().setStatus(HttpProgress.HttpStatus.FINISH);
    }

}
