/*
 * Collects the body pairs for a signed request; subclasses supply the access set and fill the
 * three protected strings.
 */
package com.gardatra.mobilewoniu.session.base;

import com.cyrorel.net.http.HttpPair;
import com.cyrorel.net.http.HttpSession;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the signed JSON requests (MSHttpSession): the pairs of the body in the order added, the
 * access set, and the signature with the captcha answer (verityCode, verityUuid) when there is one.
 */
public abstract class BillingHttpSession2 extends HttpSession {
    private final List<HttpPair> billingPairList = new ArrayList<>();
    protected String verifyStr;
    protected String verityCode;
    protected String verityUuid;

    public void addBillingPair(String name, String value) {
        // Pairs with a null name or value are dropped without notice; duplicates are kept in the
        // order added.
        if (name != null && value != null) {
            billingPairList.add(new HttpPair(name, value));
        }
    }

    public List<HttpPair> getBillingPairList() {
        // Returns the live list, so a caller can change the pairs that will be sent.
        return billingPairList;
    }

    public abstract BillingSecurity getSecurity();

    public String getVerifyStr() {
        return verifyStr;
    }
}
