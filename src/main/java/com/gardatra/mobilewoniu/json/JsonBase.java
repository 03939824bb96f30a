/*
 * Passes the reply text straight to the library parser, so the app's classes can extend one local
 * type.
 */
package com.gardatra.mobilewoniu.json;

/**
 * The app's name for com.cyrorel.verity.response.JsonBase: code (result, code, msgcode, status
 * "success", STATE) and message (msg, message) of a reply.
 */
public class JsonBase extends com.cyrorel.verity.response.JsonBase {

	public JsonBase(String json) {
		super(json);
	}
}
