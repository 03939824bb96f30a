/*
 * Callback receiving a verification result as an int code, a message and a token.
 */
package com.cyrorel.verity.listener;

public interface VerityResultListener {

    void onVerityResult(int code, String message, String token);

}
