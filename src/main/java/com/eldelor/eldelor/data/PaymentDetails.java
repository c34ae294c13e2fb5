package com.eldelor.eldelor.data;

public class PaymentDetails {

    public String merchant_id;
    public int telegram_price;
    public int phone_price;
}
