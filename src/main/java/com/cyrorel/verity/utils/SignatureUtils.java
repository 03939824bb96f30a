/*
 * Concatenates the pieces into one string and hashes it once with MD5, giving 32 lower-case hex
 * digits.
 */
package com.cyrorel.verity.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The accessVerify header of the cloud host, as MSHttpSession signs it: MD5 of the body, the path,
 * the header values in the order of their names (callback and accessVerify left out), the query
 * parameter values in the order of their names, and the key (seed). The method is not signed.
 */
public class SignatureUtils {

    public static String signature(String path, String method, String body, Map<String, String> headers,
                                   Map<String, String> params, String key) {
        StringBuilder builder = new StringBuilder();
        // A null body counts as empty, so a request without a body signs as if its body were
        // empty.
        builder.append(body == null ? "" : body);
        builder.append(path);
        appendSorted(builder, headers);
        appendSorted(builder, params);
        builder.append(key);
        return BillingEncode.MD5(builder.toString());
    }

    private static void appendSorted(StringBuilder builder, Map<String, String> map) {
        // A missing map adds nothing, just as an empty one does.
        if (map == null) {
            return;
        }
        List<String> keys = new ArrayList<>(map.keySet());
        // Natural String order, which is case-sensitive, so upper-case names sort first. Example:
        // headers {b=2, a=1, callback=x} append 1 and then 2.
        Collections.sort(keys);
        for (String name : keys) {
            if (!name.equals("callback") && !name.equals("accessVerify")) {
                builder.append(map.get(name));
            }
        }
    }
}
