/*
 * Lets a Requester owner supply a Context and handle failed authentication.
 */
package com.eldelor.eldelor;

import android.content.Context;

public interface RequesterInitializer {
    void authenticationFailure();
    Context getContext();
}
