/*
 * Same result callback as VerityResultListener, with a VerityManager instance as an extra
 * argument.
 */
package com.cyrorel.verity.listener;

import com.cyrorel.verity.VerityManager;

public interface VerityResultListener1 {

    void onVerityResult(int code, String message, String token, VerityManager verityManager);

}
