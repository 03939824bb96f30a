/*
 * Holds the outcome of one HttpSession's exchange. A result starts out successful, fail switches
 * it to failure and records the HttpError, and setArgs attaches extra values; both return this so
 * they can be chained.
 */
package com.cyrorel.net;

public class HttpResult {

	private boolean success = true;
	private HttpError error;
	private Object[] args;
	private HttpSession session;

	@SuppressWarnings("serial")
	public static class HttpError extends RuntimeException {
		private int code;
		private String detailMessage;

		public HttpError(int code, String detailMessage) {
			this.code = code;
			this.detailMessage = detailMessage;
		}

		public int getCode() {
			return code;
		}

		/**
		 * Overridden because the constructor never passes detailMessage to RuntimeException, so
		 * the inherited message stays null.
		 */
		@Override
		public String getMessage() {
			return detailMessage;
		}

	}

	public HttpResult(HttpSession session) {
		this.session = session;
	}

	protected HttpResult fail(HttpError error) {
		this.success = false;
		this.error = error;
		return this;
	}

	protected HttpResult setArgs(Object... o) {
		this.args = o;
		return this;
	}

	public HttpSession getSession() {
		return session;
	}

	public boolean isSuccess() {
		return success;
	}

	public HttpError getError() {
		return error;
	}

	public Object[] getArgs() {
		return args;
	}

}
