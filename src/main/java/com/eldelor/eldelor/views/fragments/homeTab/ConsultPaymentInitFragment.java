/*
 * Shows a consult request's price and type, then starts a ZarinPal payment for it. fetch sends two
 * GET requests, one for payment details and one for the user's data. onSuccess tells the two
 * replies apart by request ID and keeps the content hidden until both have arrived. Tapping pay
 * builds a PaymentRequest from the fetched merchant ID, the price and the phone number. If the
 * gateway accepts the request, the consult request is saved to default SharedPreferences under the
 * "unpaid request" keys before the gateway intent is launched, so NewHomeFragment can finish the
 * flow when the app is reopened.
 */
package com.eldelor.eldelor.views.fragments.homeTab;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.eldelor.eldelor.R;
import com.eldelor.eldelor.controller.Requester;
import com.eldelor.eldelor.data.PaymentDetails;
import com.eldelor.eldelor.data.Request;
import com.eldelor.eldelor.data.RequestType;
import com.eldelor.eldelor.data.UserData;
import com.eldelor.eldelor.views.fragments.MyFragment;
import com.eldelor.eldelor.views.myViews.LoadingView;
import com.eldelor.eldelor.views.myViews.RoundCornerButton;
import com.zarinpal.ewallets.purchase.OnCallbackRequestPaymentListener;
import com.zarinpal.ewallets.purchase.PaymentRequest;
import com.zarinpal.ewallets.purchase.ZarinPal;

import java.util.ArrayList;

public class ConsultPaymentInitFragment extends MyFragment implements View.OnClickListener, Requester.ObjectWaiter {

    /**
     * Argument key under which the caller must put the serializable Request; initialArguments
     * casts whatever is stored there.
     */
    public static final String REQUEST = "request";
    private LoadingView loadingView;
    private View contentView;
    private int requestID;
    private int userDataID;
    private PaymentDetails details;
    /**
     * Counts the successful replies in the current fetch. The content is shown when it reaches 2,
     * one reply per request, whatever order they arrive in.
     */
    private int responseCount;
    private Request consultRequest;
    private UserData userData;
    private RoundCornerButton pay;
    private TextView type;
    private TextView price;

    @Override
    public int getLayoutID() {
        return R.layout.consult_payment_init_fragment;
    }

    @Override
    public void initialViews() {
        loadingView = new LoadingView(findViewById(R.id.consult_payment_init_loading));
        contentView = findViewById(R.id.consult_payment_init_content);

        //initial empty loading to load data
        contentView.setVisibility(View.GONE);
        loadingView.setState(LoadingView.LOADING);

        pay = new RoundCornerButton(findViewById(R.id.consult_payment_init_payment),
            R.drawable.icon_basic_16_arrow, R.string.pay);

        type = (TextView) findViewById(R.id.consult_payment_init_type);
        price = (TextView) findViewById(R.id.consult_payment_init_price);

    }

    @Override
    public void setListeners() {
        pay.setOnClickListener(this);
    }

    @Override
    public void postActions() {
        getEldelorActivity().setTitle(R.string.pay);
    }

    @Override
    public void initialArguments() {
        consultRequest = (Request) getArguments().getSerializable(REQUEST);
    }

    @Override
    public void fetch() {
        // Reset so that a retry after an error counts both fresh replies again, instead of adding
        // to an earlier partial count.
        responseCount = 0;
        com.eldelor.eldelor.controller.Request request = new com.eldelor.eldelor.controller.Request(
                com.eldelor.eldelor.controller.Request.GET,
            "payment_details/", PaymentDetails.class, this);
        com.eldelor.eldelor.controller.Request userDataRequest = new com.eldelor.eldelor.controller.Request(
                com.eldelor.eldelor.controller.Request.GET,
            "client/user_data/", UserData.class, this);

        // Both replies come back through the same onSuccess callback, so these IDs are the only
        // way to route each payload to the right field.
        requestID = request.getID();
        userDataID = userDataRequest.getID();

        request(request);
        request(userDataRequest);
    }

    @Override
    public void itemSelected(int position) {

    }

