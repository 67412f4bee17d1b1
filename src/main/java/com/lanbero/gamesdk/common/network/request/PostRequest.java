/*
 * Builds one POST in steps: api, then json or body, then request. request reads the reply type
 * from the listener, joins ServerUrl to the API path and posts on a new thread; fastjson parses
 * the reply, and the result is handed back on the Activity's UI thread. That thread reads the
 * builder's fields, so they must not change after request is called.
 */
package com.lanbero.gamesdk.common.network.request;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.lanbero.gamesdk.common.AppSDK;
import com.lanbero.gamesdk.common.network.listener.OnHttpListener;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * A POST to the server address of the game's settings plus the API's path. The reply's JSON is
 * parsed into the type the listener names.
 */
public class PostRequest {
    private final Activity lifecycle;
    private IRequestApi api;
    /**
     * Empty until json or body is called, so a request without either posts no content.
     */
    private String body = "";
    private String contentType;

    public PostRequest(Activity lifecycle) {
        this.lifecycle = lifecycle;
    }

    public PostRequest api(IRequestApi api) {
        this.api = api;
        return this;
    }

    public PostRequest json(String json) {
        this.body = json;
        this.contentType = "application/json; charset=utf-8";
        return this;
    }

    public PostRequest json(Map<String, Object> map) {
        return json(JSON.toJSONString(map));
    }

    /**
     * The text is sent as given.
     */
    public PostRequest body(String text) {
        this.body = text;
        this.contentType = "text/plain; charset=utf-8";
        return this;
    }

    /**
     * Runs off the UI thread; a network or parse failure goes to onFail.
     */
    public <T> void request(OnHttpListener<T> listener) {
        // The listener must be a class that directly implements OnHttpListener with a concrete
        // type, such as an anonymous OnHttpListener of HttpData of LoginData; a lambda has no
        // parameterized interface, so this cast throws on the caller's thread.
        Type type = ((ParameterizedType) listener.getClass().getGenericInterfaces()[0]).getActualTypeArguments()[0];
        String url = AppSDK.getInstance().getAppSDKConfig().ServerUrl + api.getApi();
        new Thread(() -> {
            try {
                // A non-2xx status makes getInputStream throw, so it reaches onFail along with
                // timeouts and JSON errors.
                T result = JSON.parseObject(post(url), type);
                lifecycle.runOnUiThread(() -> listener.onSucceed(result));
            } catch (Exception e) {
                lifecycle.runOnUiThread(() -> listener.onFail(e));
            }
        }).start();
    }

    private String post(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Allows at most 10 seconds to connect and 15 seconds of waiting on each read.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(15000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", contentType);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream reply = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    reply.write(buffer, 0, n);
                }
                // Decoded as UTF-8 whatever charset the server declares.
                return reply.toString("UTF-8");
            }
        } finally {
            // Runs on both success and failure.
            connection.disconnect();
        }
    }
}
