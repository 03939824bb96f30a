/*
 * Runs a batch of HttpSession requests on the AsyncTask background thread through
 * HttpURLConnection, in array order. For each session it opens a connection for GET or POST and
 * applies the listener's headers and the 15-second limits. It writes the POST body after
 * connecting, then reads the status, headers and body. Status codes and reply data are stored on
 * the session. The first non-200 status, connection failure, timeout or other exception returns an
 * ERROR progress and skips the rest, and when all succeed it returns FINISH for HttpTask to
 * report.
 */
package com.android.net;

import android.util.Log;

import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;

public class HttpClientTask extends HttpTask {

    private static final String TAG = HttpClientTask.class.getName();

    @Override
    protected HttpProgress doInBackground(HttpSession... params) {
        // Stored for HttpTask.onPostExecute, which passes these sessions to the callback listener.
        this.params = params;
        for (int i = 0; i < params.length; i++) {
            // Cancellation is checked between sessions. Breaking out returns FINISH, which
            // AsyncTask delivers to onCancelled instead of onPostExecute.
            if (isCancelled()) {
                break;
            }
            HttpSession param = params[i];
            param = param.buildSession();
            HttpURLConnection httpConnection = null;
            try {
                // The extra carries the index of the session about to connect.
                publishProgress(new HttpProgress().setStatus(HttpProgress.HttpStatus.CONNECT).setExtra(i));
                // build http method
                param.defaultHttpMethod();
                // build http request parameters
                String address = param.getAddress();
                // Only GET and POST open a connection. For any other method httpConnection stays
                // null, so setting the timeout throws and the batch ends with ERROR.
                if (param.getHttpMethod() == HttpSession.HttpMethod.GET) {
                    String query = "";
                    if (param.getParamPairList() != null) {
                        // Pairs q=a b and n=1 give ?q=a+b&n=1 after the address.
                        query = "?" + URLEncodedUtils.format(param.getParamPairList(), "utf-8");
                    }
                    Log.i(TAG + ":request", address + query);
                    httpConnection = (HttpURLConnection) new URL(address + query).openConnection();
                    httpConnection.setRequestMethod("GET");
                    httpConnection.setDoOutput(false);
                    httpConnection.setDoInput(true);
                } else if (param.getHttpMethod() == HttpSession.HttpMethod.POST) {
                    Log.i(TAG + ":request", address);
                    // Without a body of its own, POST means the pair list was set.
                    // defaultHttpMethod chooses POST only when the list is non-null.
                    if (param.getRequestBody() != null) {
                        Log.v(TAG + ":requestBody", param.getRequestBody());
                    } else {
                        for (NameValuePair nvp : param.getParamPairList()) {
                            Log.v(TAG + ":requestParams", nvp.getName() + "=" + nvp.getValue());
                        }
                    }
                    httpConnection = (HttpURLConnection) new URL(address).openConnection();
                    httpConnection.setRequestMethod("POST");
                    // setDoOutput(true) is what allows the getOutputStream call below, and it must
                    // be set before connect.
                    httpConnection.setDoOutput(true);
                    httpConnection.setDoInput(true);
                }
                // Both limits are in milliseconds: 15 seconds to connect, and 15 seconds of
                // silence while reading.
                httpConnection.setConnectTimeout(15000);
                httpConnection.setReadTimeout(15000);
                // add http header
                if (param.getOnHttpHeaderListener() != null) {
                    Map<String, String> headerMap = param.getOnHttpHeaderListener()
                            .onHttpHeaderRequest();
                    if (headerMap != null) {
                        for (String name : headerMap.keySet()) {
                            String value = headerMap.get(name);
                            // setRequestProperty replaces any value already set under the same
                            // name, so each name gets one header value. A null map adds none.
                            httpConnection.setRequestProperty(name, value);
                        }
                    }
                }
                // execute request
                httpConnection.connect();
                if (param.getHttpMethod() == HttpSession.HttpMethod.POST) {
                    HttpProgress progress = new HttpProgress();
                    progress.setStatus(HttpProgress.HttpStatus.UPLOAD);
                    publishProgress(progress);
                    OutputStreamWriter outputWriter = null;
                    try {
                        outputWriter = new OutputStreamWriter(httpConnection.getOutputStream(),
                                "utf-8");
                        // A session with its own body (JSON) sends it as is; its headers name
                        // the content type.
                        String body = param.getRequestBody();
                        // With no body of its own, the session sends its pairs in the same
                        // form-encoded text a GET query carries, without the leading question
                        // mark.
                        outputWriter.write(body != null ? body
                                : URLEncodedUtils.format(param.getParamPairList(), "utf-8"));
                        outputWriter.flush();
                    } finally {
                        if (outputWriter != null) {
                            // Closing the writer also closes the request stream, which completes
                            // the body before the status is read.
                            outputWriter.close();
                        }
                    }
                }
                // This check comes after the upload but before the reply is read. A cancel here
                // skips the response, and finally still disconnects.
                if (isCancelled()) {
                    break;
                }
                // getResponseCode waits for and parses the status line, so a read timeout shows up
                // here as SocketTimeoutException.
                int code = httpConnection.getResponseCode();
                Log.v(TAG + ":responseCode", String.valueOf(code));
                param.setResponseCode(code);
                // Any status other than 200 stops the batch. The code is carried in the extra, and
                // the session keeps the error body.
                if (code != HttpURLConnection.HTTP_OK) {
                    // getErrorStream is null when the server sent no body, which leaves the
                    // session's error stream null and its data unchanged.
                    param.setErrorInputStream(httpConnection.getErrorStream());
                    HttpProgress progress = new HttpProgress();
                    progress.setStatus(HttpProgress.HttpStatus.ERROR);
                    progress.setError(HttpProgress.HttpError.RESPONSE_ERROR);
                    progress.setExtra(code);
                    // Returning inside the try still runs finally, so the connection is
                    // disconnected; later sessions are not sent.
                    return progress;
                }
                // read response header
                if (param.getOnHttpHeaderListener() != null) {
                    // Headers reach the listener only on a 200 reply, and each name maps to a list
                    // of values.
                    Map<String, List<String>> headerListMap = httpConnection.getHeaderFields();
                    Map<String, String> headerMap = new HashMap<String, String>();
                    for (String name : headerListMap.keySet()) {
                        String value = headerListMap.get(name).toString();
                        // strip the surrounding brackets of the list's string form
                        value = value.substring(1, value.length() - 1);
                        headerMap.put(name, value);
                    }
                    param.getOnHttpHeaderListener().onHttpHeaderResponse(headerMap);
                }
                // read response body
                if (param.getResponseHandler() == null) {
                    // A session without its own handler gets one that returns the body as a
                    // String, and keeps it.
                    param.setResponseHandler(new ResponseHandlerString());
                }
                InputStream inputStream = null;
                Object responseData;
                try {
                    inputStream = httpConnection.getInputStream();
                    // handlerResponse, the stream-based side of the handler, reads from the
                    // connection's body. The stream is closed below even if it throws.
                    responseData = param.getResponseHandler().handlerResponse(inputStream);
                } finally {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                }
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
                if (httpConnection != null) {
                    // Releases the connection after every session, whether it succeeded or not.
                    httpConnection.disconnect();
                }
            }
        }
        // Reached when every session got a 200 reply, or when a cancel broke the loop.
        return new HttpProgress().setStatus(HttpProgress.HttpStatus.FINISH);
    }

}
