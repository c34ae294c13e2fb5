/*
 * Stand-in for the ZarinPal payment gateway SDK, which is not served. It is a billing stand-in:
 * every payment answers unpaid unless a test's own call to setPaidForTest(true) says otherwise.
 * Then the stand-in gateway approves at once and sends the user back to the callback URL with
 * Status=OK and its Authority, which verificationPayment accepts.
 */
package com.zarinpal.ewallets.purchase;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.security.SecureRandom;
import java.util.HashMap;

public class ZarinPal {
    /**
     * The status of a payment request the gateway accepted, and of one it refused.
     */
    private static final int STATUS_OK = 100;
    private static final int STATUS_UNPAID = -1;

    private static boolean paid;
    private static final HashMap<String, PaymentRequest> authorities = new HashMap<>();
    private static final SecureRandom random = new SecureRandom();

    private ZarinPal() {
    }

    public static ZarinPal getPurchase(Context context) {
        return new ZarinPal();
    }

    public static PaymentRequest getPaymentRequest() {
        return new PaymentRequest();
    }

    /**
     * For tests only: whether the stand-in gateway lets payments through.
     */
    public static void setPaidForTest(boolean paid) {
        synchronized (authorities) {
            ZarinPal.paid = paid;
        }
    }

    public void startPayment(PaymentRequest payment, OnCallbackRequestPaymentListener listener) {
        String authority;
        synchronized (authorities) {
            if (!paid) {
                authority = null;
            } else {
                authority = digits(36);
                authorities.put(authority, payment);
            }
        }
        if (authority == null) {
            listener.onCallbackResultPaymentRequest(STATUS_UNPAID, null, null, null);
            return;
        }
        Uri gateway = Uri.parse(payment.getCallbackURL()).buildUpon()
                .appendQueryParameter("Authority", authority)
                .appendQueryParameter("Status", "OK").build();
        listener.onCallbackResultPaymentRequest(STATUS_OK, authority, gateway, new Intent(Intent.ACTION_VIEW, gateway));
    }

    public void verificationPayment(Uri uri, OnCallbackVerificationPaymentListener listener) {
        PaymentRequest payment;
        synchronized (authorities) {
            payment = paid && "OK".equals(uri.getQueryParameter("Status"))
                    ? authorities.get(uri.getQueryParameter("Authority")) : null;
        }
        listener.onCallbackResultVerificationPayment(payment != null, payment == null ? null : digits(10), payment);
    }

    private static String digits(int count) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < count; i++)
            builder.append(random.nextInt(10));
        return builder.toString();
    }
}
