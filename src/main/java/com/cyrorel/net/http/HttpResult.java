/*
 * A snapshot of the end step for one session: the constructor copies status, error and extra, so
 * later changes to the passed progress are not seen.
 */
package com.cyrorel.net.http;

import com.android.net.HttpProgress;

/**
 * The end of one session's request: FINISH (isSuccess) or ERROR with its HttpError (the HTTP
 * status in the extra for RESPONSE_ERROR). It is the engine's HttpProgress, tied to its session.
 */
public class HttpResult extends HttpProgress {
    private final HttpSession httpSession;

    public HttpResult(HttpSession httpSession, HttpProgress progress) {
        this.httpSession = httpSession;
        setStatus(progress.getStatus());
        setError(progress.getError());
        setExtra(progress.getExtra());
    }

    public boolean isSuccess() {
        // Any status other than FINISH counts as failure.
        return getStatus() == HttpStatus.FINISH;
    }

    public HttpSession getHttpSession() {
        return httpSession;
    }

    public HttpError getHttpError() {
        return getError();
    }
}
