/*
 * A mutable record of one progress step, with setters that return this so a step can be built in
 * one expression, as in new HttpProgress().setStatus(FINISH).
 */
package com.android.net;

/**
 * One step of an HttpTask run: START, CONNECT (extra = index of the session), UPLOAD, and the end,
 * FINISH or ERROR (error = what went wrong, extra = the HTTP status for RESPONSE_ERROR).
 */
public class HttpProgress {

    private HttpStatus status;
    private HttpError error;
    /**
     * Stays 0, as error stays null, for any step that never sets it; HttpResult copies all three
     * fields.
     */
    private int extra;

    public HttpStatus getStatus() {
        return status;
    }

    public HttpProgress setStatus(HttpStatus status) {
        this.status = status;
        return this;
    }

    public HttpError getError() {
        return error;
    }

    public HttpProgress setError(HttpError error) {
        this.error = error;
        return this;
    }

    public int getExtra() {
        return extra;
    }

    public HttpProgress setExtra(int extra) {
        this.extra = extra;
        return this;
    }

    public enum HttpStatus {
        START, CONNECT, UPLOAD, FINISH, ERROR
    }

    public enum HttpError {
        RESPONSE_ERROR, CONNECT_FAILED, CONNECT_TIME_OUT, ERROR, OUT_OF_MEMORY
    }
}
