/*
 * Callback receiving a verification result as event, result code and message strings.
 */
package com.cyrorel.verity.listener;

public interface VerityNormalResultListener {
    void onVerityResult(String event, String resultCode, String msg);
}