    @Override
    public ArrayList<String> getOptions() {
        return null;
    }

    @Override
    public void onClick(View v) {
        // The button wrapper is compared through its root view, since that is the View the click
        // listener reports.
        if (v == pay.getRootView()) {
            pay();
        }
    }

    /**
     * Depends on details and userData being set, which the hidden content guarantees until both
     * replies have arrived.
     */
    private void pay() {
        // The button stays in its loading state until the gateway callback below clears it,
        // whatever the outcome.
        pay.setLoading(true);
        ZarinPal purchase = ZarinPal.getPurchase(getContext());
        PaymentRequest payment = ZarinPal.getPaymentRequest();

        payment.setMerchantID(details.merchant_id);
        int price;
        // This follows the same rule as the price shown in onSuccess, so the amount charged
        // matches what was displayed. A Telegram consult uses telegram_price and any other type
        // uses phone_price.
        if (consultRequest.type == RequestType.TYPE_CONSULT_TELEGRAM) {
            price = details.telegram_price;
        } else {
            price = details.phone_price;
        }
        payment.setAmount(price);
        payment.setDescription("پرداخت هزینه مشاوره تلفنی عریضه");
        payment.setCallbackURL("eldelor://app");
        // The phone number comes from the user_data reply, not from the consult request.
        payment.setMobile(userData.phone_number);

        purchase.startPayment(payment, new OnCallbackRequestPaymentListener() {
            @Override
            public void onCallbackResultPaymentRequest(int status, String authority,
                                                       Uri paymentGatewayUri, Intent intent) {
                pay.setLoading(false);
                // Only status 100 is taken as the gateway accepting the request; any other status
                // shows a retry toast and saves nothing.
                if (status == 100) {
                    SharedPreferences sharedPreferences = PreferenceManager.
                        getDefaultSharedPreferences(getContext());
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    // Written before leaving the app so that NewHomeFragment.finishedLoading can
                    // rebuild the Request (body, type, category id and name) and confirm the
                    // payment when the app is reopened.
                    editor.putBoolean("unpaid request", true);
                    editor.putInt("unpaid request category",
                        consultRequest.category.id);
                    editor.putString("unpaid request category name",
                        consultRequest.category.name);
                    editor.putString("unpaid request body",
                        consultRequest.body);
                    editor.putInt("unpaid request type",
                        consultRequest.type);
                    editor.apply();
                    // The intent returned by the gateway callback is launched as is, leaving this
                    // app for the payment page.
                    startActivity(intent);
                } else {
                    Toast.makeText(getContext(), "برقراری ارتباط با سرور پرداخت " +
                        "موفق نبود، لطفا دوباره تلاش کنید.", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    public void onSuccess(int statusCode, int id, Object object) {
        if (statusCode == 200) {
            if (id == requestID) {
                details = (PaymentDetails) object;
                // Wrapped in RequestType so that its toString supplies the label shown in the type
                // view.
                RequestType type = new RequestType(consultRequest.type);
                String priceText;
                if (type.type == RequestType.TYPE_CONSULT_TELEGRAM) {
                    priceText = details.telegram_price + " تومان";
                } else {
                    priceText = details.phone_price + " تومان";
                }
                price.setText(priceText);
                // The qualifier is needed because the local RequestType named type hides the
                // TextView field here.
                this.type.setText(type.toString());
                responseCount++;
            } else if (id == userDataID) {
                userData = (UserData) object;
                responseCount++;
            }
            // Checked after either reply, so the content appears on whichever reply arrives
            // second.
            if (responseCount == 2) {
                loadingView.setState(LoadingView.DONE);
                contentView.setVisibility(View.VISIBLE);
            }
        } else {
            // A reply with a status other than 200 is shown through the loading view, and tapping
            // it reruns the whole fetch, which resends both requests.
            loadingView.setState(statusCode);
            loadingView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fetch();
                }
            });
        }
    }

    @Override
    public void onFailure(int statusCode, int id) {
        // A transport failure of either request takes the same path as a reply whose status isn't
        // 200.
        loadingView.setState(statusCode);
        loadingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fetch();
            }
        });
    }
}
