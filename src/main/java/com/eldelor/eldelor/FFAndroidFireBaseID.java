/*
 * Uploads the new Firebase instance ID token to client/add_device/ when Firebase reports one,
 * through a Requester carrying the stored token header. If authentication fails, it requests a
 * refresh grant; on 200 it installs the new header on this Requester only and posts the upload
 * again. Each outcome is recorded under the preference keys EldelorActivity also reads: 201 as
 * sent, anything else as pending. The ID read in onTokenRefresh is the value every later save
 * writes.
 */
package com.eldelor.eldelor;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.eldelor.eldelor.controller.Request;
import com.eldelor.eldelor.controller.RequestParams;
import com.eldelor.eldelor.controller.Requester;
import com.eldelor.eldelor.data.Token;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

/**
 * Runs when Firebase issues a new instance ID token and uploads it through its own Requester. A
 * failed upload is left under PENDING_REGISTRATION_ID, where EldelorActivity.loginDone picks it up.
 */
public class FFAndroidFireBaseID extends FirebaseInstanceIdService implements RequesterInitializer,Requester.ResponseWaiter,Requester.ObjectWaiter {
    private Requester requester;
    private int requestIdRefreshToken;
    private String newRegistrationID;
    private int requestIdRegistrationID;
    /**
     * These key strings equal EldelorActivity's constants, so both classes share the same
     * preference entries.
     */
    public final    static String SEND_REGISTRATION_ID          = "send_registration_id";
    public final    static String TOKEN_TYPE                    = "token_type";
    public final    static String ACCESS_TOKEN                  = "access_token";
    public final    static String REFRESH_TOKEN                 = "refresh_token";
    public final    static String PENDING_REGISTRATION_ID       ="pending_registration_id";

    @Override
    public void onTokenRefresh() {
        // A new Requester per token refresh; callbacks are routed by comparing request IDs with
        // the two fields.
        requester = new Requester();
        requester.initialRequester(this);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        String accessToken = preferences.getString(ACCESS_TOKEN, null);
        String tokenType = preferences.getString(TOKEN_TYPE, null);
        if (accessToken != null && tokenType != null) {
            requester.setHeader(accessToken, tokenType);
        }
        // The ID captured here is what savePending and saveSend write later, including after a
        // refresh retry.
        newRegistrationID = FirebaseInstanceId.getInstance().getToken();
        RequestParams requestParams = new RequestParams();
        requestParams.put("registration_id", newRegistrationID);
        requestParams.put("platform","Android");
        Request request = new Request(Request.POST, "client/add_device/",null,this,requestParams);
        requestIdRegistrationID = request.getID();
        requester.request(request);
    }

    @Override
    public void authenticationFailure(){
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        String refreshToken =  preferences.getString(REFRESH_TOKEN,null);
        // Without a refresh token the upload cannot be retried here, so the ID is left pending for
        // the next login.
        if(refreshToken == null){
            savePending();
        }else{
            RequestParams requestParams = new RequestParams();
            requestParams.put("refresh_token",refreshToken);
            requestParams.put("client_id","YOUR_CLIENT_ID");
            requestParams.put("client_secret",
                    "YOUR_CLIENT_SECRET");
            requestParams.put("grant_type","refresh_token");
            // Uses the path "token/", whereas EldelorActivity refreshes through "client/token/".
            Request request = new Request(Request.POST, "token/", Token.class,this,requestParams);
            request.setAuthenticated(false);
            requestIdRefreshToken = request.getID();
            requester.request(request);
        }
    }

    @Override
    public Context getContext(){
        // Returns the application context, not the service itself.
        return getApplicationContext();
    }

    @Override
    public void onSuccess(int status, int requestID){
        // 201 marks the ID as sent and drops an earlier pending one. Any other status keeps it
        // pending, including failures forwarded from onFailure.
        if(requestID == requestIdRegistrationID){
            if(status == 201){
                saveSend();
            }else{
                savePending();
            }
        }
    }

    /**
     * Overwrites any earlier pending ID with the current one.
     */
    private void savePending() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(PENDING_REGISTRATION_ID, newRegistrationID);
        editor.apply();
    }

    private void saveSend() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(SEND_REGISTRATION_ID, newRegistrationID);
        editor.remove(PENDING_REGISTRATION_ID);
        editor.apply();
    }

    @Override
    public void onFailure(int status, int requestID){
        if(requestID == requestIdRegistrationID ){
            onSuccess(status,requestID);
        }else if(requestID == requestIdRefreshToken){
            savePending();
        }
    }

    @Override
    public void onSuccess(int status, int requestID, Object object){
        if(requestID == requestIdRefreshToken){
            if(status == 200){
                Token token = (Token)object;
                // The refreshed token is applied only to this Requester's header and is not
                // written to preferences.
                requester.setHeader(token.access_token, token.token_type);
                RequestParams requestParams = new RequestParams();
                requestParams.put("registration_id", newRegistrationID);
                requestParams.put("platform","Android");
                Request request = new Request(Request.POST, "client/add_device/",null,this,requestParams);
                // Replacing the stored ID lets the retry's response be matched in onSuccess.
                requestIdRegistrationID = request.getID();
                requester.request(request);
            }else{
                savePending();
            }
        }
    }
}
