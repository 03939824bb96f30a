/*
 * An immutable pair; nulls are not rejected here, though HttpSession's add methods drop them.
 */
package com.cyrorel.net.http;

import org.apache.http.NameValuePair;

/**
 * A name and a value: a request parameter or header, or a response header. It is a NameValuePair,
 * so the com.android.net tasks send the parameters as they are.
 */
public class HttpPair implements NameValuePair {
    private final String name;
    private final String value;

    public HttpPair(String name, String value) {
        this.name = name;
        this.value = value;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        // Joins the two parts with no URL encoding; a null part prints as the text null.
        return name + "=" + value;
    }
}
