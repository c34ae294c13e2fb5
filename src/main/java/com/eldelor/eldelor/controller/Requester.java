/*
 * Runs each Request as an HTTP call on a shared pool of background threads and hands the outcome
 * back on the main thread. request captures the current Authorization and Version values, open
 * builds the URL, headers and body, read collects the answer text, and deliver picks the waiter
 * callback from the status, the request's objects class and the JSON shape. initialRequester must
 * run before the first request, since it sets the base URL that open prepends and the initializer
 * that deliver calls on a 401. Answers may come back in any order, so waiters match them by id.
 */
package com.eldelor.eldelor.controller;

import android.os.Handler;
import android.os.Looper;

import com.eldelor.eldelor.R;
import com.eldelor.eldelor.RequesterInitializer;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends Requests to the backend named by the server_url setting. Each request runs off the main
 * thread and its answer is handed to the request's waiter on the main thread.
 */
public class Requester {

    /**
     * Each waiter's failure status is the HTTP status of a non-2xx answer, NO_CONNECTION when the
     * call itself failed, or 0 when a 2xx answer did not fit the waiter or the objects class.
     */
    public interface ResponseWaiter {
        void onSuccess(int status, int id);

        void onFailure(int status, int id);
    }

    public interface ObjectWaiter {
        void onSuccess(int status, int id, Object result);

        void onFailure(int status, int id);
    }

    public interface ListWaiter {
        void onSuccess(int status, int id, ArrayList<Object> result);

        void onFailure(int status, int id);
    }

    /**
     * hasNext and hasPrevious are true when the page's next or previous field is present and not
     * JSON null.
     */
    public interface PaginationListWaiter {
        void onSuccess(int status, int id, ArrayList<Object> result, boolean hasNext, boolean hasPrevious);

        void onFailure(int status, int id);
    }

    /**
     * The status given to waiters when the server cannot be reached.
     */
    public static final int NO_CONNECTION = -1;

    /**
     * Shared by all Requester instances; threads are created as needed so calls run in parallel,
     * and as daemon threads they do not keep the process alive.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "requester");
        thread.setDaemon(true);
        return thread;
    });

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Gson gson = new Gson();
    private RequesterInitializer initializer;
    private String baseUrl;
    private String authorization;
    private int version;

    public void initialRequester(RequesterInitializer initializer) {
        this.initializer = initializer;
        baseUrl = initializer.getContext().getString(R.string.server_url);
    }

    /**
     * Authenticated requests then carry "Authorization: tokenType accessToken".
     */
    public void setHeader(String accessToken, String tokenType) {
        authorization = tokenType + " " + accessToken;
    }

    public void clearHeader() {
        authorization = null;
    }

    /**
     * The API version the server reported; later requests carry it in the Version header.
     */
    public void setVersion(int version) {
        this.version = version;
    }

    public void request(final Request request) {
        // Token and version are read on the caller's thread when the request is queued, so a later
        // setHeader, clearHeader or setVersion does not change a call already waiting.
        final String authorization = request.isAuthenticated() ? this.authorization : null;
        final int version = this.version;
        executor.execute(() -> {
            int status;
            String body = null;
            try {
                HttpURLConnection connection = open(request, authorization, version);
                status = connection.getResponseCode();
                // Statuses of 400 and up are read from the error stream, which may be null;
                // deliver ignores the body of any non-2xx status.
                body = read(status >= 400 ? connection.getErrorStream() : connection.getInputStream());
                connection.disconnect();
            } catch (IOException e) {
                // Any I/O failure, from connecting to reading, ends as NO_CONNECTION with a null
                // body.
                status = NO_CONNECTION;
            }
            final int finalStatus = status;
            final String finalBody = body;
            mainHandler.post(() -> deliver(request, finalStatus, finalBody));
        });
    }

