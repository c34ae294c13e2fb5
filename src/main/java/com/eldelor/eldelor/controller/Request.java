package com.eldelor.eldelor.controller;

import org.json.JSONObject;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * One call to the backend. method 1 is POST and 2 is GET; url is relative to the server's base
 * URL. objectsClass is what the answer is parsed into, or null when only the status matters. The
 * waiter is one or more of the Requester's waiter interfaces.
 */
public class Request {
    public static final int POST = 1;
    public static final int GET = 2;

    private static final AtomicInteger lastID = new AtomicInteger();

    private final int id = lastID.incrementAndGet();
    private final int method;
    private final String url;
    private final Class objectsClass;
    private Object waiter;
    private RequestParams params;
    private JSONObject jsonParams;
    private boolean authenticated = true;

    public Request(int method, String url, Class objectsClass, Object waiter) {
        this.method = method;
        this.url = url;
        this.objectsClass = objectsClass;
        this.waiter = waiter;
    }

    public Request(int method, String url, Class objectsClass, Object waiter, RequestParams params) {
        this(method, url, objectsClass, waiter);
        this.params = params;
    }

    public Request(int method, String url, Class objectsClass, Object waiter, JSONObject params) {
        this(method, url, objectsClass, waiter);
        this.jsonParams = params;
    }

    /**
     * Unique in the process and never 0.
     */
    public int getID() {
        return id;
    }

    /**
     * An unauthenticated request goes without the Authorization header, and a 401 on it is not
     * reported to the RequesterInitializer.
     */
    public void setAuthenticated(boolean authenticated) {
        this.authenticated = authenticated;
    }

    public void setWaiter(Requester.ResponseWaiter waiter) {
        this.waiter = waiter;
    }

    int getMethod() {
        return method;
    }

    String getUrl() {
        return url;
    }

    Class getObjectsClass() {
        return objectsClass;
    }

    Object getWaiter() {
        return waiter;
    }

    RequestParams getParams() {
        return params;
    }

    JSONObject getJsonParams() {
        return jsonParams;
    }

    boolean isAuthenticated() {
        return authenticated;
    }
}
