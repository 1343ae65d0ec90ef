/*
 * Singleton HTTP client. get, post and postFile build the request, add RuntimeData's common
 * fields, and queue it on a pool of three threads. There the request is sent with RuntimeData's
 * headers and the reply is parsed by Gson into the given class. deliver then posts the result, or
 * null after any failure, to the main thread, so callbacks can touch views.
 */
package com.app.model.net;

import android.os.Handler;
import android.os.Looper;

import com.app.controller.DataCallback;
import com.app.model.RuntimeData;
import com.app.util.LogUtil;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends requests on a background thread with RuntimeData's headers, parses the JSON answer into
 * the protocol class and hands it to the callback on the main thread (null when the request or
 * the parsing failed).
 */
public class HTTPCaller {
    private static HTTPCaller instance = null;
    /**
     * At most three requests run at once; others wait in the queue.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(3);
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Gson gson = new Gson();

    public static HTTPCaller getInstance() {
        if (instance == null) {
            instance = new HTTPCaller();
        }
        return instance;
    }

    public <T> void get(Class<T> clazz, String url, DataCallback<T> callback) {
        get(clazz, url, null, callback);
    }

    public <T> void get(Class<T> clazz, String url, List<NameValuePair> params, DataCallback<T> callback) {
        // Common fields are added even when params is null, so a GET with no parameters can still
        // get a query.
        String query = encode(withCommonFields(params));
        if (query.length() > 0) {
            // Appends to an existing query: "a?x=1" with "sid=2" gives "a?x=1&sid=2".
            url = url + (url.contains("?") ? "&" : "?") + query;
        }
        request(clazz, url, "GET", null, null, callback);
    }

    public <T> void post(Class<T> clazz, String url, List<NameValuePair> params, DataCallback<T> callback) {
        // The encoded string holds only ASCII after URL encoding, so the default charset gives the
        // same bytes.
        request(clazz, url, "POST", "application/x-www-form-urlencoded", encode(withCommonFields(params)).getBytes(), callback);
    }

    /**
     * Posts the parameters and one file as multipart/form-data.
     */
    public <T> void postFile(Class<T> clazz, String url, List<NameValuePair> params, String fileField,
                             String filePath, DataCallback<T> callback) {
        // The current time makes the boundary unlikely to appear in the parts.
        String boundary = "----qzl" + System.currentTimeMillis();
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            for (NameValuePair pair : withCommonFields(params)) {
                out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + pair.getName()
                        + "\"\r\n\r\n" + (pair.getValue() == null ? "" : pair.getValue()) + "\r\n").getBytes("UTF-8"));
            }
            File file = new File(filePath);
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + fileField + "\"; filename=\""
                    + file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
            // The whole file is read into memory before sending, so a large file uses a matching
            // amount of heap.
            copy(new FileInputStream(file), out);
            out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
            request(clazz, url, "POST", "multipart/form-data; boundary=" + boundary, bytes.toByteArray(), callback);
        } catch (Exception e) {
            LogUtil.e("HTTPCaller", "postFile " + url + ": " + e);
            // A missing or unreadable file still reaches the callback, as null on the main thread.
            deliver(callback, null);
        }
    }

    private <T> void request(final Class<T> clazz, final String url, final String method, final String contentType,
                             final byte[] body, final DataCallback<T> callback) {
        // Read on the caller's thread when the request is queued, not when it runs.
        final Header[] headers = RuntimeData.getInstance().getHeaders();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                T result = null;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(30000);
                    conn.setRequestMethod(method);
                    if (headers != null) {
                        for (Header header : headers) {
                            // Headers without a value are skipped instead of sent empty.
                            if (header != null && header.getValue() != null) {
                                conn.setRequestProperty(header.getName(), header.getValue());
                            }
                        }
                    }
                    if (body != null) {
                        conn.setDoOutput(true);
                        conn.setRequestProperty("Content-Type", contentType);
                        OutputStream out = conn.getOutputStream();
                        out.write(body);
                        out.close();
                    }
                    // On a status of 400 or more the error body is read, so a JSON error answer is
                    // still parsed into the class. If the error stream is null, nothing is copied
                    // and the empty text parses to null.
                    InputStream in = conn.getResponseCode() >= 400 ? conn.getErrorStream() : conn.getInputStream();
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    copy(in, bytes);
                    // Gson fills fields by their names, so the protocol classes' field names must
                    // match the JSON keys.
                    result = gson.fromJson(bytes.toString("UTF-8"), clazz);
                } catch (Exception e) {
                    LogUtil.e("HTTPCaller", method + " " + url + ": " + e);
                }
                // Always reached, so the callback runs exactly once per request.
                deliver(callback, result);
            }
        });
    }

    private <T> void deliver(final DataCallback<T> callback, final T result) {
        if (callback == null) {
            return;
        }
        // Posted to the main looper, so the callback never runs on a pool thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.dataCallback(result);
            }
        });
    }

    private static void copy(InputStream in, OutputStream out) throws java.io.IOException {
        // A null stream copies nothing; only the input is closed, and the output is left open.
        if (in == null) {
            return;
        }
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        in.close();
    }

    /**
     * The request's parameters followed by RuntimeData's common fields.
     */
    private static List<NameValuePair> withCommonFields(List<NameValuePair> params) {
        List<NameValuePair> all = new ArrayList<NameValuePair>();
        if (params != null) {
            all.addAll(params);
        }
        List<NameValuePair> common = RuntimeData.getInstance().getCommonField();
        if (common != null) {
            all.addAll(common);
        }
        return all;
    }

    /**
     * Names and values are encoded as UTF-8 and a null value becomes empty: name "q" with value "a
     * b" gives "q=a+b".
     */
    private static String encode(List<NameValuePair> params) {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            try {
                for (NameValuePair pair : params) {
                    if (sb.length() > 0) {
                        sb.append('&');
                    }
                    sb.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(pair.getValue() == null ? "" : pair.getValue(), "UTF-8"));
                }
            } catch (java.io.UnsupportedEncodingException e) {
                // UTF-8 is always supported, so this is never expected to happen.
                throw new IllegalStateException(e);
            }
        }
        return sb.toString();
    }
}