    private HttpURLConnection open(Request request, String authorization, int version) throws IOException {
        String url = baseUrl + request.getUrl();
        String body = null;
        String contentType = null;
        // JSON params are checked first; they become a body, which only a POST writes, so a GET
        // sends none of them.
        if (request.getJsonParams() != null) {
            body = request.getJsonParams().toString();
            contentType = "application/json; charset=utf-8";
        } else if (request.getParams() != null) {
            String encoded = request.getParams().encode();
            if (request.getMethod() == Request.GET) {
                // For a GET the encoded pairs join any query already in the url: cities/?q=1 with
                // a=1 becomes the base URL plus cities/?q=1&a=1.
                url += (url.contains("?") ? "&" : "?") + encoded;
            } else {
                body = encoded;
                contentType = "application/x-www-form-urlencoded; charset=utf-8";
            }
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // 10 s to connect and 30 s between reads; a timeout throws an IOException and so reports
        // NO_CONNECTION.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(30000);
        connection.setRequestProperty("Accept", "application/json");
        if (authorization != null)
            connection.setRequestProperty("Authorization", authorization);
        if (version != 0)
            connection.setRequestProperty("Version", String.valueOf(version));
        if (request.getMethod() == Request.POST) {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            if (contentType != null)
                connection.setRequestProperty("Content-Type", contentType);
            // A POST without params still writes an empty body, with no Content-Type header.
            byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(bytes);
            }
        } else {
            connection.setRequestMethod("GET");
        }
        return connection;
    }

    private static String read(InputStream in) throws IOException {
        if (in == null)
            return null;
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = input.read(buffer)) != -1)
                out.write(buffer, 0, count);
            return out.toString("UTF-8");
        }
    }

    /**
     * A 2xx answer goes to the waiter by its kind and the answer's shape: a page to a
     * PaginationListWaiter, an array to a ListWaiter, an object to an ObjectWaiter, and to a
     * ResponseWaiter when the request names no class. Anything else is a failure.
     */
    @SuppressWarnings("unchecked")
    private void deliver(Request request, int status, String body) {
        Object waiter = request.getWaiter();
        int id = request.getID();
        // Every non-2xx status, including NO_CONNECTION (-1), goes to the waiter's onFailure
        // first; a 401 on an authenticated request is then also reported to the initializer.
        if (status < 200 || status >= 300) {
            fail(waiter, status, id);
            if (status == 401 && request.isAuthenticated())
                initializer.authenticationFailure();
            return;
        }
        Class type = request.getObjectsClass();
        if (type == null) {
            // With no objects class the body is not parsed; only a ResponseWaiter is told of the
            // success.
            if (waiter instanceof ResponseWaiter)
                ((ResponseWaiter) waiter).onSuccess(status, id);
            return;
        }
        try {
            // A null body is parsed as an empty string, which ends in a failure with status 0
            // whether it parses to JSON null or throws.
            JsonElement json = JsonParser.parseString(body == null ? "" : body);
            // The checks run in this order, so a waiter that is several kinds gets a page as a
            // PaginationListWaiter; for example {"results":[...],"next":"x","previous":null} gives
            // hasNext true and hasPrevious false.
            if (waiter instanceof PaginationListWaiter && json.isJsonObject()
                    && json.getAsJsonObject().has("results")) {
                JsonObject page = json.getAsJsonObject();
                ((PaginationListWaiter) waiter).onSuccess(status, id,
                        parseList(page.get("results"), type), isSet(page.get("next")), isSet(page.get("previous")));
            } else if (waiter instanceof ListWaiter && json.isJsonArray()) {
                ((ListWaiter) waiter).onSuccess(status, id, parseList(json, type));
            } else if (waiter instanceof ObjectWaiter && json.isJsonObject()) {
                ((ObjectWaiter) waiter).onSuccess(status, id, gson.fromJson(json, type));
            } else {
                fail(waiter, 0, id);
            }
        } catch (JsonParseException | IllegalStateException e) {
            // An answer that is not the JSON the request expects counts as a failure with status 0.
            fail(waiter, 0, id);
        }
    }

    private ArrayList<Object> parseList(JsonElement array, Class type) {
        ArrayList<Object> list = new ArrayList<>();
        // getAsJsonArray throws IllegalStateException when results is not an array, which deliver
        // turns into a failure with status 0.
        for (JsonElement element : array.getAsJsonArray())
            list.add(gson.fromJson(element, type));
        return list;
    }

    private static boolean isSet(JsonElement element) {
        return element != null && !element.isJsonNull();
    }

    private static void fail(Object waiter, int status, int id) {
        // Only the first matching kind in this order is told, so a waiter that is several kinds
        // gets one onFailure.
        if (waiter instanceof ResponseWaiter)
            ((ResponseWaiter) waiter).onFailure(status, id);
        else if (waiter instanceof ObjectWaiter)
            ((ObjectWaiter) waiter).onFailure(status, id);
        else if (waiter instanceof ListWaiter)
            ((ListWaiter) waiter).onFailure(status, id);
        else if (waiter instanceof PaginationListWaiter)
            ((PaginationListWaiter) waiter).onFailure(status, id);
    }
}
