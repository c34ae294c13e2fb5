/*
 * Stand-in for the ZarinPal SDK's payment request: what is to be paid and where the gateway
 * returns.
 */
package com.zarinpal.ewallets.purchase;

public class PaymentRequest {
    private String merchantID;
    private long amount;
    private String description;
    private String callbackURL;
    private String mobile;

    public void setMerchantID(String merchantID) {
        this.merchantID = merchantID;
    }

    public void setAmount(long amount) {
        this.amount = amount;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setCallbackURL(String callbackURL) {
        this.callbackURL = callbackURL;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    String getCallbackURL() {
        return callbackURL;
    }
}
