package com.eldelor.eldelor.views.popups;

import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.eldelor.eldelor.EldelorActivity;
import com.eldelor.eldelor.R;
import com.eldelor.eldelor.controller.Requester;
import com.eldelor.eldelor.data.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shown once a consult request is paid for. The request was never posted, so this posts it with
 * the payment's ref id; once the server has it, the stored unpaid request is cleared. On failure
 * it stays stored and the next start posts it again.
 */
public class PaymentDonePopupView extends PopupView implements Requester.ResponseWaiter, View.OnClickListener {
    private final TextView message;

    public PaymentDonePopupView(View root, Request request, String refID) {
        super(root, R.layout.message_popup_layout);
        message = (TextView) findViewById(R.id.popup_message);
        message.setText(getContext().getString(R.string.payment_done, refID));
        findViewById(R.id.popup_cancel).setVisibility(View.GONE);
        findViewById(R.id.popup_ok).setOnClickListener(this);
        JSONObject json = new JSONObject();
        try {
            json.put("body", request.body);
            json.put("category", request.category.id);
            json.put("no_need", true);
            json.put("type", request.type);
            json.put("ref_id", refID);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        request(new com.eldelor.eldelor.controller.Request(
                com.eldelor.eldelor.controller.Request.POST, "client/requests/", null, this, json));
    }

    @Override
    public void onSuccess(int status, int id) {
        PreferenceManager.getDefaultSharedPreferences(getContext()).edit()
                .remove(EldelorActivity.UNPAID_REQUEST)
                .remove(EldelorActivity.UNPAID_REQUEST_REF_ID)
                .apply();
        message.setText(R.string.payment_request_sent);
    }

    @Override
    public void onFailure(int status, int id) {
        message.setText(R.string.payment_request_failed);
    }

    @Override
    public void onClick(View v) {
        close();
    }
}
